package com.aries.data.viewdata;

import com.aries.data.lang.profile.PiData;

import java.io.Serializable;

/** resultOrNull is null when the service has ended. */
public class GetActiveProfileResponse implements Serializable {
	public final ActiveProfile resultOrNull;

	public GetActiveProfileResponse(ActiveProfile resultOrNull) {
		this.resultOrNull = resultOrNull;
	}

	public static class ActiveProfile implements Serializable {
		public final PiData[] profilesOrEmpty;
		public final boolean active;

		public ActiveProfile(PiData[] profilesOrEmpty, boolean active) {
			this.profilesOrEmpty = profilesOrEmpty;
			this.active = active;
		}
	}
}
