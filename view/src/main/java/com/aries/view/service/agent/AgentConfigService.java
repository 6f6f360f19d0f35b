package com.aries.view.service.agent;

import aries.lang.TLIST;
import aries.lang.TMAP;

import com.aries.data.viewdata.AppliedAgentOptionViewData;
import com.aries.data.viewdata.CopySupportingAgentSettingType;
import com.aries.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

/**
 * 에이전트 설정 조회 및 변경<br>
 */
public interface AgentConfigService {

	/**
	 * 메모리상의 설정값을 조회한다.
	 * 
	 * @param serverId
	 * @param agent
	 *            oid
	 * @return Config table
	 */
	public TMAP getConfigTable(short serverId, int agent) throws DataServerException;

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
	public String setConfigTable(short serverId, int instanceOid, byte languageType, String version, String[] keys,
			String[] values, boolean[] usingDefaults) throws DataServerException;

	/**
	 * Multi Agent Config Save
	 */
	public Map<Integer, String> setConfigTables(short serverId, int[] oids, byte[] languageTypes, String[] versions,
			String[] keys, String[] values, boolean[] usingDefaults) throws DataServerException;

	/**
	 * 서블릿 필터 리스트
	 * 
	 * @param serverId
	 * @param oid
	 * 
	 * @return 서블릿 필터 리스트 or empty list
	 */
	public TLIST getServletFilterList(short serverId, int oid) throws DataServerException;

	/**
	 * 현재 적용 되어있는 option set 정보 반환
	 */
	List<AppliedAgentOptionViewData> getAgentOptionList(short sid, int instID) throws DataServerException;

	/**
	 * source instance 의 agent 설정 을 target instances 에 복사한다.
	 */
	boolean copySupportingAgentSetting(short sourceServerId, int sourceInstanceOid, short targetServerId,
			int[] targetInstanceOids, CopySupportingAgentSettingType[] types) throws DataServerException;
}
