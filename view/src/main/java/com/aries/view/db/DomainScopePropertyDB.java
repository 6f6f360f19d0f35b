/*
 * Opens a PropertyDB for one domain at root/domainId/property/name with the name lowercased. A new
 * PropertyDB is constructed on every call.
 */
package com.aries.view.db;

import com.aries.data.db.PropertyDB;

public class DomainScopePropertyDB {

    public static PropertyDB getInstance(short domainId, String name) {
        // With db_path "/data", domainId 3 and name "Users", the path is "/data/3/property/users".
        // A null db_path concatenates as "null".
        String filePathWithoutExtension = DBConf.db_path + "/" + domainId + "/" + DBConf.db_path_property + "/"
                + name.toLowerCase();
        PropertyDB db = new PropertyDB(filePathWithoutExtension);
        return db;
    }

    public static PropertyDB getInstance(short domainId, String name, int keyLength) {
        String filePathWithoutExtension = DBConf.db_path + "/" + domainId + "/" + DBConf.db_path_property + "/"
                + name.toLowerCase();
        PropertyDB db = new PropertyDB(filePathWithoutExtension, keyLength);
        return db;
    }
}
