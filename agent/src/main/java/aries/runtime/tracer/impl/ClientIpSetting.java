/*
 * Converts a client IP, taken from either a traced parameter or a return value, into bytes stored
 * on the active object. A value that is neither a String nor a byte[] sets ipaddr to null.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.util.Cast;
import aries.util.IpUtil;
import aries.util.StringUtils;

/**
 * ClientIP를 구하고, 저장해주는 클래스
 */
class ClientIpSetting {

	void setClientIpByParameter(ActiveObject activeObject, Parameter parameter) {
		activeObject.ipaddr = getBytes(findClientIp(parameter));
	}

	void setClientIpByReturn(ActiveObject activeObject, Object returnValue) {
		activeObject.ipaddr = getBytes(returnValue);
	}

	private byte[] getBytes(Object value) {
		if (value instanceof String) {
			return IpUtil.toBytesOrNull((String) value);
		} else if (value instanceof byte[]) {
			// byte[] values are decoded with the platform default charset before parsing.
			return IpUtil.toBytesOrNull(new String((byte[]) value));
		}
		return null;
	}

	private Object findClientIp(Parameter parameter) {
		try {
			String[] parameters = StringUtils.token(parameter.getParamOrder(), ",");

			if (parameters.length == 0) {
				return null;
			}

			// The first paramOrder token is a 1-based position that becomes a list index. For
			// example, order 2,3 reads parameter.get(1), while 0 stays index 0.
			int position = new Cast(parameters[0]).cint();
			return parameter.get((position > 0) ? position - 1 : position);
		} catch (Exception exception) {
			Logger.info("I001", exception);
			return null;
		}
	}
}
