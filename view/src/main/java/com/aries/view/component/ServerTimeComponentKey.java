/*
 * One strategy for deriving an integer grouping key from a profile.
 */
package com.aries.view.component;

import com.aries.data.lang.profile.PiData;

public interface ServerTimeComponentKey {
    int getKey(PiData profile);
}
