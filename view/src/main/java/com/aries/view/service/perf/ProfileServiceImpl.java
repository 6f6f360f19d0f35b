/*
 * Reads and writes profiling configuration on a data server. Each method sends a command in group
 * 630 with its own sub-code through DataServerCommandCaller, using a fixed 30000 ms timeout. Most
 * methods pack their arguments into a TMAP keyed by the field names the server reads and serialize
 * it with toBytes. CommandResponseUtil then turns the response into a map, list, byte or boolean.
 * The profile filtering and storage limit methods instead exchange objects through
 * ViewDataSerializer. No state is held between calls, so the methods can be called in any order.
 */
package com.aries.view.service.perf;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG_STRING;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.mng.PartialProfileSaveSetting;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ProfileServiceImpl implements ProfileService {
	/**
	 * Looks up one start-point entry with sub-code 64 and returns the response data as a map. The
	 * entry is keyed by ignore, type, text and language byte, the same four keys that the set and
	 * remove calls send.
	 */
	@Override
	public Map<String, Object> getServiceStartPoint(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore", new BOOL(ignore));
		param.put("type", new BYTE(type));
		param.put("text", TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 64, param.toBytes());
		return CommandResponseUtil.getDataAsMap(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Sends the four identifying fields plus the instance oids and method names the start point
	 * applies to, under sub-code 66. CommandResponseUtil.ok on the response gives the boolean
	 * result.
	 */
	@Override
	public boolean setServiceStartPoint(short sid, boolean ignore, byte type, String text, byte languageType, int[] instanceOidList, String[] methodList) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore",				 		new BOOL(ignore));
		param.put("type", 			 			new BYTE(type));
		param.put("text", 			 			TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 		new BYTE(languageType));
		param.put("appliedInstanceOidList", 	new INTS(instanceOidList));
		param.put("targetMethodNameListOrEmpty",TypeConverter.toSTRINGS(methodList));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 66, param.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Deletes by the same four fields used for lookup, under sub-code 67.
	 */
	@Override
	public boolean removeServiceStartPoint(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore", 			 	new BOOL(ignore));
		param.put("type", 				 	new BYTE(type));
		param.put("text", 				 	TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero",  	new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 67, param.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Lists start points for the given ignore flag under sub-code 65 and returns the response data
	 * as a list.
	 */
	@Override
	public List<Object> listServiceStartPoint(short sid, boolean ignore) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore", new BYTE(ignore));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 65, param.toBytes());
		return CommandResponseUtil.getDataAsList(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Sends an empty payload under sub-code 68. The response data must be a BYTE: another type
	 * makes the cast throw ClassCastException, and null data makes byteValue throw
	 * NullPointerException.
	 */
	@Override
	public byte getServiceStartPointNamingRule(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 68, new byte[0]);
		BYTE data = (BYTE) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, 30000));

		return data.byteValue();
	}

	/**
	 * Stores the rule under the key initialNamingType with sub-code 69. The response is discarded,
	 * so no success flag reaches the caller.
	 */
	@Override
	public void setServiceStartPointNamingRule(short sid, byte rule) throws DataServerException {
		TMAP param = new TMAP();
		param.put("initialNamingType", new BYTE(rule));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 69, param.toBytes());
		DataServerCommandCaller.call(sid, commandRequest, 30000);

	}

	/**
	 * Same four lookup keys as the service start point, sent under sub-code 30.
	 */
	@Override
	public Map<String, Object> getExternalCallStartPoint(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore", 			 	new BOOL(ignore));
		param.put("type", 				 	new BYTE(type));
		param.put("text", 					TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 	new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 30, param.toBytes());
		return CommandResponseUtil.getDataAsMap(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Null instance, method and parameter-index arrays are replaced with empty ones before
	 * packing. A namingRule byte is also derived from retStatus and paramIndex.
	 */
	@Override
	public boolean setExternalCallStartPoint(short sid, boolean ignore, byte type, String text, byte languageType, int[] insList, String[] methodList, boolean retStatus, int[] paramIndex) throws DataServerException {
        TMAP param = new TMAP();
        param.put("ignore", 		         	new BOOL(ignore));
        param.put("type",		             	new BYTE(type));
        param.put("text", 		             	TypeConverter.toSTRING(text));
        param.put("languageTypeOrZero",      	new BYTE(languageType));
        param.put("appliedInstanceOidList",  	new INTS(insList!=null?insList:new int[0]));
        param.put("targetMethodNameListOrEmpty",TypeConverter.toSTRINGS(methodList!=null?methodList:new String[0]));
        param.put("parameterIndexForNaming",    new INTS(paramIndex!=null?paramIndex:new int[0]));

        // retStatus takes precedence: true gives 2 whatever paramIndex holds. Otherwise a
        // non-empty paramIndex gives 3, and a null or empty one gives 1. For example, retStatus
        // false with paramIndex {0, 2} sends 3, while retStatus true with the same array sends 2
        // and still sends the indexes.
        byte txType = 1;
        if(retStatus) {
            txType = 2;
        } else {
            if(paramIndex!=null && paramIndex.length>0) {//parameter inclusion setting exists
                txType = 3;
            } else {
                txType = 1;
            }
        }
        param.put("namingRule", new BYTE(txType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 31, param.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Deletes an external call start point by the four lookup keys, under sub-code 32.
	 */
	@Override
	public boolean removeExternalCallStartPoint(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore",				 	new BOOL(ignore));
		param.put("type",				 	new BYTE(type));
		param.put("text", 					TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 	new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 32, param.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Lists external call start points under sub-code 39. Both ignore and isNamingSetting travel
	 * as BYTE values built from the booleans.
	 */
	@Override
	public List<Object> listExternalCallStartPoint(short sid, boolean ignore, boolean isNamingSetting) throws DataServerException {
		TMAP param = new TMAP();
		param.put("ignore", 		 	new BYTE(ignore));
		param.put("isNamingSetting", 	new BYTE(isNamingSetting));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 39, param.toBytes());
		return CommandResponseUtil.getDataAsList(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public byte getExternalCallNamingRule(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 41, new byte[0]);
		BYTE data = (BYTE) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, 30000));

		return data.byteValue();
	}

	/**
	 * Writes the rule under the key value, not initialNamingType as the start-point variant does,
	 * with sub-code 42. The response is ignored.
	 */
	@Override
	public void setExternalCallNamingRule(short sid, byte rule) throws DataServerException {
		TMAP param = new TMAP();
		param.put("value", new BYTE(rule));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 42, param.toBytes());
		DataServerCommandCaller.call(sid, commandRequest, 30000);
	}

	/**
	 * namingMethod takes the place of ignore as the first key. The lookup uses sub-code 70.
	 */
	@Override
	public Map<String, Object> getServiceNaming(short sid, byte namingMethod, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("namingMethod", 		 	new BYTE(namingMethod));
		param.put("type", 				 	new BYTE(type));
		param.put("text", 					TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 	new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 70, param.toBytes());
		return CommandResponseUtil.getDataAsMap(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Uses the same precedence as setExternalCallStartPoint, but in the 21 to 23 range. retStatus
	 * true gives 22; otherwise a non-empty paramIndex gives 23, and anything else gives 21. For
	 * example, retStatus false with paramIndex null yields 21. callSetServiceNamingSetting then
	 * packs and sends the request.
	 */
	@Override
	public boolean setServiceNaming(short sid, byte namingMethod, byte type, String text, byte languageType, int[] insList, String[] methodList, boolean retStatus, int[] paramIndex) throws DataServerException {
		byte namingRule = 21;
		if(retStatus) {
			namingRule = 22;
		} else {
			if(paramIndex!=null && paramIndex.length>0) { //parameter inclusion setting exists
				namingRule = 23;
			} else {
				namingRule = 21;
			}
		}

		return CommandResponseUtil.ok(callSetServiceNamingSetting(sid, namingMethod, type, languageType, text, namingRule, methodList, paramIndex, insList));
	}

	/**
	 * Static, and returns the raw CommandResponse instead of a boolean. Its parameter order
	 * differs from setServiceNaming: languageType comes before text, and paramIndex before
	 * insList. Null arrays become empty ones. paramIndex is sent under
	 * parameterIndexToCaptureOrEmpty rather than the parameterIndexForNaming key used for external
	 * calls.
	 */
	public static CommandResponse callSetServiceNamingSetting(short domainId, byte namingMethod, byte type, byte languageType, String text, byte namingRule, String[] methodList, int[] paramIndex, int[] insList) throws DataServerException {
		TMAP param = new TMAP();
		param.put("namingMethod",				new BYTE(namingMethod));
		param.put("namingRule", 				new BYTE(namingRule));
		param.put("type",						new BYTE(type));
		param.put("text", 						TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 		new BYTE(languageType));
		param.put("appliedInstanceOidList", 	new INTS(insList==null?(new int[0]):insList));
		param.put("targetMethodNameListOrEmpty",TypeConverter.toSTRINGS(methodList!=null?methodList:new String[0]));
		param.put("parameterIndexToCaptureOrEmpty",new INTS(paramIndex!=null?paramIndex:new int[0]));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 71, param.toBytes());
		return DataServerCommandCaller.call(domainId, commandRequest, 30000);
	}

	/**
	 * Removal uses the same four keys as getServiceNaming, under sub-code 73.
	 */
	@Override
	public boolean removeServiceNaming(short sid, byte namingMethod, byte type, String text, byte languageType) throws DataServerException {
		TMAP param = new TMAP();
		param.put("namingMethod", 		 	new BYTE(namingMethod));
		param.put("type", 					new BYTE(type));
		param.put("text", 					TypeConverter.toSTRING(text));
		param.put("languageTypeOrZero", 	new BYTE(languageType));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 73, param.toBytes());
		return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	@Override
	public List<Object> listServiceNaming(short sid, byte namingMethod) throws DataServerException {
		TMAP param = new TMAP();
		param.put("namingMethod", 		 	new BYTE(namingMethod));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 72, param.toBytes());
		return CommandResponseUtil.getDataAsList(DataServerCommandCaller.call(sid, commandRequest, 30000));
	}

	/**
	 * Uses the same BYTE cast as the other naming-rule getters, under sub-code 75.
	 */
	@Override
	public byte getServiceNamingRule(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 75, new byte[0]);
		BYTE data = (BYTE) CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(sid, commandRequest, 30000));

		return data.byteValue();
	}

	/**
	 * Sets the rule under the key value with sub-code 74. The response is discarded.
	 */
	@Override
	public void setServiceNamingRule(short sid, byte rule) throws DataServerException {
		TMAP param = new TMAP();
		param.put("value", new BYTE(rule));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 74, param.toBytes());
		DataServerCommandCaller.call(sid, commandRequest, 30000);
	}

	/**
	 * Sends an empty TMAP under sub-code 88. Each returned TMAP row becomes a plain map with the
	 * keys text, frontText, rearText, includeText, type, oids and seq.
	 */
	@Override
	public List<Map<String, Object>> listServiceNamingUrl(short sid) throws DataServerException {
		TMAP params = new TMAP();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 88, params.toBytes());
		TLIST list = CommandResponseUtil.getDataAsTLIST(DataServerCommandCaller.call(sid, commandRequest, 30000));

		for(int i = 0; i < list.size(); i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// Each list element is cast to TMAP, so a non-map element throws ClassCastException.
			TMAP map = (TMAP) list.get(i);

			STRING text = TypeConverter.toSTRING(map, "baseText");
			// frontText and rearText may be missing from a row. On the write side, setParameter
			// sends them only when urlType is 3.
			LONG_STRING frontText = (aries.lang.LONG_STRING)map.get("frontText");
			LONG_STRING rearText = (aries.lang.LONG_STRING)map.get("rearText");
			BYTE includeText = (BYTE) map.get("includeBaseTextOrFalse");
			BYTE urlType = (BYTE) map.get("urlConvertingType");
			INTS oids = (INTS) map.get("oids");
			INT seq = (INT) map.get("seq");

			row.put("text", text.value);
			// A missing front or rear text becomes an empty string. includeText, urlType, oids and
			// seq are used without null checks, so every row must carry them.
			row.put("frontText", frontText != null ? frontText.value : "");
			row.put("rearText", rearText != null ? rearText.value : "");
			row.put("includeText", includeText.isTrue());
			row.put("type", urlType.value);
			row.put("oids", oids.value);
			row.put("seq", seq.value);

			result.add(row);
		}
		return result;
	}

	/**
	 * Success here means only that the call returned a non-null response; its content is not
	 * inspected.
	 */
	@Override
	public boolean addServiceNamingUrl(short sid, int[] oids, byte urlType, String text, String frontText, String rearText, boolean includeText) throws DataServerException {
		TMAP params = new TMAP();
		setParameter(params, oids, urlType, text, frontText, rearText, includeText);

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 85, params.toBytes());
		return DataServerCommandCaller.call(sid, commandRequest, 30000) != null;
	}

	/**
	 * seq selects the entry to overwrite. setParameter packs the other fields exactly as for add,
	 * and the request is sent under sub-code 86.
	 */
	@Override
	public boolean updateServiceNamingUrl(short sid, int[] oids, byte urlType, String text, String frontText, String rearText, boolean includeText, int seq) throws DataServerException {
		TMAP params = new TMAP();
		params.put("seq", new INT(seq));
		setParameter(params, oids, urlType, text, frontText, rearText, includeText);

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 86, params.toBytes());
		return DataServerCommandCaller.call(sid, commandRequest, 30000) != null;
	}

	/**
	 * Null oids become an empty array. urlType 3 sends frontText and rearText and omits baseText
	 * and the include flag. Any other type sends baseText with includeBaseTextOrFalse and omits
	 * the front and rear texts. For example, urlType 3 with text "x" drops "x" entirely, while
	 * urlType 1 drops frontText and rearText.
	 */
	private void setParameter(TMAP params, int[] oids, byte urlType, String text, String frontText, String rearText, boolean includeText) {
		params.put("oids", new INTS(oids==null?(new int[0]):oids));
		params.put("urlConvertingType", new BYTE(urlType));
		if(urlType == 3) {
			params.put("frontText", 			TypeConverter.toSTRING(frontText));
			params.put("rearText", 				TypeConverter.toSTRING(rearText));
		} else {
			params.put("baseText", 				TypeConverter.toSTRING(text));
			params.put("includeBaseTextOrFalse",new BOOL(includeText));
		}
	}

	/**
	 * Removes the entry with this seq under sub-code 87. As with add, a non-null response counts
	 * as success.
	 */
	@Override
	public boolean removeServiceNamingUrl(short sid, int seq) throws DataServerException {
		TMAP params = new TMAP();
		params.put("seq", new INT(seq));

		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 87, params.toBytes());
		return DataServerCommandCaller.call(sid, commandRequest, 30000) != null;
	}

	/**
	 * Sends a marshalled null as the payload of sub-code 111 and unmarshals the reply into
	 * PartialProfileSaveSetting. Its three fields are then copied into a map, mirroring the
	 * arguments updateProfileFilteringCondition takes.
	 */
	@Override
	public Map<String, Object> getProfileFilteringCondition(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) 111, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

		PartialProfileSaveSetting obj = (PartialProfileSaveSetting)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("collectFetch", obj.collectFetch);
		result.put("collectDBMessage", obj.collectDBMessage);
		result.put("minimumSqlTime", obj.minimumSqlTime);

		return result;
	}

	/**
	 * Wraps the three settings in one PartialProfileSaveSetting for sub-code 112. Success is
	 * judged only by the response having a non-null body.
	 */
	@Override
	public boolean updateProfileFilteringCondition(short sid, boolean collectFetch, boolean collectDBMessage, int minimumSqlTime) throws DataServerException {
		PartialProfileSaveSetting params = new PartialProfileSaveSetting(collectFetch, collectDBMessage, minimumSqlTime);
		CommandRequest req = new CommandRequest((short) 630, (byte) 112, ViewDataSerializer.marshall(params));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

		return res.nullableBody != null;
	}
	
	/**
	 * Sub-code -15 with a marshalled null payload. The reply is cast to Long and auto-unboxed, so
	 * a null reply throws NullPointerException and a non-Long reply throws ClassCastException.
	 */
	@Override
	public long getProfileStorageLimitForDomain(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) -15, ViewDataSerializer.marshall(null));
		
		return (Long)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(DataServerCommandCaller.call(sid, req, 30000)));
	}

	/**
	 * time is autoboxed to Long for marshall, matching the Long the getter casts back. The request
	 * uses sub-code -16, and a non-null response body counts as success.
	 */
	@Override
	public boolean updateProfileStorageLimitForDomain(short sid, long time) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 630, (byte) -16, ViewDataSerializer.marshall(time));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);

		return res.nullableBody != null;
	}
}
