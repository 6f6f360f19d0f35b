package aries.util;

public class HexDump {

    private HexDump() {
    }

    public static byte[] intToByteArray(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static String dump(int b) {
        return hex(new StringBuilder(2), b).toString();
    }

    /** The first len bytes, sixteen a line: offset, hex bytes, printable characters. */
    public static String dump(byte[] b, int len) {
        len = Math.min(len, b.length);
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < len; line += 16) {
            sb.append(String.format("%08x ", line));
            for (int i = line; i < line + 16; i++) {
                if (i < len) {
                    hex(sb.append(' '), b[i]);
                } else {
                    sb.append("   ");
                }
            }
            sb.append("  ");
            for (int i = line; i < len && i < line + 16; i++) {
                sb.append(b[i] >= 0x20 && b[i] < 0x7F ? (char) b[i] : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static StringBuilder hex(StringBuilder sb, int b) {
        return sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
}
