package aries.base.sql;

import java.util.Enumeration;

/**
 * MongoDBConnectionTrace管理クラス
 */
public interface IMongoDBConnectionTrace extends IConnectionTrace {

    /**
     * @param mid String
     * @param mongoClient Object
     */
    void registMBean(String mid, Object mongoClient);

    /**
     * @return Enumeration
     */
    Enumeration keysOfMBean();

    /**
     * @return Enumeration
     */
    Enumeration elementsOfMBean();

    /**
     * @param mid String
     * @return Object
     */
    Object getMBean(String mid);

    /**
     * Drops every MBean entry at once. The connection key table is left untouched.
     */
    void clearMBean();

    /**
     * @param mid String
     */
    void unRegisterMBean(String mid);
}
