package aries.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** IP addresses as text and as bytes (4 for IPv4, 16 for IPv6); never a name lookup. */
public class IpUtil {

    private IpUtil() {
    }

    /** The address as text; "unknown" when there is none. */
    public static String toString(byte[] ip) {
        if (ip == null || (ip.length != 4 && ip.length != 16)) {
            return "unknown";
        }
        if (ip.length == 4) {
            return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
        }
        try {
            return InetAddress.getByAddress(ip).getHostAddress();
        } catch (UnknownHostException e) {
            return "unknown";
        }
    }

    /** The bytes of a numeric IPv4 or IPv6 address; null for anything else. */
    public static byte[] toBytesOrNull(String ip) {
        if (ip == null) {
            return null;
        }
        ip = ip.trim();
        if (ip.indexOf(':') >= 0) {
            try {
                return InetAddress.getByName(ip.startsWith("[") ? ip.substring(1, ip.length() - 1) : ip).getAddress();
            } catch (Exception e) {
                return null;
            }
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (parts[i].length() == 0 || parts[i].length() > 3) {
                return null;
            }
            int v = 0;
            for (char c : parts[i].toCharArray()) {
                if (c < '0' || c > '9') {
                    return null;
                }
                v = v * 10 + (c - '0');
            }
            if (v > 255) {
                return null;
            }
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * The address at position index of a header value that lists several (e.g. X-Forwarded-For "client, proxy"),
     * split by delimiter (default ","); the first one when index is out of range.
     */
    public static String toBytes(String headerValue, String delimiter, int index) {
        String[] items = StringUtils.token(headerValue, delimiter == null || delimiter.length() == 0 ? "," : delimiter);
        if (items.length == 0) {
            return headerValue;
        }
        return (index >= 0 && index < items.length ? items[index] : items[0]).trim();
    }

    /** An int for the address: the four bytes of an IPv4 address, else the hash of the text. */
    public static int toIntKey(String ip) {
        byte[] b = toBytesOrNull(ip);
        if (b != null && b.length == 4) {
            return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
        }
        return HashUtil.hash(ip);
    }
}
