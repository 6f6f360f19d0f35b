/*
 * Thin adapter that stores values in a RealtimeObjectRecord under short keys, boxing float and int
 * into FLOAT and INT and passing ready TYPE values unchanged.
 */
package aries.control;

import aries.lang.FLOAT;
import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.record.RealtimeObjectRecord;

public class RecordValueWriter {
		private RealtimeObjectRecord record;
		
		public RecordValueWriter(RealtimeObjectRecord record){
			this.record = record;
		}
		
		public RealtimeObjectRecord getRecord() {
			return record;
		}

		public void putFloat(short keyId, float value) {
			record.putValue(keyId, new FLOAT(value));
		}

		public void putInt(short keyId, int value) {
			record.putValue(keyId, new INT(value));
		}

		public void putValue(short keyId, TYPE value) {
			record.putValue(keyId, value);
		}
	}
