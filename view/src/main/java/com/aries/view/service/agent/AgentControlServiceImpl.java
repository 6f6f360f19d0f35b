/*
 * Runs control actions on an agent through the data server: garbage collection, thread dumps,
 * combined and memory-only service dumps, and listing, fetching and deleting dump files. Each
 * method builds a request under first level 100 with its own second level. It sends that to the
 * agent's data server with a 30000 ms timeout and reads the reply through CommandResponseUtil.
 * Most bodies are a TMAP keyed by "agent"; the memory dump instead marshals the bare oid with
 * ViewDataSerializer. Methods taking an int server id narrow it to short.
 */
package com.aries.view.service.agent;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG_BYTES;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;

import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import org.springframework.stereotype.Service;

@Service
public class AgentControlServiceImpl implements AgentControlService {

	/**
	 * 스레드 dump
	 * 
	 * @param serverId
	 * @param instanceOID
	 * @param times
	 *            max wait time
	 * @throws DataServerException
	 */
	@Override
	public void threadDumpJmx(short serverId, int instanceOID, int times) throws DataServerException {
		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(instanceOID));
		// times travels as the agent's maximum wait under the "time" key.
		tmap.put("time", new INT(times));
		CommandRequest req = new CommandRequest((short) 100, (byte) 50, tmap.toBytes());
		// The boolean from ok is discarded, so this void method gives the caller no result from
		// it.
		CommandResponseUtil.ok(DataServerCommandCaller.call(serverId, req, 30000));
	}

	/**
	 * 에이전트 JVM 가비지 컬렉터 호출
	 * @param serverId dataserver Id
	 * @param instanceOID
	 *            에이전트 oid
	 * @throws DataServerException
	 */
	@Override
	public boolean gc(int serverId, int instanceOID) throws DataServerException {
		TMAP param = new TMAP();
		param.put("agent", new INT(instanceOID));
		CommandRequest req = new CommandRequest((short) 100, (byte) 10, param.toBytes());
		// The cast narrows the id, so values past the short range wrap; for example, 40000 becomes
		// -25536.
		return CommandResponseUtil.ok(DataServerCommandCaller
				.call((short) serverId, req, 30000));
	}

	/**
	 * 스레드 & Memory dump
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	@Override
	public void serviceDump(int serverId, int instanceOID) throws DataServerException {
		TMAP param = new TMAP();
		param.put("agent", new INT(instanceOID));
		CommandRequest req = new CommandRequest((short) 100, (byte) 60, param.toBytes());
		CommandResponseUtil.ok(DataServerCommandCaller.call((short) serverId, req, 30000));
	}
	
	/**
	 * Agent Memory Dump
	 * 
	 * @param serverId
	 *            에이전트의 서버 아이디
	 * @param instanceOID
	 *            에이전트 아이디
	 */
	@Override
	public void serviceMemoryDump(short serverId, int instanceOID) throws DataServerException {
		// Unlike the other methods, the body is the serialized oid itself, not a TMAP.
		CommandRequest req = new CommandRequest((short) 100, (byte) 66, ViewDataSerializer.marshall(instanceOID));
		CommandResponseUtil.ok(DataServerCommandCaller.call(serverId, req, 30000));
	}

	/**
	 * 덤프상태 리스트
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	@Override
	public TABLE serviceDumpList(int serverId, int instanceOID) throws DataServerException {
		TMAP param = new TMAP();
		param.put("agent", new INT(instanceOID));
		CommandRequest req = new CommandRequest((short) 100, (byte) 61, param.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call((short) serverId, req, 30000));
	}

	/**
	 * 덤프 파일 가져오기.
	 *
	 * @param serverId
	 * @param instanceOID
	 * @throws DataServerException
	 */
	@Override
	public byte[] serviceDumpGet(int serverId, int instanceOID, String fileName) throws DataServerException {
		TMAP param = new TMAP();
		param.put("agent", new INT(instanceOID));
		param.put("fileName", TypeConverter.toSTRING(fileName));
		CommandRequest req = new CommandRequest((short) 100, (byte) 62, param.toBytes());

		TYPE value = CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call((short) serverId, req, 30000));
		// Any reply other than LONG_BYTES, including none, gives null.
		if (value instanceof LONG_BYTES) {
			return ((LONG_BYTES) value).value;
		} else {
			return null;
		}
	}

	/**
	 * 덤프 삭제
	 *
	 * @param serverId
	 * @param instanceOID
	 * @param fileName
	 * @throws DataServerException
	 */
	@Override
	public boolean serviceDumpDelete(int serverId, int instanceOID, String fileName) throws DataServerException {
		TMAP param = new TMAP();
		param.put("agent", new INT(instanceOID));
		param.put("fileName", TypeConverter.toSTRING(fileName));
		CommandRequest req = new CommandRequest((short) 100, (byte) 63, param.toBytes());

		TYPE value = CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call((short) serverId, req, 30000));
		// Returns true only when the reply is a BYTE whose isTrue holds; any other reply counts as
		// not deleted.
		if (value instanceof BYTE) {
			return ((BYTE) value).isTrue();
		} else {
			return false;
		}
	}
}
