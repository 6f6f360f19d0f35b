package com.aries.view.component.profile;

import aries.lang.INT;
import aries.util.StarPatternMatch;

import com.aries.data.lang.profile.PiAsyncCall;
import com.aries.view.component.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

public class PiAsyncCallAction {
	public static ProfileAction create(final PiAsyncCall profile){
		return new ProfileAction(){
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean merged,
					ArrayList<ProfileNode> childrenOrderByTime
					, Map<Integer, String> textMap, Map<StarPatternMatch, String> preserveMap, INT _keeper) {
				String message = profile.detail != null && profile.detail.message != null ? profile.detail.message : "";
				return PiBatchAction.timedNode("ASYNC_CALL", "[ASYNC-CALL] " + message, message, profile.getTime(), profile.idx);
			}

			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}
}
