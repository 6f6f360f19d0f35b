/*
 * Provides one shared ObjectSerializer for InlineParameter. It writes the long string value and
 * then the 4-byte charIndexOrN1 through one offset holder. read must take the fields in that same
 * order.
 */
package aries.lang;

import aries.lang.profile.InlineParameter;

public class InlineParameterSerializer {

    public static final ObjectSerializer<InlineParameter> INSTANCE
            = new ObjectSerializer<InlineParameter>() {

        // The length is the string's encoded size plus 4 bytes for the int field.
        public int getLength(InlineParameter v) {
            return GeneralSerializer.getLongStringBytesLength(v.value) + 4;
        }

        public void write(byte[] out, INT offsetKeeper, InlineParameter v) {
            GeneralSerializer.writeLongString(out, offsetKeeper, v.value);
            GeneralSerializer.write4ByteInt(out, offsetKeeper, v.charIndexOrN1);
        }

        public InlineParameter read(byte[] in, INT offsetKeeper) {
            String value = GeneralSerializer.readLongString(in, offsetKeeper);
            int charIndexOrN1 = GeneralSerializer.read4ByteInt(in, offsetKeeper);
            return new InlineParameter(value, charIndexOrN1);
        }
    };
}
