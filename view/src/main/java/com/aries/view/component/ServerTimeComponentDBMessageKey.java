/*
 * Groups DB-message profiles by a hash of their call-tree description, so messages with identical
 * descriptions share one entry, whose text is that same description.
 */
package com.aries.view.component;

import aries.util.Assertion;
import aries.util.HashUtil;

import com.aries.data.lang.profile.PiDBMessage;
import com.aries.view.component.profile.PiDbMessageAction;

public class ServerTimeComponentDBMessageKey {
    private ServerTimeComponentDBMessageKey() {}

    public static final ServerTimeComponentKey INSTANCE = p -> {
        Assertion.check(p instanceof PiDBMessage);

        return HashUtil.hash(PiDbMessageAction.constructCallTreeDescription((PiDBMessage) p));

    };
}
