/*
 * Captures method parameters and return values as profile text; config flags decide whether arrays
 * are expanded element by element through the shared helpers.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.runtime.IAdapterMethod;

public class DefaultMethod extends AbstractDefaultAdapter implements IAdapterMethod {
	@Override
	public String captureParameter(String clazz, ParameterWrapper pw) {
		return order(clazz, pw, ConfigCache.getBoolean("profile_method_param_extract_array"));
	}

	@Override
	public String captureReturn(String classMethod, Object returnObject) {
        if (returnObject == null) {
            return null;
        }

        if (returnObject instanceof String) {
            return (String) returnObject;
        } else {
            // With return array extraction off, every non-String return is shown through its own
            // toString.
            if (!ConfigCache.getBoolean("profile_method_return_extract_array")) {
                return returnObject.toString();
            }

            if (returnObject.getClass().isArray()) {
                // Prefix -1 leaves element lines unprefixed; the result starts with a newline and
                // ends with the indent.
                StringBuilder sb = new StringBuilder("\n");
                sb.append(PROFILE_PLAIN_TEXT_INDENT);
                extractArray(sb, -1, returnObject);
                sb.append(PROFILE_PLAIN_TEXT_INDENT);
                return sb.toString();
            } else {
                return returnObject.toString();
            }
        }
	}

	@Override
	public String catchException(Throwable e) {
		return null;
	}
}
