/*
 * Gives the session code the server address, port and domain id from ConfigCache and the instance
 * id from InstanceIdManager, with every method except isConfigInitialized synchronized on the
 * class. setInstanceId records the id the data server assigned.
 */
package aries.control.session;

import aries.base.config.ConfigCache;
import aries.control.InstanceIdManager;
import aries.util.Assertion;

public class ServerIdentity {

    private static final InstanceIdManager instanceRecord = InstanceIdManager.getInstance();

    public static boolean isConfigInitialized() {
        return ConfigCache.isInitialize();
    }

    public static synchronized String getServerAddress() {
        return ConfigCache.getValue("server_address");
    }

    public static synchronized int getServerPort() {
        return ConfigCache.getInt("server_port");
    }

    static synchronized short getDomainId() {
        Assertion.check(isConfigInitialized());
        return ConfigCache.getShort("domain_id");
    }

    static synchronized short getInstanceId() {
        return instanceRecord.getInstanceId();

    }

    static synchronized void setInstanceId(final short currentInstanceId, final short assignedInstanceId) {
        // An unchanged id goes to useInstanceIdArray. A changed one is put into config as inst_id,
        // and a new thread passes getInstanceId() to updateInstanceId; that call takes the same
        // class lock, so it waits until this method returns.
        if (currentInstanceId == assignedInstanceId) {
            storeInstanceId(assignedInstanceId);
        } else {
            ConfigCache.put("inst_id", assignedInstanceId);
            new Thread() {
                @Override
                public void run() {
                    instanceRecord.updateInstanceId(ServerIdentity.getInstanceId());
                }
            }.start();
        }
    }

    private static void storeInstanceId(short assignedInstanceId) {
        instanceRecord.useInstanceIdArray(assignedInstanceId);
    }

}
