package com.aries.view.core.nio;

import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.record.IRecord;
import aries.net.CommandResponse;

import com.aries.data.record.RecordUtil;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

/**
 * A null body is handled differently per method. String gives "", TYPE and TABLE give null, TMAP
 * and TLIST give an empty container, and ok gives false.
 */
public class CommandResponseUtil {
    /**
     * CommandResponse의 body를 TYPE.STRING으로 파싱한 후 반환
     */
    public static String getDataAsString(CommandResponse res) {
        return getDataAsString(res.nullableBody);
    }

    /**
     * body를 TYPE.STRING으로 파싱한 후 반환
     */
    public static String getDataAsString(byte[] body) {
        if (body == null) {
            return "";
        } else {
            // Only the first value encoded at offset 0 is read. Anything after it is ignored.
            return TypeUtil.next(body, 0).getStringValue();
        }
    }

    /**
     * CommandResponse의 body를 TYPE으로 파싱한 후 반환
     */
    public static TYPE getDataAsTYPE(CommandResponse res) {
        return getDataAsTYPE(res.nullableBody);
    }

    /**
     * body를 TYPE으로 파싱한 후 반환
     */
    public static TYPE getDataAsTYPE(byte[] body) {
        if (body == null) {
            return null;
        } else {
            return TypeUtil.next(body, 0);
        }
    }

    /**
     * CommandResponse의 body를 Map으로 파싱한 후 반환
     */
    public static Map<String, Object> getDataAsMap(CommandResponse res) {
        return getDataAsTMAP(res).toMap();
    }

    /**
     * CommandResponse의 body를 TMAP으로 파싱한 후 반환
     */
    public static TMAP getDataAsTMAP(CommandResponse res) {
        return getDataAsTMAP(res.nullableBody);
    }

    /**
     * body를 TMAP으로 파싱한 후 반환
     */
    public static TMAP getDataAsTMAP(byte[] body) {
        if (body == null) {
            return new TMAP();
        } else {
            // The cast throws ClassCastException if the body encodes a type other than TMAP.
            return (TMAP) TypeUtil.next(body, 0);
        }
    }

    /**
     * CommandResponse의 body를 TLIST으로 파싱한 후 반환
     */
    public static TLIST getDataAsTLIST(CommandResponse res) {
        if (res.nullableBody == null) {
            return new TLIST();
        } else {
            // The cast throws ClassCastException if the body encodes a type other than TLIST.
            return (TLIST) TypeUtil.next(res.nullableBody, 0);
        }
    }

    /**
     * CommandResponse의 body를 TLIST으로 파싱한 후 List 로 반환
     */
    public static List<Object> getDataAsList(CommandResponse res) {
        return getDataAsTLIST(res).toList();
    }

    /**
     * CommandResponse의 body를 TABLE으로 파싱한 후 반환
     */
    public static TABLE getDataAsTABLE(CommandResponse res) {
        return getDataAsTABLE(res.nullableBody);
    }

    /**
     * body를 TABLE으로 파싱한 후 반환
     */
    public static TABLE getDataAsTABLE(byte[] body) {
        if (body == null) {
            return null;
        } else {
            // The cast throws ClassCastException if the body encodes a type other than TABLE.
            return (TABLE) TypeUtil.next(body, 0);
        }
    }

    /**
     * CommandResponse의 body를 Record 객체로 파싱한 후 반환
     */
    public static IRecord getDataAsRecord(CommandResponse res) {
        return RecordUtil.toObject(res.nullableBody);
    }

    /**
     * CommandResponse의 body를 InputStream으로 반환
     */
    public static ByteArrayInputStream getDataAsStream(CommandResponse res) {
        // A null body makes the ByteArrayInputStream constructor throw NullPointerException.
        return new ByteArrayInputStream(res.nullableBody);
    }

    /**
     * CommandResponse에 있는 body를 byte[]으로 반환
     */
    public static byte[] getDataAsBytes(CommandResponse res) {
        // Returns the response's own array, which may be null.
        return res.nullableBody;
    }

    /**
     * True only when the body decodes to a nonzero number. A missing body gives false.
     */
    public static boolean ok(CommandResponse res) {
        TYPE type = getDataAsTYPE(res);
        return type != null && type.getNumberValue() != 0;
    }
}
