package aries.lang;

import aries.lang.profile.BoundParameter;

public class BoundParameterSerializer {

    public static final ObjectSerializer<BoundParameter> INSTANCE
            = new ObjectSerializer<BoundParameter>() {

        public int getLength(BoundParameter v) {
            return GeneralSerializer.getLongStringBytesLength(v.key)
                    + GeneralSerializer.getLongStringBytesLength(v.value) + 1 + 4 + 4;
        }

        public void write(byte[] out, INT offsetKeeper, BoundParameter v) {
            GeneralSerializer.writeLongString(out, offsetKeeper, v.key);
            GeneralSerializer.writeLongString(out, offsetKeeper, v.value);
            GeneralSerializer.writeByte(out, offsetKeeper, v.type);
            GeneralSerializer.write4ByteInt(out, offsetKeeper, v.startCharIndexOrN1);
            GeneralSerializer.write4ByteInt(out, offsetKeeper, v.endCharIndexOrN1);
        }

        public BoundParameter read(byte[] in, INT offsetKeeper) {
            String key = GeneralSerializer.readLongString(in, offsetKeeper);
            String value = GeneralSerializer.readLongString(in, offsetKeeper);
            byte type = GeneralSerializer.readByte(in, offsetKeeper);
            int start = GeneralSerializer.read4ByteInt(in, offsetKeeper);
            int end = GeneralSerializer.read4ByteInt(in, offsetKeeper);
            return new BoundParameter(key, value, type, start, end);
        }
    };
}
