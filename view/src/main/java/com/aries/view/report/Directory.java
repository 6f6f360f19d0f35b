/*
 * Holds a key and a name, and converts them to and from bytes. toBytes joins the two encoded
 * strings, and fromBytes reads them back in the same order into this instance.
 */
package com.aries.view.report;

import aries.util.ByteUtil;

public class Directory {

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] toBytes() {
        byte[] keyByte = ByteUtil.setstring(key);
        byte[] nameByte = ByteUtil.setstring(name);
        int offset = 0;
        // The total is held in a short, so the combined encoded size must stay within 32767 bytes.
        short length = 0;

        length += keyByte.length;
        length += nameByte.length;

        byte[] out = new byte[length];

        ByteUtil.setbytes(out, offset, keyByte);
        offset += keyByte.length;
        ByteUtil.setbytes(out, offset, nameByte);
        return out;
    }

    public Directory fromBytes(byte[] buffer, int offset) {
        // Each string is read as a 2-byte length, masked to 0..65535, followed by that many bytes.
        int len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        key = ByteUtil.getstring(buffer, offset, len);
        offset += len;

        len = ByteUtil.getshort(buffer, offset) & 0xffff;
        offset += 2;
        name = ByteUtil.getstring(buffer, offset, len);
        return this;

    }

}
