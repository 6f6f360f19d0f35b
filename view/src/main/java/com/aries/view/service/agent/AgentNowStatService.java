package com.aries.view.service.agent;

import aries.lang.TABLE;

import com.aries.view.core.nio.DataServerException;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

/**
 * 에이전트의 running code 와 snapshot 정보 지원<br>
 * File [테이블],Socket [테이블],Collection [테이블],ClassType,Disassembled,
 * Decompiled,Download class [테이블] 지원
 */
public interface AgentNowStatService {
	/** 오픈 파일 목록
	 * @param serverId dataServerId
	 * @param instanceOId
	 * @param type 파일 타입
	 * @throws DataServerException
	 */
	TABLE files(short serverId, int instanceOId, int type) throws DataServerException;
	
	/**
	 * 스냅샷: 디스크 점유율 정보를 반환합니다.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @return 디스크 정보 목록
	 * @throws DataServerException
	 */
	public List<Map<String, Object>> getDiskUsageByFileSystem(short serverId, int instanceOId) throws DataServerException;

	/**
	 * 현재 상태: 소켓 정보 목록을 반환합니다.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @return 소켓 정보 목록
	 */
	TABLE sockets(short serverId, int instanceOId) throws DataServerException;

	/**
	 * 스냅샷: 해당 소켓 정보 목록을 반환합니다.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param key
	 */
	TABLE findSocketByKey(short serverId, int instanceOId, long key) throws DataServerException;

	/**
	 * 현재 상태: 소켓 스냅샷을 생성합니다. (선택 아이템)
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param hashCodeList : 체크된 해당 값들 리스트
	 */
	public boolean socketsNewStack(short serverId, int instanceOId, long[] hashCodeList) throws DataServerException;

	/**
	 * 현재 상태: 소켓 스냅샷을 생성합니다. (전체선택 아이템)
	 * 
	 * @param serverId
	 * @param instanceOId
	 */
	public boolean socketsNewStackAll(short serverId, int instanceOId) throws DataServerException;

	/**
	 * 스냅샷: 해당 소켓 정보 스냅샷 클리어.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @throws DataServerException
	 */
	void socketsStackClear(short serverId, int instanceOId) throws DataServerException;

	/** 콜렉션 목록
	 * @param serverId dataServerId
	 * @param instanceOId
	 * @param type 선택 타입
	 * @throws DataServerException
	 */
	public TABLE collections(short serverId, int instanceOId, int type) throws DataServerException;

	/**
	 * 현재 상태: 해당 콜렉션 정보 목록을 반환합니다.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param key
	 */
	TABLE findCollectionByKey(short serverId, int instanceOId, long key) throws DataServerException;

	/**
	 * 현재 상태: 콜렉션 스냅샷을 생성합니다. (선택 아이템)
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param hashCodeList : 체크된 해당 값들 리스트
	 */
	boolean collectionsNewStack(short serverId, int instanceOId, long[] hashCodeList) throws DataServerException;

	/**
	 * 현재 상태: 콜렉션 스냅샷을 생성합니다. (전체선택 아이템)
	 * 
	 * @param serverId
	 * @param instanceOId
	 */
	public boolean collectionsNewStackAll(short serverId, int instanceOId) throws DataServerException;
	
	/**
	 * Collection DumpMax size 설정
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param collectionType
	 * @param value
	 * @throws DataServerException
	 */
	public void collectionsSetCtrValueInMemory(short serverId, int instanceOId, int collectionType, int value) throws DataServerException;
	
	/**
	 * 현재 상태: 스냅샷으로부터 클래스 정보를 반환합니다.
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param className
	 */
	public String classTypes(short serverId, int instanceOId, String className) throws DataServerException;
	
	/**
	 * 콜렉션 객체 정보에서 classType 정보(unzipBytes-Disassembled)
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param hashCode
	 * @throws DataServerException
	 */
	public String disassembledCode(short serverId, int instanceOId, String hashCode) throws DataServerException;
	
	/**
	 * 콜렉션 객체 정보에서 classType 정보(unzipBytes-Decompiled)
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param hashCode
	 * @throws DataServerException
	 */
	public String decompiledCode(short serverId, int instanceOId, String hashCode) throws DataServerException;
	
	/**
	 * 콜렉션 객체 정보에서 classType 정보(.class 파일)
	 * 
	 * @param serverId
	 * @param instanceOId
	 * @param hashCode
	 * @throws DataServerException
	 */
	public ByteArrayInputStream downloadClass(short serverId, int instanceOId, String hashCode) throws DataServerException;
	
	/**
	 * 스냅샷: 콜렉션 정보 스냅샷 클리어.
	 * 
	 * @param serverId
	 * @param instanceOId
	 */
	public void collectionsStackClear(short serverId, int instanceOId) throws DataServerException;
}
