package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.PointCutFacade;

/**
 * The HTTP clients traced as external calls without configuration ("enable_reserved_externalcall_for_http"):
 * the JDK client writing its request headers (the request stage) and parsing the response (the stage recorded),
 * and the Apache HTTP client (its subclasses, by super class).
 */
class ReservedHttpExternalCall {
	private final ClassPointCutMap classPointCuts;
	private final PointCutFacade superPointCuts;

	ReservedHttpExternalCall(ClassPointCutMap classPointCuts, PointCutFacade superPointCuts) {
		this.classPointCuts = classPointCuts;
		this.superPointCuts = superPointCuts;
	}

	void register() {
		if (!ConfigCache.getBoolean("enable_reserved_externalcall_for_http", true)) {
			return;
		}
		String writeRequests = "writeRequests(Lsun/net/www/MessageHeader;Lsun/net/www/http/PosterOutputStream;)V";
		classPointCuts.addMethod("sun.net.www.http.HttpClient", writeRequests);
		classPointCuts.addMethod("sun.net.www.protocol.https.HttpsClient", writeRequests);
		classPointCuts.addMethod("sun.net.www.http.HttpClient",
				"parseHTTP(Lsun/net/www/MessageHeader;Lsun/net/ProgressSource;Lsun/net/www/protocol/http/HttpURLConnection;)Z");
		superPointCuts.addMapping("org.apache.http.impl.client.CloseableHttpClient",
				"doExecute(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;");
	}
}
