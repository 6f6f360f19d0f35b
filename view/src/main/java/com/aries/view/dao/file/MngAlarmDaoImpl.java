/*
 * Stores alarm settings, alarm notices and alarm sounds. Each setting is a separate integer entry
 * in a FastReadableKeyValueDB built over the "mng_alarm_v2" store. Booleans are written as 1 or 0,
 * and get turns them back into booleans and fills defaults for unset keys. Notices and sounds are
 * TMAP rows in two other property stores, each keyed by the time it was written.
 */
package com.aries.view.dao.file;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;

import com.aries.data.db.FastReadableKeyValueDB;
import com.aries.data.db.KeyValueDBUsingPropertyDB;
import com.aries.data.db.PropertyDB;
import com.aries.data.util.Deserializer;
import com.aries.data.util.Serializer;
import com.aries.view.dao.MngAlarmDao;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class MngAlarmDaoImpl implements MngAlarmDao {
	/**
	 * Every setting goes through this wrapper with the INT serializer pair below, so each key
	 * holds one encoded INT.
	 */
	private static final FastReadableKeyValueDB fastDB = new FastReadableKeyValueDB(new KeyValueDBUsingPropertyDB(DomainScopePropertyDB.getInstance((short)0, "mng_alarm_v2")));
	
	private static final PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_alarm_notice");
	private static final PropertyDB pdbSound = DomainScopePropertyDB.getInstance((short)0, "mng_alarm_sound");
	
	/**
	 * The serializer writes the INT's byte form, and the deserializer reads the first value at
	 * offset 0 back as an INT.
	 */
	private final static Serializer<Integer> INT_SERIALIZER = value -> new INT(value).toBytes();
	private final static Deserializer<Integer> INT_DESERIALIZER = data -> ((INT) TypeUtil.next(data, 0)).value;
	
	@Override
	public void save(boolean normalStatus, boolean warningStatus, boolean fatalStatus, int normalTimeout, int warningTimeout, int fatalTimeout, int maxCount, int maxAge, boolean isPush, boolean isSystemPush, int normalSound, int warningSound, int fatalSound, boolean soundLoop) {
		// Booleans become 1 or 0 so they share the single int encoding.
		fastDB.set("normalStatus", normalStatus ? 1 : 0, INT_SERIALIZER);
		fastDB.set("warningStatus", warningStatus ? 1 : 0, INT_SERIALIZER);
		fastDB.set("fatalStatus", fatalStatus ? 1 : 0, INT_SERIALIZER);
		fastDB.set("normalTimeout", normalTimeout, INT_SERIALIZER);
		fastDB.set("warningTimeout", warningTimeout, INT_SERIALIZER);
		fastDB.set("fatalTimeout", fatalTimeout, INT_SERIALIZER);
		fastDB.set("maxCount", maxCount, INT_SERIALIZER);
		fastDB.set("maxAge", maxAge, INT_SERIALIZER);
		fastDB.set("isPush", isPush ? 1 : 0, INT_SERIALIZER);
		fastDB.set("isSystemPush", isSystemPush ? 1 : 0, INT_SERIALIZER);
		fastDB.set("normalSound", normalSound, INT_SERIALIZER);
		fastDB.set("warningSound", warningSound, INT_SERIALIZER);
		fastDB.set("fatalSound", fatalSound, INT_SERIALIZER);
		fastDB.set("soundLoop", soundLoop ? 1 : 0, INT_SERIALIZER);
	}
	
	@Override
	public Map<String, Object> get() {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Unset status keys default to 1, so the three status flags and soundLoop read as true
		// until saved; isPush and isSystemPush default to -1 and so read as false.
		final int ns = fastDB.get("normalStatus", 1, INT_DESERIALIZER);
		final int ws = fastDB.get("warningStatus", 1, INT_DESERIALIZER);
		final int fs = fastDB.get("fatalStatus", 1, INT_DESERIALIZER);
		final int ip = fastDB.get("isPush", -1, INT_DESERIALIZER);
		final int isp = fastDB.get("isSystemPush", -1, INT_DESERIALIZER);
		
		final int nt = fastDB.get("normalTimeout", -1, INT_DESERIALIZER);
		final int wt = fastDB.get("warningTimeout", -1, INT_DESERIALIZER);
		final int ft = fastDB.get("fatalTimeout", -1, INT_DESERIALIZER);
		final int mc = fastDB.get("maxCount", -1, INT_DESERIALIZER);
		final int ma = fastDB.get("maxAge", -1, INT_DESERIALIZER);
		
		final int nss = fastDB.get("normalSound", -1, INT_DESERIALIZER);
		final int wss = fastDB.get("warningSound", -1, INT_DESERIALIZER);
		final int fss = fastDB.get("fatalSound", -1, INT_DESERIALIZER);
		final int sl = fastDB.get("soundLoop", 1, INT_DESERIALIZER);
		
		result.put("normalStatus", ns == 1);
		result.put("warningStatus", ws == 1);
		result.put("fatalStatus", fs == 1);
		result.put("isPush", ip == 1);
		result.put("isSystemPush", isp == 1);
		
		// -1 marks an unset value that is replaced by a fixed default; with nothing saved,
		// normalTimeout comes back as 3000. A saved -1 cannot be told apart from unset and also
		// yields the default.
		result.put("normalTimeout", nt != -1 ? nt : 3000);
		result.put("warningTimeout", wt != -1 ? wt : 5000);
		result.put("fatalTimeout", ft != -1 ? ft : 10000);
		result.put("maxCount", mc != -1 ? mc : 100);
		result.put("maxAge", ma != -1 ? ma : 1);
		
		result.put("normalSound", nss != -1 ? nss : 0);
		result.put("warningSound", wss != -1 ? wss : 0);
		result.put("fatalSound", fss != -1 ? fss : 0);
		result.put("soundLoop", sl == 1);
		
		return result;
	}
	
	@Override
	public void writeNotice(long startTime, long endTime, boolean enable, String subject) {
		// The key is the current time in milliseconds, so two notices written within the same
		// millisecond share a key and the later one replaces the earlier.
		long writeTime = new Date().getTime();
		
		TMAP row = new TMAP();
		row.put("startTime", new LONG(startTime));
		row.put("endTime", new LONG(endTime));
		row.put("writeTime", new LONG(writeTime));
		row.put("enable", new BOOL(enable));
		row.put("subject", TypeConverter.toSTRING(subject));
		
		pdb.put("" + writeTime, row.toBytes());
	}
	
	@Override
	public void removeNotice(long key) {
		// The key must be the writeTime that writeNotice used for the entry.
		pdb.remove("" + key);
	}
	
	@Override
	public List<Map<String, Object>> listNotice() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Map<String, byte[]> list = pdb.getAll();
		
		for (String s : list.keySet()) {
			byte[] bytes = list.get(s);
			
			TMAP row = (TMAP)TypeUtil.next(bytes, 0);
			
			// Rows are returned through TMAP.toMap unchanged, with startTime, endTime, writeTime,
			// enable and subject.
			result.add(row.toMap());
		}

		return result;
	}
	
	@Override
	public void writeSound(String name, byte[] data) {
		long writeTime = new Date().getTime();
		// Sound keys are whole seconds: a writeTime of 12345678 ms gives key 12345. Two sounds
		// saved within the same second share a key, and the later one replaces the earlier.
		int key = (int)(writeTime / 1000);
		
		TMAP row = new TMAP();
		row.put("name", TypeConverter.toSTRING(name));
		row.put("data", new LONG_BYTES(data));
		row.put("key", new INT(key));
		
		pdbSound.put("" + key, row.toBytes());
	}
	
	@Override
	public void removeSound(long key) {
		// The long is turned into text directly, so it matches stored keys as long as it equals
		// the int seconds value written by writeSound.
		pdbSound.remove("" + key);
	}
	
	@Override
	public List<Map<String, Object>> listSound() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		Map<String, byte[]> list = pdbSound.getAll();
		
		for (String s : list.keySet()) {
			byte[] bytes = list.get(s);
			TMAP row = (TMAP)TypeUtil.next(bytes, 0);
			
			Map<String, Object> data = new HashMap<String, Object>();
			// The name is read back through getStringValue, and the key as an int.
			data.put("name", row.get("name").getStringValue());
			data.put("data", ((LONG_BYTES) row.get("data")).value);
			data.put("key", ((INT) row.get("key")).intValue());

			result.add(data);
		}
		
		return result;
	}
}
