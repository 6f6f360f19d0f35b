/*
 * Singleton that adds one response header carrying transaction timing as a JSON-style object, but
 * only when enable_mobile_monitoring is set. The header name comes from
 * mobile_monitoring_outgoing_key. The value is built from the marshal data's end time, elapsed
 * time and txid, plus the configured domain_id.
 */
package aries.runtime.tracer.service;

import aries.base.HttpServletResponse;
import aries.base.config.ConfigCache;

public class HttpResponseResolver {

    private static final HttpResponseResolver INSTANCE = new HttpResponseResolver();

    private HttpResponseResolver() {
    }

    public static HttpResponseResolver getInstance() {
        return INSTANCE;
    }

    public void setOutgoingForImqa(HttpServletResponse response, TransactionMarshalData transactionMarshalData) {
        if (ConfigCache.getBoolean("enable_mobile_monitoring")) {
            addHeaderForImqa(response, transactionMarshalData);
        }
    }

    private void addHeaderForImqa(HttpServletResponse response, TransactionMarshalData transactionMarshalData) {
        response.addHeader(ConfigCache.getValue("mobile_monitoring_outgoing_key"), generateMobileMonitoringValue(transactionMarshalData));
    }

    private String generateMobileMonitoringValue(TransactionMarshalData transactionMarshalData) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Fields come out in this order, for example
        // {"endTime":1000,"elapsedTime":250,"domain":3,"txid":42}.
        sb.append("\"endTime\":").append(transactionMarshalData.getEndTime()).append(",");
        sb.append("\"elapsedTime\":").append(transactionMarshalData.getElapsedTime()).append(",");
        // domain_id is written unquoted, as a bare value like the numeric fields.
        sb.append("\"domain\":").append(ConfigCache.getValue("domain_id")).append(",");
        sb.append("\"txid\":").append(transactionMarshalData.getTxid());
        sb.append("}");
        return sb.toString();
    }
}
