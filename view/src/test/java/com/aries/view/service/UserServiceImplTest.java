package com.aries.view.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aries.view.config.ConfigValue;
import com.aries.view.dao.file.UserDaoImpl;
import com.aries.view.db.DBConf;
import com.aries.view.domain.UserPasswordPolicy;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserServiceImplTest {
	@Test
	void passwordPolicyIsKeptAndApplied(@TempDir Path dir) {
		ConfigValue.db_path = DBConf.db_path = dir.toString();
		UserServiceImpl users = new UserServiceImpl(new UserDaoImpl());
		assertTrue(users.checkUserPasswordPolicy("abcd"));

		UserPasswordPolicy policy = new UserPasswordPolicy();
		policy.setEnablePasswordPolicy(true);
		policy.setPasswordLength((short) 8);
		policy.setMinDigit((short) 1);
		policy.setMinUppercase((short) 1);
		policy.setMinSpecial((short) 1);
		assertTrue(policy.checkPasswordLength());
		users.savePasswordPolicy(policy);

		assertTrue(users.checkUserPasswordPolicy("Secret-12"));
		assertFalse(users.checkUserPasswordPolicy("Secret12"));
		assertFalse(users.checkUserPasswordPolicy("secret-12"));
		assertFalse(users.checkUserPasswordPolicy("Sec-1"));
		policy.setMinLowercase((short) 6);
		assertFalse(policy.checkPasswordLength());
	}
}
