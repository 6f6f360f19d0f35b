/*
 * Reads and writes agent configuration through data-server commands, each waiting up to 30000 ms.
 * Config reads and writes use first level 630 with a TMAP body, and setConfigTables repeats
 * setConfigTable per agent with the same settings. Servlet filters and applied option sets use
 * other codes; the option sets come back as ViewDataSerializer bytes. copySupportingAgentSetting
 * makes two calls in order: an export from the source server (121/2), whose per-type byte blobs
 * are then sent in an import to the target server (121/1).
 */
package com.aries.view.service.agent;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.data.viewdata.AppliedAgentOptionViewData;
import com.aries.data.viewdata.CopySupportingAgentSettingType;
import com.aries.data.viewdata.ExportCopySupportingAgentSettingRequest;
import com.aries.data.viewdata.ImportCopySupportingAgentSettingRequest;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.Logger;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Service;

@Service
public class AgentConfigServiceImpl implements AgentConfigService {

	/**
	 * 메모리상의 설정값을 조회한다.
	 * 
	 * @param serverId
	 * @param agentOid
	 *            oid
	 * @return Config table
	 */
	@Override
	public TMAP getConfigTable(short serverId, int agentOid) throws DataServerException {

		TMAP param = new TMAP();
		param.put("instanceOid", new INT(agentOid));
		CommandRequest req = new CommandRequest((short) 630, (byte) 57, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(serverId, req, 30000);
		// A response without a body means no table, returned as null.
		if (res.nullableBody != null) {
			return CommandResponseUtil.getDataAsTMAP(res);
		} else {
			return null;
		}
	}

	/**
	 * 에이전트에 설정값의 변경을 적용.
	 * 
	 * @param serverId
	 * @param instanceOid
	 * @param languageType
	 *            에이전트의 언어타입
	 * @param version
	 *            에이전트 버전
	 * @param keys
	 * @param values
	 * @param usingDefaults
	 * @return 데이터 서버의 응답 문자열, 응답이 없으면 "SUCCESS"
	 */
	@Override
	public String setConfigTable(short serverId, int instanceOid, byte languageType, String version, String[] keys,
			String[] values, boolean[] usingDefaults) throws DataServerException {
		String result = "SUCCESS";

		// keys sets the size here, and usingDefaults is indexed the same way, so it needs at least
		// keys.length entries.
		String[] newValues = new String[keys.length];

		for (int i = 0; i < newValues.length; i++) {
			// If values and keys differ in length, every value is sent empty instead of being
			// paired by index.
			if (values.length == newValues.length) {
				// Pipes become commas, so "a|b" is sent as "a,b".
				newValues[i] = values[i].replaceAll("\\|", "\\,");
			} else {
				newValues[i] = "";
			}
		}

		TMAP params = new TMAP();
		TLIST settings = new TLIST();

		for (int i = 0; i < keys.length; i++) {
			TMAP param = new TMAP();
			param.put("key", TypeConverter.toSTRING(keys[i]));

			// Each value is split on newlines into a string list; "x\ny" gives two entries and an
			// empty value gives one empty entry.
			param.put("value", TypeConverter.toSTRINGS((newValues[i]).split("\n")));

			param.put("usingDefault", new BOOL(usingDefaults[i]));

			settings.add(param);
		}

		TMAP agentInfo = new TMAP();
		agentInfo.put("languageType", new BYTE(languageType));
		agentInfo.put("version", TypeConverter.toSTRING(version));

		params.put("agentCondition", agentInfo);
		params.put("instanceOid", new INT(instanceOid));
		params.put("settings", settings);

		CommandRequest req = new CommandRequest((short) 630, (byte) 78, params.toBytes());
		CommandResponse res = DataServerCommandCaller.call(serverId, req, 30000);
		// With no response the preset "SUCCESS" is returned; otherwise the server's string
		// replaces it.
		if (res != null) {
			result = CommandResponseUtil.getDataAsString(res);
		}
		return result;
	}

	/**
	 * Multi Agent Config Save
	 */
	@Override
	public Map<Integer, String> setConfigTables(short serverId, int[] oids, byte[] languageTypes, String[] versions,
			String[] keys, String[] values, boolean[] usingDefaults) throws DataServerException {
		Map<Integer, String> result = new HashMap<Integer, String>();

		// oids, languageTypes and versions are parallel arrays, and the same keys and values go to
		// every agent. A thrown exception ends the loop with earlier agents already updated.
		for (int i = 0; i < oids.length; i++) {
			result
					.put(oids[i],
							setConfigTable(serverId, oids[i], languageTypes[i], versions[i], keys, values,
									usingDefaults));
		}
		return result;
	}

	/**
	 * 서블릿 필터 리스트
	 * 
	 * @param serverId
	 * @param instanceOid
	 * 
	 * @return 서블릿 필터 리스트 or empty list
	 */
	@Override
	public TLIST getServletFilterList(short serverId, int instanceOid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("oid", new INT(instanceOid));

		// Runtime failures are logged and turned into the empty list below; DataServerException
		// still propagates.
		try {
			CommandRequest commandRequest = new CommandRequest((short) 180, (byte) 10, param.toBytes());
			CommandResponse res = DataServerCommandCaller.call(serverId, commandRequest, 30000);
			if (res != null) {
				return CommandResponseUtil.getDataAsTLIST(res);
			}
		} catch (RuntimeException e) {
			Logger.error(e.getMessage());
		}
		return new TLIST();
	}

	/**
	 * 현재 적용 되어있는 option set 정보 반환
	 */
	@Override
	public List<AppliedAgentOptionViewData> getAgentOptionList(short serverId, int instanceOid)
			throws DataServerException {
		TMAP map = new TMAP();
		map.put("oid", new INT(instanceOid));
		// An empty paramToAgent map is sent along with the oid.
		map.put("paramToAgent", new TMAP());

		CommandRequest commandRequest = new CommandRequest((short) 120, (byte) 106, map.toBytes());
		CommandResponse res = DataServerCommandCaller.call(serverId, commandRequest, 30000);

		// The response body holds ViewDataSerializer bytes, and the cast of the result is
		// unchecked.
		return (List<AppliedAgentOptionViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}

	/**
	 * source instance 의 agent 설정 을 target instances 에 복사한다.
	 */
	@Override
	public boolean copySupportingAgentSetting(short sourceServerId, int sourceInstanceOid, short targetServerId,
			int[] targetInstanceOids, CopySupportingAgentSettingType[] types) throws DataServerException {

		List<CopySupportingAgentSettingType> settingTypes;
		// A null types array means every setting type.
		if (types != null) {
			settingTypes = Arrays.asList(types);
		} else {
			// 전체 copy
			settingTypes = new ArrayList<CopySupportingAgentSettingType>();
			Collections.addAll(settingTypes, CopySupportingAgentSettingType.values());
		}

		// source 서버에서 설정을 가져와 target 서버로 보낸다.
		Map<CopySupportingAgentSettingType, byte[]> settingData = getAgentSettingData(sourceServerId,
				sourceInstanceOid, settingTypes);

		// Target oids are boxed into a list and sent together with the exported per-type data.
		ImportCopySupportingAgentSettingRequest param = new ImportCopySupportingAgentSettingRequest(Arrays
				.asList(ArrayUtils.toObject(targetInstanceOids)), settingData);

		CommandRequest req = new CommandRequest((short) 121, (byte) 1, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(targetServerId, req, 30000);

		// Success means only that the target's response had a body.
		return res.nullableBody != null;
	}

	/**
	 * Exports the chosen setting types of one source instance; the map pairs each type with its
	 * serialized data, which the import passes on unchanged.
	 */
	private Map<CopySupportingAgentSettingType, byte[]> getAgentSettingData(short sourceServerId,
			int sourceInstanceOid, List<CopySupportingAgentSettingType> types) throws DataServerException {
		ExportCopySupportingAgentSettingRequest param = new ExportCopySupportingAgentSettingRequest(sourceInstanceOid,
				types);

		CommandRequest req = new CommandRequest((short) 121, (byte) 2, ViewDataSerializer.marshall(param));
		CommandResponse res = DataServerCommandCaller.call(sourceServerId, req, 30000);

		return (Map<CopySupportingAgentSettingType, byte[]>) ViewDataSerializer.unmarshall(CommandResponseUtil
				.getDataAsBytes(res));
	}
}
