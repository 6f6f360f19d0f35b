/*
 * Records JDBC bind values as text in a JdbcSqlParam holder, keyed by parameter index or, for
 * callable statements, by parameter name. Each setter first consults the trace switch inherited
 * from ProfileSQLSuper and returns when tracing is off. Primitive values are stored through their
 * toString form with tag 2. String values are re-encoded and possibly truncated by
 * getParameterValue, then stored with tag 1. The Object setters turn null into the text "null",
 * pass strings to the String setter, and send any other object through toString to the same String
 * setter. Setters that take a name also require the use_callablestatement_parameter_name option.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLParameter;
import aries.base.sql.JdbcSqlParam;

import java.io.UnsupportedEncodingException;

public class ProfileSQLParameterImpl extends ProfileSQLSuper implements IProfileSQLParameter {

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, boolean value) {
        // Nothing is recorded when tracing is off or the holder is null; the same guard opens
        // every typed setter.
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, Boolean.toString(value), (byte) 2);
    }

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, int value) {
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, Integer.toString(value), (byte) 2);
    }

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, float value) {
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, Float.toString(value), (byte) 2);
    }

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, long value) {
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, Long.toString(value), (byte) 2);
    }

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, double value) {
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, Double.toString(value), (byte) 2);
    }

    /**
     * A null string is not skipped: getParameterValue turns it into the text "null", which is
     * stored with tag 1.
     */
    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, String value) {
        if (ignoreTraceOrNull(parameter)) return;
        ((JdbcSqlParam) parameter).put(parameterIndex, getParameterValue(value), (byte) 1);
    }

    @Override
    public void set(Object stmt, Object parameter, int parameterIndex, Object value) {
        // Only the trace switch is checked here. If the holder is null and the value is not, the
        // call reaches a delegated setter, and that setter returns on its own null check.
        if (isIgnoreJdbcTrace()) return;
        // A null value is written straight as "null" without encoding. Any other non-string object
        // is converted with toString and then encoded and truncated like a string.
        if (value == null && parameter != null) {
            ((JdbcSqlParam) parameter).put(parameterIndex, "null", (byte) 1);
        } else if (value instanceof String) {
            set(stmt, parameter, parameterIndex, (String) value);
        } else {
            set(stmt, parameter, parameterIndex, getStringOrNullFromObject(value));
        }
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, boolean value) {
        // Named parameters are dropped completely unless use_callablestatement_parameter_name is
        // enabled.
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, Boolean.toString(value), (byte) 2);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, int value) {
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, Integer.toString(value), (byte) 2);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, float value) {
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, Float.toString(value), (byte) 2);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, long value) {
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, Long.toString(value), (byte) 2);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, double value) {
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, Double.toString(value), (byte) 2);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, String value) {
        if (ignoreTraceOrNull(parameter) || !useCallableStatementParameterName()) return;
        ((JdbcSqlParam) parameter).put(parameterName, getParameterValue(value), (byte) 1);
    }

    @Override
    public void set(Object cstmt, Object parameter, String parameterName, Object value) {
        // Same routing as the index-based Object setter, with the extra name option check.
        if (isIgnoreJdbcTrace() || !useCallableStatementParameterName()) return;
        if (value == null && parameter != null) {
            ((JdbcSqlParam) parameter).put(parameterName, "null", (byte) 1);
        } else if (value instanceof String) {
            set(cstmt, parameter, parameterName, (String) value);
        } else {
            set(cstmt, parameter, parameterName, getStringOrNullFromObject(value));
        }
    }

    @Override
    public void clear(Object stmt, Object parameter) {
        // Empties every value recorded in the holder; does nothing when tracing is off or the
        // holder is null.
        if (isIgnoreJdbcTrace() || parameter == null) return;
        ((JdbcSqlParam) parameter).clear();
    }

    private boolean ignoreTraceOrNull(Object parameter) {
        // Shared guard for the typed setters, combining the global trace switch with a null holder
        // check.
        return isIgnoreJdbcTrace() || parameter == null;
    }

    private String getStringOrNullFromObject(Object object) {
        try {
            // A null object throws here and, like a failing toString, is recorded as the text
            // "null".
            return object.toString();
        } catch (Exception e) {
            return "null";
        }
    }

    private String getParameterValue(String value) {
        // The value is encoded first, and truncation then works on the encoded text.
        String parameterValue = encoding(value);
        if (parameterValue == null) {
            parameterValue = "null";
        } else {
            // A limit of zero or less turns truncation off. With a limit of 5, "abcdefgh" becomes
            // "abcde...(8)".
            int paramLength = ConfigCache.getInt("sql_profile_bind_param_length");
            if (paramLength > 0 && parameterValue.length() > paramLength) {
                parameterValue = ellipsis(parameterValue, paramLength);
            }
        }
        return parameterValue;
    }

    private String ellipsis(String value, int length) {
        // Keeps the first length characters, then adds "..." and the original length in
        // parentheses, so the stored text can be longer than the limit by that suffix.
        StringBuilder sb = new StringBuilder();
        sb.append(value, 0, length);
        sb.append("...");                   // 값 문자열이 잘렸음을 표시한다.
        sb.append("(");
        sb.append(value.length());
        sb.append(")");
        return sb.toString();
    }

    private String encoding(String value) {
        // When the configured charset is not "UTF-8", the string is converted to bytes in that
        // charset and decoded back with the platform default charset.
        if (value != null && !"UTF-8".equals(ConfigCache.getValue("sql_parameter_encoding"))) {
            try {
                return new String(value.getBytes(ConfigCache.getValue("sql_parameter_encoding")));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name is logged, and the value is returned unchanged.
                Logger.info("I001", e.getMessage());
            }
        }
        return value;
    }
}
