/*
 * Contract for managing extension entries, keyed by a byte type and a name, and string properties,
 * keyed by a string type and a key. Removal, existence checks and property additions report their
 * result as booleans.
 */
package com.aries.view.service;

import java.util.List;
import java.util.Map;

public interface ExtensionService {

    List<Map<String, Object>> getExtensionList(byte type);
    void addExtensionInfo(byte type, byte kind, String name, String source, String[] parameterNames);
    boolean removeExtensionInfo(byte type, String name, boolean safeRemove);
    boolean existExtensionInfo(byte type, String name);
    Map<String, Object> getExtensionInfo(byte type, String name);

    List<Map<String, String>> getPropertyList(String type);
    boolean addPropertyInfo(String type, String key, String value, boolean overwrite);
    boolean removePropertyInfo(String type, String key);

}
