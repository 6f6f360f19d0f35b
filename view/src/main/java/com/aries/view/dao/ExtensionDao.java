/*
 * Persistence contract for three kinds of extension records, adapters, plugins and logins, each
 * saved by id with a type or mode, requirements and an enabled byte, and each removable with a
 * force flag. It also holds per-id key/value properties that can be saved encrypted, read singly
 * or as a list, and removed one key at a time or all at once.
 */
package com.aries.view.dao;

import java.util.List;
import java.util.Map;

public interface ExtensionDao {

    void saveAdapter(String id,byte type,String requirements,String[] parameters,byte enabled);

    void removeAdapter(String id,boolean force);

    List<Map<String,Object>> getAdapters();

    void savePlugin(String id,byte type,String requirements,byte enabled);

    void removePlugin(String id,boolean force);

    List<Map<String,Object>> getPlugins();

    void saveLogin(String id,byte mode,String requirements,String function,byte enabled);

    void removeLogin(String id,boolean force);

    List<Map<String,Object>> getLogins();

    void saveProperty(String id,String propertyKey,String propertyValue,boolean encryption);

    void removeProperty(String id,String propertyKey);

    void removeProperties(String id);

    String getProperty(String id,String propertyKey);

    List<Map<String,String>> getProperties(String id);
}
