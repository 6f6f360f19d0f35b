/*
 * Sends queries for one agent to the data server under command 633 and returns what the reply
 * carries. Each method puts sid, agent and its own options into a TMAP and uses its own subcode:
 * 10, 20, 30, 40 or 50. It then calls the server with a 30000 timeout and reads the reply with
 * getDataAsTYPE, turning a null TYPE into null or false. dumpRealtime and loadRealtimeDumpData
 * both send a dumpFileName, so the same name links the two calls.
 */
package com.aries.view.service.agent;

import aries.lang.INT;
import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.stereotype.Service;

@Service
public class JvmTiJniServiceImpl implements JvmTiJniService {

    /**
     * includeClass and excludeClass are sent under keys of the same names, although the interface
     * calls them clazz and prefix.
     */
    @Override
    public String getLoadedClassList(short sid, int agentId, String includeClass, String excludeClass, int topCounter) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("topCount", new INT(topCounter));
        param.put("includeClass", TypeConverter.toSTRING(includeClass));
        param.put("excludeClass", TypeConverter.toSTRING(excludeClass));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 10, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        return (value != null) ? value.getStringValue() : null;
    }

    /**
     * Sends the same keys as getLoadedClassList with subcode 20 and splits the returned string
     * into a list; a null reply gives null rather than an empty list.
     */
    @Override
    public List<String> getLoadedObjectList(short sid, int agentId, String clazz, String prefix, int topCount) throws DataServerException {
        List<String> list = new ArrayList<>();
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("topCount", new INT(topCount));
        param.put("includeClass", TypeConverter.toSTRING(clazz));
        param.put("excludeClass", TypeConverter.toSTRING(prefix));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 20, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        if(value != null){
            // The literal "\\\\" is a two-character string of backslashes, and StringTokenizer
            // treats each character as a delimiter, so the text splits on single backslashes; runs
            // of backslashes collapse and no empty tokens appear, so a\b\\c gives [a, b, c].
            StringTokenizer tokenizer = new StringTokenizer(value.getStringValue(), "\\\\");
            while(tokenizer.hasMoreElements()){
                list.add((String) tokenizer.nextElement());
            }
        }else{
            return null;
        }
        return list;
    }

    /**
     * count goes under "limit" and prefix under "includeClass"; no excludeClass is sent with
     * subcode 30.
     */
    @Override
    public String getLoadedObjectLimit(short sid, int agentId, int count, int topCounter, String prefix) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("limit", new INT(count));
        param.put("topCount", new INT(topCounter));
        param.put("includeClass", TypeConverter.toSTRING(prefix));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 30, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        return (value != null) ? value.getStringValue() : null;
    }

    /**
     * Not declared in JvmTiJniService; it uses subcode 40 like dumpRealtime but sends count as
     * "topCount", topCounter as "depth" and no dumpFileName, and returns the raw reply string.
     */
    public String getDumpRealTime(short sid, int agentId, int count, int topCounter, String prefix) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("topCount", new INT(count));
        param.put("depth", new INT(topCounter));
        param.put("includeClass", TypeConverter.toSTRING(prefix));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 40, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        return (value != null) ? value.getStringValue() : null;
    }

    /**
     * Returns true only when the reply string is exactly "1"; any other value, including a null
     * reply, gives false.
     */
    @Override
    public boolean dumpRealtime(short sid, int agentId, String fileName, int topCount, int treeDepth, String prefix) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("dumpFileName", TypeConverter.toSTRING(fileName));
        param.put("topCount", new INT(topCount));
        param.put("depth", new INT(treeDepth));
        param.put("includeClass", TypeConverter.toSTRING(prefix));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 40, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        return value != null && "1".equals(value.getStringValue());
    }

    /**
     * Subcode 50 with only the dump file name; returns the reply string, or null when the reply
     * has no value.
     */
    @Override
    public String loadRealtimeDumpData(short sid, int agentId, String fileName) throws DataServerException {
        TMAP param = new TMAP();
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agentId));
        param.put("dumpFileName", TypeConverter.toSTRING(fileName));
        CommandRequest commandRequest = new CommandRequest((short) 633, (byte) 50, param.toBytes());
        CommandResponse response = DataServerCommandCaller.call(sid, commandRequest, 30000);
        TYPE value = CommandResponseUtil.getDataAsTYPE(response);
        return (value != null) ? value.getStringValue() : null;
    }

}
