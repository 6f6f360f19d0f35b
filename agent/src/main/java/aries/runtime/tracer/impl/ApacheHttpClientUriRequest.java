package aries.runtime.tracer.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * org.apache.http.client.methods.HttpUriRequest interface를 사용하기 위한 Helper 클래스입니다.
 */
public class ApacheHttpClientUriRequest {

	private static final List<String> reservedPackages = new ArrayList<String>();

	static {
		// The trailing dot limits matches to these packages and their subpackages, for example
		// org.apache.http.client.methods.HttpGet.
		reservedPackages.add("org.apache.http.client.methods.");
		reservedPackages.add("org.apache.http.message.");
	}

	// 인자의 클래스가 등록된 패키지에 속하는지로 수용 가능 여부를 확인합니다.
	public static boolean acceptable(Object httpUriRequest) {
		for (String reservedPackage : reservedPackages) {
			// The argument must be non-null.
			if (httpUriRequest.getClass().getName().startsWith(reservedPackage)) {
				return true;
			}
		}

		return false;
	}
}
