/*
 * Byte codes that FileSearcher stores as its shared search result.
 */
package aries.control.util;

public class SearchResultCode {
    public static final byte INITIAL = 0x01;
    public static final byte TIME_EXCEEDED = 0x02;
    public static final byte COUNT_EXCEEDED = 0x03;
}
