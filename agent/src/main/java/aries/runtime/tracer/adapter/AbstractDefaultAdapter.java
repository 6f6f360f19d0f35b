/*
 * Shared helpers that turn method parameters and arrays into text for the adapters. A
 * comma-separated parameter order from the ParameterWrapper picks which arguments are used.
 * Without the array flag they are joined into a '+' name; with it they are listed as numbered
 * type-and-value entries, and extractArray renders Object and byte arrays. When no order is set or
 * formatting throws, the class name is returned, cut at the external-call naming marker by
 * removeDummyText.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.util.Cast;
import aries.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AbstractDefaultAdapter {
	protected final static String PROFILE_PLAIN_TEXT_INDENT = "\t\t\t\t";
	
	/**
	 * Joins the selected, non-empty parameter values with '+' in the listed order; for example,
	 * order "2,1" with arguments ("a", 7) yields "7+a". If every selected value is null or a
	 * none-string, the result is an empty string, not the class name.
	 */
	protected String order(String className, ParameterWrapper pw) {
		if (pw == null || pw.getParameterOrder() == null) {
			return removeDummyText(className, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		} else {
			try {
				final StringBuilder sb = new StringBuilder();
				boolean first = true;
				String[] si = StringUtils.token(pw.getParameterOrder(), ",");
				for (Object name : filterNotNoneParameters(pw, si)) {
					if (first == false) {
						sb.append("+");
					} else {
						first = false;
					}
					sb.append(name);
				}
				return sb.toString();
			} catch (Exception e) {
				Logger.info("I001", e);
			}
			return removeDummyText(className, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		}
	}

    /**
     * Resolves each order token to a parameter. It drops the parameter if it is null or a String
     * that StringUtils.isNone rejects; non-String values are kept as objects and stringified later
     * by the StringBuilder.
     */
    private List<Object> filterNotNoneParameters(ParameterWrapper pw, String[] si) {
        final List<Object> names = new ArrayList<Object>();
        for (int k = 0, size = si.length; k < size; k++) {
            int i = new Cast(si[k]).cint();
            // Tokens count from 1, so "1" reads index 0; "0" is left unchanged and also reads
            // index 0.
            if (i > 0) {  // seq parameter from 1
                i--;
            }
            Object value = pw.get(i);
            if (value != null) {
            	if (value instanceof String) {
            		if (!StringUtils.isNone((String) value)) {
                		names.add(value);
            		}
            	} else {
            		names.add(value);
            	}
            }
        }
        return names;
    }

    /**
     * With the array flag set, lists each selected parameter as an indented entry numbered by its
     * position in the order string, not by argument index; null parameters are skipped but still
     * use up a number. For order "3" and a String third argument "x", the text is a newline, the
     * indent, then "1:type=String, value=x".
     */
    protected String order(String className, ParameterWrapper pw, boolean isArrayAsDetail) {
        if (isArrayAsDetail == false) {
            return order(className, pw);
        }

        if (pw == null || pw.getParameterOrder() == null) {
            return removeDummyText(className, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
        } else {
            try {
                final StringBuilder sb = new StringBuilder("\n");
                final String[] si = StringUtils.token(pw.getParameterOrder(), ",");
                for (int j = 0, size = si.length; j < size; j++) {
                    int i = new Cast(si[j]).cint();
                    if (i > 0) {    // parameter seq from 1
                        i--;
                    }
                    if (pw.get(i) == null) {
                        continue;
                    }
                    sb.append(PROFILE_PLAIN_TEXT_INDENT).append(j + 1).append(":");
                    Object pwValue = pw.get(i);
                    if (pwValue != null && pwValue.getClass().isArray()) {
                        extractArray(sb, j + 1, pwValue);
                    } else {
                        sb.append("type=").append(pw.get(i).getClass().getSimpleName());
                        sb.append(",").append(" ");
                        sb.append("value=").append(pw.get(i));
                    }
                }
                return sb.toString();
            } catch (Exception e) {
                Logger.info("I001", e);
            }
            return removeDummyText(className, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
        }
    }

    /**
     * Appends the array's simple type name. For Object[] it then adds the size and one indented
     * line per non-null element, numbered from 1 and prefixed by "prefix-" when prefix is
     * positive; for byte[] it adds the size and a readable string. Other primitive arrays get only
     * the type name, and non-arrays add nothing.
     */
    protected void extractArray(StringBuilder sb, int prefix, Object arrayInstance) {
        if (arrayInstance.getClass().isArray() == false) {
            return;
        }
        sb.append("type=").append(arrayInstance.getClass().getSimpleName());
        if (arrayInstance instanceof Object[]) {
            Object[] objects = (Object[]) arrayInstance;
            sb.append(", size=").append(objects.length).append("\n");
            int itemIdx = 1;
            boolean first = true;
            for (Object obj : objects) {
                if (obj == null) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    sb.append("\n");
                }
                sb.append(PROFILE_PLAIN_TEXT_INDENT);
                if (prefix > 0) {
                    sb.append(prefix).append("-");
                }
                sb.append(itemIdx++).append(":");
                sb.append("type=").append(obj.getClass().getSimpleName()).append(", value=").append(obj);
            }
        } else if (arrayInstance instanceof byte[]) {
            byte[] bytes = (byte[]) arrayInstance;
            sb.append(", size=").append(bytes.length);
            StringBuilder sub = new StringBuilder();
            boolean putSpace = true; //flag for putting whitespace
            // Bytes are decoded with the platform default charset, and each run of characters
            // outside the allowed set becomes one space, so "ab", two control bytes, then "cd"
            // render as "ab cd".
            String str = new String(bytes);
            for (int i = 0, size = str.length(); i < size; i++) {
                char c = str.charAt(i);
                if (isLetterOrDigitOrExtra(c)) {
                    sub.append(c);
                    putSpace = false;
                } else {
                    if (!putSpace) {
                        sub.append(" ");
                        putSpace = true;
                    }
                }
            }
            sb.append(", string=").append(sub.toString()).append("\n");
        }
    }

    protected boolean isLetterOrDigitOrExtra(char c) {
        return (Character.isLetterOrDigit(c)
                || '/' == c || '.' == c || '-' == c || '_' == c || '=' == c || '?' == c
                || '$' == c || ',' == c || ':' == c || ' ' == c || '\n' == c || '\r' == c
                || '\t' == c || '&' == c || ';' == c || '#' == c || '<' == c || '>' == c
                || '(' == c || ')' == c || '{' == c || '}' == c || '\\' == c || '\'' == c
                || '\"' == c || '`' == c || '%' == c || '^' == c || '[' == c || ']' == c);
    }

    protected String getStackTrace(Throwable t) {
        return ThreadStack.getStackTrace(t);
    }

    /**
     * Cuts the text at the first occurrence of the marker, dropping the marker and everything
     * after it; null input and text without the marker are returned unchanged.
     */
    protected String removeDummyText(String executeQuery, String dummyText) {
        if (executeQuery != null) {
            int dummyIndex = executeQuery.indexOf(dummyText);
            if (executeQuery.contains(dummyText)) {
                executeQuery = executeQuery.substring(0, dummyIndex);
            }
        }
        return executeQuery;
    }
}
