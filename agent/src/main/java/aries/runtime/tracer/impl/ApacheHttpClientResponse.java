/*
 * Decides whether a response class is one the tracer handles by matching its name against a fixed,
 * insertion-ordered set of class names.
 */
package aries.runtime.tracer.impl;

import java.util.LinkedHashSet;
import java.util.Set;

public class ApacheHttpClientResponse {
	private static final Set<String> responses = new LinkedHashSet<String>();

	static {
		responses.add("org.apache.http.HttpResponse");
		responses.add("org.apache.http.message.BasicHttpResponse");
		responses.add("org.apache.http.impl.execchain.HttpResponseProxy");
		responses.add("org.apache.http.client.methods.CloseableHttpResponse");
		responses.add("com.sun.proxy.$Proxy4");
		responses.add("java.lang.reflect.Proxy");
	}

	/**
	 * Only the class itself and its direct superclass are checked, so a class two levels below a
	 * listed class returns false.
	 */
	public static boolean acceptable(Class response) {
		// 클래스 자신의 이름 또는 상위 클래스의 이름이 등록되어 있는지 확인합니다.
		return responses.contains(response.getName())
				|| ((response.getSuperclass() != null) && responses.contains(response.getSuperclass().getName()));
	}
}
