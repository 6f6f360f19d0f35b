/*
 * Routes extension records of type 1, 2 or 3 to the matching ExtensionDao read, save or remove
 * call. getExtensionInfo finds a stored row by reloading the list with getExtensionList and
 * matching the key against objects held in ExtensionLoader.extensionMap under each row's id; the
 * first matching row in list order wins. Property calls pass through to the DAO keyed by extension
 * id. Any other type reaches Assertion.fail in the switch-based methods, while getExtensionInfo
 * returns null for it.
 */
package com.aries.view.service;

import aries.util.Assertion;

import com.aries.extension.data.PluginData;
import com.aries.view.AdapterLoader;
import com.aries.view.ExtensionLoader;
import com.aries.view.dao.ExtensionDao;
import com.draredor.view.extension.Extension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExtensionServiceImpl implements ExtensionService {

    /**
     * Sole collaborator; the class keeps no other state, so every read goes back to the DAO.
     */
    private final ExtensionDao extDao;

    @Autowired
    public ExtensionServiceImpl(ExtensionDao extDao) {
        this.extDao = extDao;
    }

    /**
     * Builds a new list on each call from the DAO rows. Rows for types 2 and 3 gain a "classes"
     * entry, and the DAO's row maps are modified in place before being copied into the result.
     */
    @Override
    public List<Map<String, Object>> getExtensionList(byte type) {
        List<Map<String, Object>> result = new ArrayList<>();
        switch (type) {
            case 1:
                result.addAll(extDao.getAdapters());
                break;
            case 2:
                List<Map<String, Object>> plugins = extDao.getPlugins();
                for (Map<String, Object> row : plugins) {
                    // Plugin rows get an empty array under "classes".
                    row.put("classes", new String[0]);
                }
                result.addAll(plugins);
                break;
            case 3:
                List<Map<String, Object>> logins = extDao.getLogins();
                for (Map<String, Object> row : logins) {
                    // A login row names a single class, so its "class" value is wrapped as a
                    // one-element array; a row without "class" yields an array holding null.
                    row.put("classes", new String[]{(String) row.get("class")});
                }
                result.addAll(logins);
                break;
            default:
                // If Assertion.fail returns instead of throwing, an empty list comes back.
                Assertion.fail("Unknown extension type");
                break;
        }
        return result;
    }

    /**
     * Dispatches a save by type and always passes 0 as the last argument. Adapters store the whole
     * classes array, plugins ignore it, and logins store only classes[0], so a login save needs a
     * non-null, non-empty array.
     */
    @Override
    public void addExtensionInfo(byte type, byte stype, String id, String path, String[] classes) {
        switch (type) {
            case 1:
                extDao.saveAdapter(id, stype, path, classes, (byte) 0);
                break;
            case 2:
                extDao.savePlugin(id, stype, path, (byte) 0);
                break;
            case 3:
                extDao.saveLogin(id, stype, path, classes[0], (byte) 0);
                break;
            default:
                Assertion.fail("Unknown extension type");
                break;
        }
    }

    /**
     * Returns true whenever the switch completes; removeProp is forwarded unchanged and no DAO
     * result is checked here.
     */
    @Override
    public boolean removeExtensionInfo(byte type, String id, boolean removeProp) {
        switch (type) {
            case 1:
                extDao.removeAdapter(id, removeProp);
                break;
            case 2:
                extDao.removePlugin(id, removeProp);
                break;
            case 3:
                extDao.removeLogin(id, removeProp);
                break;
            default:
                Assertion.fail("Unknown extension type");
                break;
        }

        return true;
    }

    @Override
    public boolean existExtensionInfo(byte type, String key) {
        // Existence means getExtensionInfo finds a row, so this carries that method's cost of
        // reloading the full list.
        return this.getExtensionInfo(type, key) != null;
    }

    /**
     * For type 2, AdapterLoader.getPlugin(key) must be non-null first; then the first plugin row
     * whose loaded extension's classes[0], a PluginData, has a main URL that prefixes key is
     * returned, e.g. key "/p/a/b" matches main URL "/p/a". Types 1 and 3 compare key with runtime
     * class names: any object in classes for adapters, only classes[0] for logins. Rows whose id
     * is not in extensionMap are skipped, and no match or another type gives null.
     */
    @Override
    public Map<String, Object> getExtensionInfo(byte type, String key) {
        if (type == 2) {
            PluginData plugin = AdapterLoader.getPlugin(key);
            if (plugin == null) {
                return null;
            } else {
                List<Map<String, Object>> pluginInfo = this.getExtensionList(type);
                for (Map<String, Object> info : pluginInfo) {
                    String targetId = (String) info.get("id");
                    if (ExtensionLoader.extensionMap.containsKey(targetId)) {
                        Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
                        PluginData targetPlugin = (PluginData) targetExtension.classes[0];
                        if (key.startsWith(targetPlugin.getMainUrl())) {
                            return info;
                        }
                    }
                }
            }
        } else if (type == 1) {
            List<Map<String, Object>> adapterInfo = this.getExtensionList(type);
            for (Map<String, Object> info : adapterInfo) {
                String targetId = (String) info.get("id");
                if (ExtensionLoader.extensionMap.containsKey(targetId)) {
                    Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
                    for (int i = 0; i < targetExtension.classes.length; i++) {
                        Object targetAdapter = targetExtension.classes[i];
                        if (key.equals(targetAdapter.getClass().getName())) {
                            return info;
                        }
                    }
                }
            }
        } else if (type == 3) {
            List<Map<String, Object>> loginInfo = this.getExtensionList(type);
            for (Map<String, Object> info : loginInfo) {
                String targetId = (String) info.get("id");
                if (ExtensionLoader.extensionMap.containsKey(targetId)) {
                    Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
                    Object targetLogin = targetExtension.classes[0];
                    if (key.equals(targetLogin.getClass().getName())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<Map<String, String>> getPropertyList(String id) {
        return extDao.getProperties(id);
    }

    /**
     * Add and remove report true once the DAO call returns; no outcome is read back.
     */
    @Override
    public boolean addPropertyInfo(String id, String key, String value, boolean secret) {
        extDao.saveProperty(id, key, value, secret);
        return true;
    }

    @Override
    public boolean removePropertyInfo(String id, String key) {
        extDao.removeProperty(id, key);
        return true;
    }
}
