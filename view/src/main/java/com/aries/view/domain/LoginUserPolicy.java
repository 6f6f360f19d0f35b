package com.aries.view.domain;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.SHORT;
import aries.lang.TMAP;

/** How many sessions may log in at once, and whether one id may log in twice. */
public class LoginUserPolicy {
	private int totalSessionCount;
	private boolean isDuplicatedLogin = true;
	private short signLockCount;

	public int getTotalSessionCount() {
		return totalSessionCount;
	}

	public void setTotalSessionCount(int totalSessionCount) {
		this.totalSessionCount = totalSessionCount;
	}

	public boolean isDuplicatedLogin() {
		return isDuplicatedLogin;
	}

	public void setIsDuplicatedLogin(boolean isDuplicatedLogin) {
		this.isDuplicatedLogin = isDuplicatedLogin;
	}

	public short getSignLockCount() {
		return signLockCount;
	}

	public void setSignLockCount(short signLockCount) {
		this.signLockCount = signLockCount;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("totalSessionCount", new INT(totalSessionCount));
		map.put("isDuplicatedLogin", new BOOL(isDuplicatedLogin));
		map.put("signLockCount", new SHORT(signLockCount));
		return map;
	}

	public void fromMap(TMAP map) {
		totalSessionCount = map.intValue("totalSessionCount");
		if (map.containsKey("isDuplicatedLogin")) isDuplicatedLogin = map.boolValue("isDuplicatedLogin");
		signLockCount = map.shortValue("signLockCount");
	}
}

