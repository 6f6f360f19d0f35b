/*
 * One profile record plus its child nodes, which ProfileNodeConstructor appends in ascending idx
 * order.
 */
package com.aries.view.component;

import aries.util.ObjectToStringV2;

import com.aries.data.lang.profile.PiData;

import java.util.ArrayList;

public class ProfileNode {
    public final PiData data;
    public final ArrayList<ProfileNode> childrenOrderByTime = new ArrayList<ProfileNode>();

    public ProfileNode(PiData data) {
        this.data = data;
    }

    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
