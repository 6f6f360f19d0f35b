package com.aries.view.service.agent;

import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;

/**
 * 에이전트 gc 호출 및 덤프 작업에 사용<br>
 * 에이전트 jvm에서 실행되는 작업 지원
 */
public interface AgentControlService {
	/**
	 * 에이전트 JVM 가비지 컬렉터 호출<br>
	 * @param serverId 도메인 서버 아이디
	 * @param instanceOID 에이전트 아이디
	 * @throws DataServerException
	 */
	boolean gc(int serverId, int instanceOID) throws DataServerException;

	/**
	 * 스레드 dump
	 * 
	 * @param serverId
	 * @param instanceOID
	 * @param times
	 *            max wait time
	 * @throws DataServerException
	 */
	public void threadDumpJmx(short serverId, int instanceOID, int times) throws DataServerException;

	/**
	 * 스레드 & Memory dump
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	void serviceDump(int serverId, int instanceOID) throws DataServerException;

	/**
	 * Agent Memory Dump
	 * 
	 * @param serverId
	 *            에이전트의 서버 아이디
	 * @param instanceOID
	 *            에이전트 아이디
	 */
	void serviceMemoryDump(short serverId, int instanceOID) throws DataServerException;

	/**
	 * 덤프상태 리스트.
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	TABLE serviceDumpList(int serverId, int instanceOID) throws DataServerException;

	/**
	 * 덤프 파일 가져오기.
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	byte[] serviceDumpGet(int serverId, int instanceOID, String fileName) throws DataServerException;
	
	/**
	 * 덤프 삭제
	 *
	 * @param serverId
	 * @param instanceOID
	 * @param fileName
	 * @throws DataServerException
	 */
	boolean serviceDumpDelete(int serverId, int instanceOID, String fileName) throws DataServerException;
}
