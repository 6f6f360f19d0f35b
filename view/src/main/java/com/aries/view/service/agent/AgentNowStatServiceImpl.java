/*
 * Sends requests about one agent's live state to a data server through DataServerCommandCaller and
 * turns the replies into TABLEs, booleans, strings, row maps or a byte stream. Most methods put
 * the agent id under "agent" in a TMAP, send it as the body of a command 160 request with a
 * subcode per operation, call the server chosen by sid with a 30000 timeout, and unwrap the reply
 * with CommandResponseUtil. The disk usage method instead marshals its id with ViewDataSerializer
 * under command 170 and flattens the results into sorted rows. Four class methods share one
 * identical request and differ only in how they handle the returned bytes.
 */
package com.aries.view.service.agent;

import aries.fernflower.AriesDecompiler;
import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.asm.builder.CodeBuilder;
import com.aries.data.viewdata.DiskUsageByFileSystemOfAgent;
import com.aries.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.aries.data.viewdata.ViewDataSerializer;
import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The raw (List) casts of unmarshalled data below rely on the server sending the expected element
 * types; a mismatch only appears as a ClassCastException once the elements are used.
 */
@SuppressWarnings("unchecked")
@Service
public class AgentNowStatServiceImpl implements AgentNowStatService {

    /**
     * The path argument is sent under the "start" key with subcode 10, and the reply body is
     * returned as a TABLE.
     */
    @Override
    public TABLE files(short sid, int agentId, int path) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("start", new INT(path));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 10, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsTABLE(commandResponse);
    }

    /**
     * Flattens every processor result into one list with one map per returned disk entry, so
     * several result sources add their rows to the same list.
     */
    @Override
    public List<Map<String, Object>> getDiskUsageByFileSystem(short sid, int oid) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();

        // The id is marshalled directly with ViewDataSerializer, so this body is not a TMAP like
        // the other requests in this class.
        CommandRequest commandRequest = new CommandRequest((short) 170, (byte) 31, ViewDataSerializer.marshall(oid));
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // Each element's serializableViewData holds a list of disk entries; an empty outer or
        // inner list just yields fewer rows.
        List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<DiskUsageByFileSystemOfAgent>>> response = (List) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
        for(ViewDataInputViewDataOutputAgentCallProcessorResult<List<DiskUsageByFileSystemOfAgent>> data : response){
            List<DiskUsageByFileSystemOfAgent> systemList = (List) data.serializableViewData;
            for(DiskUsageByFileSystemOfAgent system : systemList){
                String fileSystem = system.diskOrPartition.getName();
                long total = system.diskOrPartition.getTotalSpace();
                long available = system.diskOrPartition.getUsableSpace();
                long free = system.diskOrPartition.getUnallocatedSpace();
                // Used is total minus usable space, so space that is unallocated but not usable
                // still counts as used: total 100, usable 40 and unallocated 45 give used 60 and
                // free 45.
                long used = total - available;

                Map<String, Object> row = new HashMap<>();
                row.put("fileSystem", fileSystem);
                row.put("total", total);
                row.put("used", used);
                row.put("available", available);
                row.put("free", free);
                // Double division: used 60 of total 100 gives 60.0, while a total of 0 yields NaN
                // or an infinity instead of throwing.
                row.put("per", (((double)used/(double)total)*100.0));
                row.put("platformVersion", system.platformVersion);
                result.add(row);
            }
        }

        // Rows from all results are ordered by name with String.compareTo, which compares UTF-16
        // code units, so uppercase letters sort before lowercase ones.
        result.sort((Map<String, Object> row1, Map<String, Object> row2) -> {
            String key1 = (String) row1.get("fileSystem");
            String key2 = (String) row2.get("fileSystem");
            return key1.compareTo(key2);
        });

        return result;
    }

    /**
     * Same request shape as files but with subcode 30; index is sent under "start".
     */
    @Override
    public TABLE collections(short sid, int agentId, int index) throws DataServerException {
        TMAP tMap = new TMAP();
        tMap.put("agent", new INT(agentId));
        tMap.put("start", new INT(index));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 30, tMap.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsTABLE(commandResponse);
    }


    /**
     * Looks up one entry by its long key, sent as a LONG under "key" with subcode 31.
     */
    @Override
    public TABLE findCollectionByKey(short sid, int agentId, long key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("key", new LONG(key));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 31, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsTABLE(commandResponse);
    }

    /**
     * Sends all keys as one LONGS value with subcode 32; the reply must be a BYTE or the cast
     * throws ClassCastException, and its isTrue result is returned.
     */
    @Override
    public boolean collectionsNewStack(short sid, int agentId, long[] keys) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("keys", new LONGS(keys));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 32, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        BYTE result = (BYTE) CommandResponseUtil.getDataAsTYPE(commandResponse);
        return result.isTrue();
    }

    /**
     * Like collectionsNewStack but sends no keys, only the agent id, with subcode 33.
     */
    @Override
    public boolean collectionsNewStackAll(short sid, int agentId) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 33, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        BYTE result = (BYTE) CommandResponseUtil.getDataAsTYPE(commandResponse);
        return result.isTrue();
    }

    /**
     * Both counts go under their own keys with subcode 36; the reply is discarded, so the caller
     * only learns of a failure when the call throws DataServerException.
     */
    @Override
    public void collectionsSetCtrValueInMemory(short sid, int agentId, int minimumTraceCount, int autoStackTraceCount) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("collection_minimum_trace_count", new INT(minimumTraceCount));
        param.put("collection_auto_stack_trace_count", new INT(autoStackTraceCount));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 36, param.toBytes());
        DataServerCommandCaller.call(sid, commandRequest, 30000);
    }

    /**
     * Subcode 34 with only the agent id; the reply is ignored as in
     * collectionsSetCtrValueInMemory.
     */
    @Override
    public void collectionsStackClear(short sid, int agentId) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 34, param.toBytes());
        DataServerCommandCaller.call(sid, commandRequest, 30000);
    }

    /**
     * The socket methods mirror the collection ones with their own subcodes: list 20, lookup 21,
     * new stack 22, clear 23, new stack for all 25.
     */
    @Override
    public TABLE sockets(short sid, int agentId) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 20, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsTABLE(commandResponse);
    }

    @Override
    public TABLE findSocketByKey(short sid, int agentId,  long key) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("key", new LONG(key));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 21, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsTABLE(commandResponse);
    }

    @Override
    public boolean socketsNewStack(short sid, int agentId, long[] keys) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("keys", new LONGS(keys));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 22, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        BYTE result = (BYTE) CommandResponseUtil.getDataAsTYPE(commandResponse);
        return result.isTrue();
    }

    @Override
    public boolean socketsNewStackAll(short sid, int agentId) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 25, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        BYTE result = (BYTE) CommandResponseUtil.getDataAsTYPE(commandResponse);
        return result.isTrue();
    }

    @Override
    public void socketsStackClear(short sid, int agentId) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 23, param.toBytes());
        DataServerCommandCaller.call(sid, commandRequest, 30000);
    }

    /**
     * Fetches bytes with subcode 70 and the class name under "clazz", then renders them through
     * build with isPrivate false; disassembledCode sends the identical request and only passes
     * true instead.
     */
    @Override
    public String classTypes(short sid, int agentId, String className) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("clazz", TypeConverter.toSTRING(className));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 70, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return build(CommandResponseUtil.getDataAsBytes(commandResponse), false);
    }

    @Override
    public String disassembledCode(short sid, int agentId, String className) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("clazz", TypeConverter.toSTRING(className));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 70, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return build(CommandResponseUtil.getDataAsBytes(commandResponse), true);
    }

    // Falls back to the raw text when the bytes are not a parsable class
    private String build(byte[] buffer, boolean isPrivate){
        String result;
        try {
            // isPrivate is passed to CodeBuilder.build unchanged; only IllegalArgumentException
            // triggers the fallback, and any other exception propagates to the caller.
            result = new CodeBuilder(buffer).build(isPrivate);
        }catch(IllegalArgumentException e){
            // new String(byte[]) decodes with the platform default charset, so the fallback text
            // depends on the JVM's default encoding.
            result = new String(buffer);
        }
        return result;
    }


    @Override
    public String decompiledCode(short sid, int agentId, String className) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("clazz", TypeConverter.toSTRING(className));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 70, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return AriesDecompiler.decompile(CommandResponseUtil.getDataAsBytes(commandResponse));
    }

    /**
     * Same request again; the reply data is returned as a ByteArrayInputStream with no parsing.
     */
    @Override
    public ByteArrayInputStream downloadClass(short sid, int agentId, String className) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agentId));
        param.put("clazz", TypeConverter.toSTRING(className));
        CommandRequest commandRequest = new CommandRequest((short) 160, (byte) 70, param.toBytes());
        CommandResponse commandResponse = DataServerCommandCaller.call(sid, commandRequest, 30000);
        return CommandResponseUtil.getDataAsStream(commandResponse);
    }
}
