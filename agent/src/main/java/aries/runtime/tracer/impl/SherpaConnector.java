/*
 * Tags Oracle JDBC statements with a per-SQL identifier through the driver's end-to-end metrics,
 * using reflection only, so no driver class is referenced directly. invoke builds an identifier
 * from the time, the transaction id and the SQL count, then extends it with the client address and
 * service name. It merges that into the connection's current metrics array and writes the array
 * back. It then records the identifier, sequence and server instance name on the ActiveObject's
 * jdbc state; any exception resets that state instead.
 */
package aries.runtime.tracer.impl;

import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.util.Properties;

public class SherpaConnector {

    private static final String INSTANCE_NAME = "INSTANCE_NAME";

    public void invoke(Object stmt, ActiveObject ao, boolean enableOracleEndToEndModule) {
        try {
            String className = stmt.getClass().getName();
            // Statements from any other driver are left untouched; the class-name test is the only
            // gate, so a wrapper whose class name lacks this package is skipped.
            if (className.contains("oracle.jdbc") == false) return;

            // The key joins class name and class loader, so identically named driver classes from
            // different loaders give distinct keys for ExternalDBProduct.getMethod.
            String methodKey = className + "(" + stmt.getClass().getClassLoader() + ")";
            Method connMethod = ExternalDBProduct.getMethod(methodKey, stmt, "getConnection");
            Object conn = connMethod.invoke(stmt);
            Method sessionMethod = ExternalDBProduct.getMethod(methodKey, conn, "getServerSessionInfo");
            Method metricsSetter = ExternalDBProduct.getMethod(methodKey, conn, "setEndToEndMetrics", String[].class, short.class);
            Method metricsGetter = ExternalDBProduct.getMethod(methodKey, conn, "getEndToEndMetrics");

            String newMeta = makeGuid(ao);
            String[] metrics = getEndToEndMetrics(conn, metricsGetter, appendGuid(newMeta, ao), enableOracleEndToEndModule);

            // The SQL count goes in as the metrics sequence cast to short, while the int count
            // itself is what gets recorded below.
            metricsSetter.invoke(conn, metrics, (short) ao.jdbc.sqlCount);
            ao.jdbc.guidOrNull = newMeta;
            ao.jdbc.runningSherpaOracleSequence = ao.jdbc.sqlCount;
            ao.jdbc.runningSherpaOracleInstanceName = ((Properties) sessionMethod.invoke(conn)).getProperty(INSTANCE_NAME);
        } catch (Exception e) {
            Logger.debug("B010", e);
            // Resetting all three fields keeps an identifier from an earlier statement from
            // staying attached after a failure.
            ao.jdbc.guidOrNull = null;
            ao.jdbc.runningSherpaOracleSequence = -1;
            ao.jdbc.runningSherpaOracleInstanceName = "";
        }
    }

    /**
     * Concatenates three hex parts: seconds since the epoch without padding, the transaction id
     * padded to 16 digits and the SQL count padded to 8.
     */
    private String makeGuid(ActiveObject ao) {
        // 'e18ef53e' + '0000088237f44da1' + '00000003'
        StringBuilder newMeta = new StringBuilder();
        newMeta.append(Integer.toHexString((int) (System.currentTimeMillis() / 1000)));
        newMeta.append(String.format("%016x", ao.txid));
        newMeta.append(String.format("%08x", ao.jdbc.sqlCount));
        return newMeta.toString();
    }

    private String appendGuid(String newMeta, ActiveObject ao) {
        StringBuilder sb = new StringBuilder(newMeta);
        // Only a four-byte address is appended, as eight hex digits; %02x prints a Byte by its
        // unsigned value, so -64 becomes c0.
        if (ao.ipaddr != null && ao.ipaddr.length == 4) {
            for (byte b : ao.ipaddr) sb.append(String.format("%02x", b));
        }
        String serviceName = ao.serviceName;
        if (serviceName != null) {
            // keep only the part after the last slash, at most 24 characters
            int lastIndexOfSlash = serviceName.lastIndexOf("/");
            if (lastIndexOfSlash > -1) serviceName = serviceName.substring(lastIndexOfSlash + 1);

            // A remainder of up to 24 characters is kept whole; a 30-character one keeps only its
            // first 24.
            if (serviceName.length() < 25) {
                sb.append(serviceName);
            } else {
                sb.append(serviceName, 0, 24);
            }
        }
        return sb.toString();
    }

    private String[] getEndToEndMetrics(Object conn, Method metricsGetter, String newMeta, boolean enableOracleEndToEndModule) throws Exception {
        String[] metrics = null;
        Object obj = metricsGetter.invoke(conn);
        if (obj instanceof String[]) {
            metrics = (String[]) obj;
        }
        // A four-element array from the driver is reused in place: slot 1 gets the identifier, and
        // with the module flag on, slot 3 gets a default only when it is null. Any other shape is
        // replaced by a fresh array.
        if (metrics != null && metrics.length == 4) {
            metrics[1] = newMeta;
            if (enableOracleEndToEndModule)
                metrics[3] = (metrics[3] == null) ? "Jennifer" : metrics[3];
        } else {
            if (enableOracleEndToEndModule) {
                metrics = new String[]{null, newMeta, null, "Jennifer"};
            } else {
                metrics = new String[]{null, newMeta, null, null};
            }
        }
        return metrics;
    }

}
