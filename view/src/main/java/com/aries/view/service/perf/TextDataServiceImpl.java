/*
 * Resolves text keys through command 570 with sub-code 81. A TMAP holding the time range, the key
 * array and the text type is serialized and sent with a 30-second timeout. getTexts returns the
 * raw typed map, and the V2 methods turn it into a single string or a Java map.
 */
package com.aries.view.service.perf;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.lang.TYPE_MAP;
import aries.net.CommandRequest;
import aries.net.CommandResponse;

import com.aries.view.core.nio.CommandResponseUtil;
import com.aries.view.core.nio.DataServerCommandCaller;
import com.aries.view.core.nio.DataServerException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TextDataServiceImpl implements TextDataService {


    @Override
    public TYPE_MAP getTexts(short sid, long stime, long etime, int[] textKeys, byte textType, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException {

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, createParameter(stime, etime, textKeys, textType));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        // Casting through Object lets the compiler accept the conversion; a payload that is not a
        // TYPE_MAP throws ClassCastException at runtime.
        return (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);
    }

    @Override
    public String getTextV2(short sid, long stime, long etime, int textKey, byte textType) throws DataServerException {

        CommandRequest commandRequest = new CommandRequest((short) 570, (byte) 81, createParameter(stime, etime, new int[]{textKey}, textType));
        CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30000);

        TYPE_MAP type = (TYPE_MAP) (Object) CommandResponseUtil.getDataAsTYPE(res);
        // A key with no text falls back to its number, so key 42 yields "42".
        return type.containsKey(new INT(textKey)) ? type.get(new INT(textKey)).getStringValue() : String.valueOf(textKey);

    }

    @Override
    public Map<Integer, String> getTextsV2(short sid, long stime, long etime, int[] textKeys, byte textType) throws DataServerException {
        TYPE_MAP resultMap = this.getTexts(sid, stime, etime, textKeys, textType, new CommandCallTimeout());

        // A null typed map gives an empty map rather than null.
        if (resultMap == null) {
            return new HashMap<>();
        }
        Map<Integer, String> result = new HashMap<>();
        for (int metricIndex : textKeys) {
            // Zero keys are skipped and keys with no entry are left out, so the result can be
            // smaller than textKeys; a repeated key just overwrites the same entry.
            if (metricIndex != 0) {
                if (resultMap.containsKey(new INT(metricIndex))) {
                    // Entries are cast to LONG_STRING, and an entry of any other type throws
                    // ClassCastException.
                    LONG_STRING text = (LONG_STRING) resultMap.get(new INT(metricIndex));
                    result.put(metricIndex, text.value);
                }
            }
        }

        return result;
    }

    private byte[] createParameter(long stime, long etime, int[] keyArr, byte tableType) {
        TMAP parameter = new TMAP();
        parameter.put("stime", new LONG(stime));
        parameter.put("etime", new LONG(etime));
        parameter.put("keys", new INTS(keyArr));
        // The argument named tableType is stored under "textType".
        parameter.put("textType", new BYTE(tableType));
        return parameter.toBytes();

    }
}
