/*
 * Keeps one event mail setting (SMTP key, sender and receivers) as a single TMAP row under the key
 * "default". set always overwrites that row, and get returns it as a map, or null if it was never
 * set.
 */
package com.aries.view.dao.file;

import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.MngEventMailDao;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Event Mail Settings Manager
 *
 */
@Repository
public class MngEventMailDaoImpl implements MngEventMailDao {

	private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_event_mail");
	
	@Override
	public void set(long smtpKey, String sender, String receivers) {
		TMAP row = new TMAP();
		
		row.put("smtpKey", new LONG(smtpKey));
		row.put("sender", new LONG_STRING(sender));
		// receivers is stored as one string, exactly as given.
		row.put("receivers", new LONG_STRING(receivers));
		
		pdb.put("default", row.toBytes());
	}

	@Override
	public Map<String, Object> get() {
		byte[] bytes = pdb.get("default");
		
		if (bytes == null) {
			return null;
		}
		
		TMAP row = (TMAP)TypeUtil.next(bytes, 0);

		return row.toMap();
	}

}
