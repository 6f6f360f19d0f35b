package com.aries.view.service.agent;

import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;

/**
 * 에이전트 체크 지원.
 */
public interface AgentCheckService {

	/**
	 * 클래스 중복체크 결과<br>
	 * 
	 * @param serverId
	 * @param instanceOID
	 *            에이전트 Oid
	 * @param className
	 *            클래스명
	 * @throws DataServerException
	 */
	String jarcheck(short serverId, int instanceOID, String className) throws DataServerException;

	/**
	 * 에이전트의 환경변수
	 * 
	 * @param serverId
	 * @param instanceOID
	 *            에이전트 Oid
	 * @return 환경변수 테이블
	 * @throws DataServerException
	 */
	TABLE env(short serverId, int instanceOID) throws DataServerException;

}
