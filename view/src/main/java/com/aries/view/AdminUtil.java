/*
 * Runs a command-line admin tool that applies account and domain changes from options parsed by
 * Args. main loads configuration first, then calls every command in a fixed order, each taking its
 * option's value. A command whose option is absent gets null and returns at once; an option given
 * with no value yields an empty string, so that command still runs. The four account commands find
 * the user through the shared UserDao, change it and write it back with modify or remove it,
 * logging an error when the id is unknown. The domain command reads a JSON array file and saves a
 * DataServer for each domain id not yet stored.
 */
package com.aries.view;

import com.aries.view.config.Configure;
import com.aries.view.dao.UserDao;
import com.aries.view.dao.file.DomainDao;
import com.aries.view.dao.file.UserDaoImpl;
import com.aries.view.domain.DataServer;
import com.aries.view.domain.User;
import com.aries.view.util.Password;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Administrators tools client.
 */
public class AdminUtil {
	private static org.slf4j.Logger logger = LoggerFactory.getLogger(AdminUtil.class);
	/**
	 * One DAO instance shared by all four account commands.
	 */
	private final UserDao userDao = new UserDaoImpl();
	
	/**
	 * UserDelete.
	 * @param id 	user Id
	 */
	private void cmdUserDelete(String id) {
		if (id == null) {
			return;
		}
		User user = userDao.find(id);
		if (user != null) {
			userDao.remove(id);
			logger.info("'" + id + "' account has been deleted.");
		} else {
			logger.error("This account does not exist.");
		}
	}
	
	/**
	 * userReset.
	 * @param id 	user Id
	 */
	private void cmdUserReset(String id) {
		if (id == null) {
			return;
		}
		User user = userDao.find(id);
		if (user != null) {
			// Sets the password to the encrypted form of the user's own id, so user "admin" can
			// log in again with "admin". It also clears the fail count and the lock.
			user.setPassword(Password.encryptString(user.getId()));
			user.setLoginFailCnt(0);
			user.setLoginLock(false);
			// The changes on the User object are stored only through this call.
			userDao.modify(user);
			logger.info("'" + id + "' account password has been reset.");
		} else {
			logger.error("This account does not exist.");
		}
	}
	
	/**
	 * LockUser.
	 * @param id 	user Id
	 */
	private void cmdUserLock(String id) {
		if (id == null) {
			return;
		}
		User user = userDao.find(id);
		if (user != null) {
			user.setLoginLock(true);
			userDao.modify(user);
			logger.info("'" + id + "' account is locked.");
		} else {
			logger.error("This account does not exist.");
		}
	}
	
	/**
	 * UnlockUser.
	 * @param id 	user Id
	 */
	private void cmdUserUnlock(String id) {
		if (id == null) {
			return;
		}
		User user = userDao.find(id);
		if (user != null) {
			user.setLoginLock(false);
			userDao.modify(user);
			logger.info("'" + id + "' account is unlocked.");
		} else {
			logger.error("This account does not exist.");
		}
	}
	
	/**
	 * Add multiple Domains in space.
	 * @param path 	Domain information json file path
	 */
	private void cmdDomainsAddIfExistDomainIdIgnore(String path) {
		if (path == null) {
			return;
		}
		File domainsInfo = new File(path);
		if (!domainsInfo.exists()) {
			logger.error("-domainsAdd req path=" + path + " not exist");
			return;
		}
		try {
			// readFile returns an empty or partial string when reading fails, and JSONArray then
			// throws a JSONException, which is caught below.
			JSONArray jsonArray = new JSONArray(readFile(domainsInfo));
			DomainDao domainDao = new DomainDao();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// The int is narrowed to short, so a value outside the short range wraps, e.g.
				// 40000 becomes -25536.
				short domainId = (short) jsonObject.getInt("domainId");
				String domainName = jsonObject.getString("domainName");
				String dataserverIp = jsonObject.getString("dataserverIp");
				int dataserverPort = jsonObject.getInt("dataserverPort");
				// A missing or mistyped key throws a JSONException. The catch is outside the loop,
				// so the remaining entries are skipped, and entries already saved stay saved.
				String comment = jsonObject.getString("comment");
				// An existing id is left unchanged, so running the same file again adds only the
				// new ids.
				if (domainDao.exist(domainId)) {
					logger.info("domainId=" + domainId + " already exist");
					continue;
				}
				domainDao.save(new DataServer(domainId, dataserverIp, dataserverPort, domainName, comment, (short) -1));
				logger.info("domainId=" + domainId + " domain Add");
			}
		} catch (JSONException e) {
			logger.error(e.toString());
		}
	}
	
	/**
	 * Lines are joined without separators, so line breaks are dropped. On any error it prints the
	 * trace and returns whatever was read before the error.
	 */
	private static String readFile(File jsonFile) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(jsonFile));) {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static void main(String[] arguments) {
		// Runs before AdminUtil and its DAO are created.
		Configure.checkAndLoad();
		Args args = new Args(arguments);
		AdminUtil admin = new AdminUtil();
		// Several options in one run all apply in this order, e.g. "-userLock a -userUnlock a"
		// leaves account a unlocked.
		admin.cmdUserDelete(args.getValue("-userDelete"));
		admin.cmdUserReset(args.getValue("-userReset"));
		admin.cmdUserLock(args.getValue("-userLock"));
		admin.cmdUserUnlock(args.getValue("-userUnlock"));
		admin.cmdDomainsAddIfExistDomainIdIgnore(args.getValue("-domainsAdd"));
	}
}
