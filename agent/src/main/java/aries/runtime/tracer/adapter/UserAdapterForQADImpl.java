/*
 * Derives a user id from a traced call. A non-null return value is used directly, a String as is
 * and anything else through toString. Parameters go through parse, which scans the first byte[]
 * argument named by the parameter order for a line with ".UsrLogin " and takes that line's last
 * field. With no parameter order, the className is returned after removeDummyText.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.runtime.IAdapterUser;
import aries.util.Cast;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class UserAdapterForQADImpl extends AbstractDefaultAdapter implements IAdapterUser {

    @Override
    public String setUserByParameter(String className, ParameterWrapper parameter) {
        return parse(className, parameter);
    }

    @Override
    public String setUserByReturn(String className, Object returnValue) {
        if (returnValue instanceof String)
            return (String) returnValue;
        return returnValue != null ? returnValue.toString() : null;
    }

    protected String parse(String serviceName, ParameterWrapper parameter) {
        if (parameter == null || parameter.getParameterOrder() == null)
            return removeDummyText(serviceName,BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());

        try {
            String[] orderArray = StringUtils.token(parameter.getParameterOrder(), ",");

            for (int index = 0, size = orderArray.length; index < size; index++) {
                int paramIndex = new Cast(orderArray[index]).cint();

                // Convert order 1 based to 0 based index
                if (paramIndex > 0) paramIndex = paramIndex - 1;

                if (parameter.get(paramIndex) != null) {
                    Object value = parameter.get(paramIndex);
                    if (value != null && value.getClass().isArray()) {
                        // The first array argument decides the result, even when it is null;
                        // arrays other than byte[] produce an empty string and therefore null.
                        return parseOrNull(extractArray(index + 1, value));
                    }
                }
            }
        } catch (Exception e) {
            Logger.info("I001", e);
        }
        return removeDummyText(serviceName,BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
    }

    private String extractArray(int i, Object value) {
        StringBuilder builder = new StringBuilder();
        if (value instanceof byte[]) {

            boolean isEmpty = true;

            byte[] bytes = (byte[]) value;
            String str = new String(bytes);

            for (int i2 = 0, n2 = str.length(); i2 < n2; i2++) {
                char ch = str.charAt(i2);
                // Kept characters form space-separated fields, and runs of rejected ones collapse
                // to one space; findUserId counts on this.
                if (isLetterOrDigitOrExtra(ch)) {
                    builder.append(ch);
                    isEmpty = false;
                } else {
                    if (!isEmpty) {
                        builder.append(" ");
                        isEmpty = true;
                    }
                }
            }
            builder.append("\n");
        }

        return builder.toString();
    }

    private String parseOrNull(String str) throws IOException {
        String out = null;
        BufferedReader br = new BufferedReader(new StringReader(str));

        String line;
        while ((line = br.readLine()) != null) {
            // The last matching line wins, and null means none matched.
            if (line.contains(".UsrLogin ")) {
                out = findUserId(line);
            }
        }
        return out;
    }

    private String findUserId(String line) {
        String[] fields = line.split(" ");
        // The line needs more than three fields. "A B.UsrLogin C u01" splits into four and returns
        // "u01", while "A.UsrLogin u01" has two and gives null. A trailing space adds no field
        // because split drops trailing empty strings.
        return fields.length > 3 ? fields[fields.length -1] : null;
    }
}
