/*
 * Queries a single agent through the data server. Each method puts the agent oid, and for jarcheck
 * the class name, into a TMAP and sends it as a first-level 150 request with its own second level.
 * It then waits up to 30000 ms and converts the response with CommandResponseUtil.
 */
package com.aries.view.service.agent;

import aries.lang.INT;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import org.springframework.stereotype.Service;

@Service
public class AgentCheckServiceImpl implements AgentCheckService {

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
	@Override
	public String jarcheck(short serverId, int instanceOID, String className) throws DataServerException {

		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(instanceOID));
		tmap.put("class", TypeConverter.toSTRING(className));
		// Second level 10 selects the class check; env uses 20 under the same first level.
		CommandRequest commandRequest = new CommandRequest((short) 150, (byte) 10, tmap.toBytes());
		TYPE value = CommandResponseUtil.getDataAsTYPE(DataServerCommandCaller.call(
          serverId, commandRequest, 30000));
		// A missing value yields null rather than an empty string.
		if (value != null) {
			return value.getStringValue();
		}

		return null;
	}

	/**
	 * 에이전트의 환경변수
	 * 
	 * @param serverId
	 * @param instanceOID
	 *            에이전트 Oid
	 * @return 환경변수 테이블
	 * @throws DataServerException
	 */
	@Override
	public TABLE env(short serverId, int instanceOID) throws DataServerException {

		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(instanceOID));
		CommandRequest commandRequest = new CommandRequest((short) 150, (byte) 20, tmap.toBytes());
		return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(
          serverId, commandRequest, 30000));
	}

}
