package com.aries.view.domain;

import aries.lang.BOOL;
import aries.lang.SHORT;
import aries.lang.TMAP;

/** The rules a user's password must follow, and when it must be changed. */
public class UserPasswordPolicy {
	private boolean enablePasswordPolicy;
	private boolean delayPeriod;
	private short passwordLength = 4;
	private short minDigit;
	private short minLowercase;
	private short minUppercase;
	private short minSpecial;
	private short changingDate = 60;
	private short signLockCount;

	public boolean isEnablePasswordPolicy() {
		return enablePasswordPolicy;
	}

	public void setEnablePasswordPolicy(boolean enablePasswordPolicy) {
		this.enablePasswordPolicy = enablePasswordPolicy;
	}

	public boolean isDelayPeriod() {
		return delayPeriod;
	}

	public void setDelayPeriod(boolean delayPeriod) {
		this.delayPeriod = delayPeriod;
	}

	public short getPasswordLength() {
		return passwordLength;
	}

	public void setPasswordLength(short passwordLength) {
		this.passwordLength = passwordLength;
	}

	public short getMinDigit() {
		return minDigit;
	}

	public void setMinDigit(short minDigit) {
		this.minDigit = minDigit;
	}

	public short getMinLowercase() {
		return minLowercase;
	}

	public void setMinLowercase(short minLowercase) {
		this.minLowercase = minLowercase;
	}

	public short getMinUppercase() {
		return minUppercase;
	}

	public void setMinUppercase(short minUppercase) {
		this.minUppercase = minUppercase;
	}

	public short getMinSpecial() {
		return minSpecial;
	}

	public void setMinSpecial(short minSpecial) {
		this.minSpecial = minSpecial;
	}

	public short getChangingDate() {
		return changingDate;
	}

	public void setChangingDate(short changingDate) {
		this.changingDate = changingDate;
	}

	public short getSignLockCount() {
		return signLockCount;
	}

	public void setSignLockCount(short signLockCount) {
		this.signLockCount = signLockCount;
	}

	/** The characters the minimums ask for must fit in the password length. */
	public boolean checkPasswordLength() {
		return passwordLength > 0 && minDigit + minLowercase + minUppercase + minSpecial <= passwordLength;
	}

	public TMAP toMap() {
		TMAP map = new TMAP();
		map.put("enablePasswordPolicy", new BOOL(enablePasswordPolicy));
		map.put("delayPeriod", new BOOL(delayPeriod));
		map.put("passwordLength", new SHORT(passwordLength));
		map.put("minDigit", new SHORT(minDigit));
		map.put("minLowercase", new SHORT(minLowercase));
		map.put("minUppercase", new SHORT(minUppercase));
		map.put("minSpecial", new SHORT(minSpecial));
		map.put("changingDate", new SHORT(changingDate));
		map.put("signLockCount", new SHORT(signLockCount));
		return map;
	}

	public void fromMap(TMAP map) {
		enablePasswordPolicy = map.boolValue("enablePasswordPolicy");
		delayPeriod = map.boolValue("delayPeriod");
		if (map.containsKey("passwordLength")) passwordLength = map.shortValue("passwordLength");
		minDigit = map.shortValue("minDigit");
		minLowercase = map.shortValue("minLowercase");
		minUppercase = map.shortValue("minUppercase");
		minSpecial = map.shortValue("minSpecial");
		if (map.containsKey("changingDate")) changingDate = map.shortValue("changingDate");
		signLockCount = map.shortValue("signLockCount");
	}
}

