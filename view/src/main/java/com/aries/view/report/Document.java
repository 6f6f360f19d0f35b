/*
 * Carries one report document's metadata and converts it to a byte layout, back from that layout,
 * or into a map. toBytes writes key, title, filename, groupId, directoryKey, writerId, an 8-byte
 * time and updateId in that order, and fromBytes reads the same order from a given offset.
 * directoryName, data and isNotLoaded go through neither byte method. toMap includes data but
 * leaves out directoryName and isNotLoaded.
 */
package com.aries.view.report;

import aries.util.ByteUtil;

import java.util.HashMap;
import java.util.Map;

public class Document {

    private String key;
    private String title;
    private String filename;
    private String groupId;
    private String directoryKey;
    private String directoryName;
    private String writerId;
    /**
     * Starts as an empty string so that toBytes and toMap have a value when no update id is set,
     * and so fromBytes keeps it when the buffer ends after time.
     */
    private String updateId = "";
    private long time;
    private boolean isNotLoaded = false;
    private String data;

    public boolean isNotLoaded() {
        return isNotLoaded;
    }

    /**
     * This flag is only stored and returned here; toBytes does not write it and toMap does not
     * include it.
     */
    public void setIsNotLoaded(boolean b) {
        isNotLoaded = b;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDirectoryKey() {
        return directoryKey;
    }

    public void setDirectoryKey(String directoryKey) {
        this.directoryKey = directoryKey;
    }

    public String getWriterId() {
        return writerId;
    }

    public void setWriterId(String writerId) {
        this.writerId = writerId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public byte[] toBytes() {
        // Each field is encoded separately first, so the total size is known before the output
        // array is allocated.
        byte[] keyByte = ByteUtil.setstring(key);
        byte[] titleByte = ByteUtil.setstring(title);
        byte[] filenameByte = ByteUtil.setstring(filename);
        byte[] groupIdByte = ByteUtil.setstring(groupId);
        byte[] directoryKeyByte = ByteUtil.setstring(directoryKey);
        byte[] writerIdByte = ByteUtil.setstring(writerId);
        byte[] updateIdByte = ByteUtil.setstring(updateId);
        int offset = 0;
        // A short, so the sum of all encoded parts plus the 8 time bytes must stay within 32767
        // bytes.
        short length = 0;

        length += keyByte.length;
        length += titleByte.length;
        length += filenameByte.length;
        length += groupIdByte.length;
        length += directoryKeyByte.length;
        length += writerIdByte.length;
        // A fixed 8 bytes for the long time, which sits between writerId and updateId.
        length += 8;
        length += updateIdByte.length;


        byte[] out = new byte[length];

        ByteUtil.setbytes(out, offset, keyByte);
        offset += keyByte.length;
        ByteUtil.setbytes(out, offset, titleByte);
        offset += titleByte.length;
        ByteUtil.setbytes(out, offset, filenameByte);
        offset += filenameByte.length;
        ByteUtil.setbytes(out, offset, groupIdByte);
        offset += groupIdByte.length;
        ByteUtil.setbytes(out, offset, directoryKeyByte);
        offset += directoryKeyByte.length;
        ByteUtil.setbytes(out, offset, writerIdByte);
        offset += writerIdByte.length;
        ByteUtil.setlong(out, offset, time);
        offset += 8;
        ByteUtil.setbytes(out, offset, updateIdByte);

        return out;
    }

    public Document fromBytes(byte[] buffer, int offset) {
        // A null or empty buffer leaves every field as it was and returns this instance.
        if (buffer == null || buffer.length == 0) {
            return this;
        }
        // Each length prefix is 2 bytes read as unsigned, so bytes 0xFF 0xFF give 65535 rather
        // than -1.
        int len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        key = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        title = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        filename = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        groupId = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        directoryKey = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        writerId = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        // time follows writerId directly, with no length prefix, as a fixed 8 bytes.
        time = ByteUtil.getlong(buffer, offset);
        offset += 8;

        // updateId is read only when bytes remain after time, so a buffer that ends there is
        // accepted and updateId keeps its current value.
        if (buffer.length > offset) {
            len = ByteUtil.getshort(buffer, offset) & 0xffff;
            offset += 2;
            updateId = ByteUtil.getstring(buffer, offset, len);
        }

        return this;
    }

    public Map<String, Object> toMap() {
        // A new HashMap is built on each call; time is stored as a boxed Long, and null fields are
        // stored as null values under their keys.
        Map<String, Object> out = new HashMap<>();
        out.put("key", key);
        out.put("title", title);
        out.put("filename", filename);
        out.put("groupId", groupId);
        out.put("directoryKey", directoryKey);
        out.put("writerId", writerId);
        out.put("updateId", updateId);
        out.put("data", data);
        out.put("time", time);
        return out;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }
}
