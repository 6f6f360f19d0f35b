/*
 * Stores three range thresholds as raw 4-byte big-endian ints in the "mng_range" store. get
 * replaces any missing value with the defaults 3000, 5000 and 8000.
 */
package com.aries.view.dao.file;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.MngRangeDao;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 체류시간 구간 관리용
 */
@Repository
public class MngRangeDaoImpl implements MngRangeDao {
	/**
	 * Big-endian encoding: 3000 becomes the bytes 00 00 0B B8.
	 */
	private byte[] intToBytes(int num) {
		return new byte[] { 
				(byte) (num >>> 24),
				(byte) (num >>> 16),
				(byte) (num >>> 8),
				(byte) num
		};
	}
	
	/**
	 * null maps to the -1 sentinel. A non-null array must have at least four bytes. bin[0] is left
	 * unmasked because its sign becomes the int's sign. A stored -1 reads the same as missing.
	 */
	private int bytesToInt(byte[] bin) {
		if(bin == null) return -1;
		
		int value = (bin[0] << 24)
                | ((bin[1] & 0xFF) << 16)
                | ((bin[2] & 0xFF) << 8)
                | (bin[3] & 0xFF); 
        
        return value;
	}
	
	@Override
	public void save(int range1, int range2, int range3) {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_range");
		pdb.put("range1", intToBytes(range1));
		pdb.put("range2", intToBytes(range2));
		pdb.put("range3", intToBytes(range3));
	}
	
	@Override
	public Map<String, Integer> get() {
		Map<String, Integer> result = new HashMap<String, Integer>();
		
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_range");
		final int range1 = bytesToInt(pdb.get("range1"));
		final int range2 = bytesToInt(pdb.get("range2"));
		final int range3 = bytesToInt(pdb.get("range3"));
		
		// With nothing saved, the result is range1=3000, range2=5000, range3=8000.
		result.put("range1", range1 != -1 ? range1 : 3000);
		result.put("range2", range2 != -1 ? range2 : 5000);
		result.put("range3", range3 != -1 ? range3 : 8000);
		
		return result;
	}
}
