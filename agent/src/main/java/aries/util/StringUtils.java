package aries.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public class StringUtils {

    private StringUtils() {
    }

    /** Whether the text is null, empty or only blanks. */
    public static boolean isNone(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotNone(String s) {
        return !isNone(s);
    }

    /** The tokens between any of the delimiter characters; none for null. */
    public static String[] token(String s, String delimiters) {
        if (s == null) {
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(s, delimiters);
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** The items joined by the separator; "" for null. */
    public static String arrayToString(Object[] items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The non-empty parts between the separators. */
    public static String[] stringToArray(String s, String separator) {
        return token(s, separator);
    }
}
