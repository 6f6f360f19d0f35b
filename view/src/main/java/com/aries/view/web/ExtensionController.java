/*
 * Manages extensions under /extension: registered extension records, each with an id and a file
 * path, their key/value properties, and jar files uploaded into an extension directory. The
 * directory's location depends on whether ServerPathUtil reports a development environment.
 * Listing adds live state to each record: whether its file is on disk and whether
 * ExtensionLoader.extensionMap holds its id. Adding checks the file's contents through the shared
 * class loader and ResourceUtil, returning a message code on failure and "" on success. Removing
 * also unloads the jar through ExtensionLoader, and /packages reads a metadata.json catalog from
 * the same directory.
 */
package com.aries.view.web;

import com.aries.extension.util.ResourceUtil;
import com.aries.view.ExtensionLoader;
import com.aries.view.classloader.JenniferClassLoader;
import com.aries.view.service.ExtensionService;
import com.aries.view.util.ServerPathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/extension")
public class ExtensionController extends BaseController {

    private final ExtensionService extService;

    @Autowired
    public ExtensionController(ExtensionService extService) {
        this.extService = extService;
    }

    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getPluginList(@RequestParam byte type) {
        // Every record must carry "id" and "path". existFile and isActive show the state at the
        // time of the request, not stored values.
        List<Map<String, Object>> list = extService.getExtensionList(type);
        for (Map<String, Object> map : list) {
            String id = (String) map.get("id");
            String path = (String) map.get("path");
            map.put("existFile", new File(path).exists());
            map.put("isActive", ExtensionLoader.extensionMap.containsKey(id));
        }
        return list;
    }

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public
    @ResponseBody

    String addPluginInfo(@RequestParam byte type,
                         @RequestParam byte stype,
                         @RequestParam String id,
                         @RequestParam String path,
                         @RequestParam("classes[]") String[] classes) {
        // Ids must be unique across types 1, 2 and 3, not only within the requested type. A
        // duplicate returns M0466 before the file is examined.
        List<Map<String, Object>> listAll = new ArrayList<>();
        listAll.addAll(extService.getExtensionList((byte) 1));
        listAll.addAll(extService.getExtensionList((byte) 2));
        listAll.addAll(extService.getExtensionList((byte) 3));
        for (Map<String, Object> map : listAll) {
            String oldId = (String) map.get("id");
            if (oldId.equals(id)) {
                return "M0466";
            }
        }

        File target = new File(path);
        // A missing path, or a path that names a directory, returns M0467.
        if (target.exists() && target.isFile()) {
            JenniferClassLoader loader = JenniferClassLoader.getInstance();
            // The file is added to the shared class loader before the content checks run, and it
            // stays added even when a check then fails.
            loader.addFile(path);

            if (type == 1 || type == 3) {
                // every listed class must exist inside the jar
                for (String clazz : classes) {
                    // A class name maps to a resource path inside the jar, for example "com.x.Foo"
                    // becomes "com/x/Foo.class". The first class not found returns M0468.
                    String class_path = clazz.replaceAll("\\.", "\\/") + ".class";
                    byte[] data = ResourceUtil.getBytes(path, class_path.trim());

                    if (data == null) {
                        return "M0468";
                    }
                }
            } else if (type == 2 && stype == 1) {
                // Type 2 with stype 1 needs either package.json or application.properties in the
                // file, or M0469 is returned. Other type and stype combinations skip content
                // checks.
                byte[] data1 = ResourceUtil.getBytes(path, "package.json");
                byte[] data2 = ResourceUtil.getBytes(path, "application.properties");

                if (data1 == null && data2 == null) {
                    return "M0469";
                }
            }
        } else {
            return "M0467";
        }

        // The record is stored only after every check has passed.
        extService.addExtensionInfo(type, stype, id, path, classes);

        return "";
    }

    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    public
    @ResponseBody
    String removePluginInfo(@RequestParam byte type,
                            @RequestParam String id,
                            @RequestParam(required = false, defaultValue = "false") boolean withFile) {
        if (withFile) {
            List<Map<String, Object>> list = extService.getExtensionList(type);

            for (Map<String, Object> map : list) {
                String oldId = (String) map.get("id");
                if (oldId.equals(id)) {
                    String oldPath = (String) map.get("path");
                    File target = new File(oldPath);
                    if (target.exists() && target.isFile()) {
                        // deleteOnExit only schedules the file to be deleted when the JVM shuts
                        // down, so it stays on disk until then.
                        target.deleteOnExit();
                    }
                }
            }
        }

        // The record is removed and the jar unloaded whether or not withFile is set.
        extService.removeExtensionInfo(type, id, withFile);
        ExtensionLoader.removeExtensionJar(id);

        return "";
    }

    @RequestMapping(value = "/property/list", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getPropertyList(@RequestParam String id) {
        List<Map<String, Object>> newProperties = new ArrayList<>();
        List<Map<String, String>> properties = extService.getPropertyList(id);

        properties.forEach(prop -> {
            // Any value other than "true", case-insensitive, reads as not secret. Secret
            // properties are returned with an empty value, so their stored value never reaches the
            // client.
            boolean secret = Boolean.parseBoolean(prop.get("secret"));

            Map<String, Object> newProp = new HashMap<>();
            newProp.put("id", prop.get("id"));
            newProp.put("key", prop.get("key"));
            newProp.put("value", secret ? "" : prop.get("value"));
            newProp.put("secret", secret);

            newProperties.add(newProp);
        });

        return newProperties;
    }

    @RequestMapping(value = "/property/set", method = RequestMethod.POST)
    public
    @ResponseBody
    String addProperty(@RequestParam String id, @RequestParam String key,
                       @RequestParam String value, @RequestParam(required = false, defaultValue = "false") boolean secret) {
        // The value is stored as given, with the secret flag that later hides it in listings.
        extService.addPropertyInfo(id, key, value, secret);
        return "";
    }

    @RequestMapping(value = "/property/remove", method = RequestMethod.POST)
    public
    @ResponseBody
    String removeProperty(@RequestParam String id, @RequestParam String key) {
        extService.removePropertyInfo(id, key);
        return "";
    }


    @RequestMapping(value ="/upload", method = RequestMethod.POST)
    public
    @ResponseBody
    String extensionUploadServer(@RequestParam("mng_file") MultipartFile file,
                                 HttpServletRequest request, HttpServletResponse response) throws IOException {
        File extDir = new File(getExtensionPath());
        if (!extDir.exists()) {
            // mkdir creates only the last directory, so the parent must already exist for this to
            // succeed.
            extDir.mkdir();
        }

        // keep only the base name so the upload cannot escape the extension directory
        String fileName = file.getOriginalFilename();
        if (fileName != null) {
            fileName = new File(fileName).getName();
        }
        String extFilePath = extDir.getPath() + File.separator + fileName;
        // A file with the same name in the directory is overwritten. The returned path is built
        // from the extension path, so it is relative whenever that path is relative.
        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(extFilePath));
        stream.write(file.getBytes());
        stream.close();

        return extFilePath;
    }

    @RequestMapping(value ="/packages", method = RequestMethod.GET)
    public
    @ResponseBody
    List<Map<String, Object>> getPackage(@RequestParam byte type) throws JSONException, IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        File extDir = new File(getExtensionPath());
        File extJson = new File(getExtensionPath() + File.separator + "metadata.json");

        JSONArray jsonList = new JSONArray();
        // A missing metadata.json, or a type other than 1 or 2, yields an empty list.
        if (extJson.exists()) {
            String jsonStr;
            try (FileInputStream stream = new FileInputStream(extJson)) {
                jsonStr = IOUtils.toString(stream, "UTF-8");
            }
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (type == 1) {
                jsonList = jsonObj.getJSONArray("adapter");
            } else if (type == 2) {
                jsonList = jsonObj.getJSONArray("plugin");
            }
        }
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject json = jsonList.getJSONObject(i);

            Map<String, Object> row = new HashMap<>();
            row.put("title", json.getString("title"));
            // Each catalog path is resolved inside the extension directory. Every entry must hold
            // all six keys, because getString and getInt throw JSONException when a key is
            // missing.
            row.put("path", extDir.getPath() + File.separator + json.getString("path"));
            row.put("id", json.getString("id"));
            row.put("class", json.getString("class"));
            row.put("type", json.getInt("type"));
            row.put("github", json.getString("github"));
            result.add(row);
        }
        return result;
    }

    private static String getExtensionPath() {
        // Both paths are relative, so they resolve against the process's working directory.
        if (ServerPathUtil.checkDevEnv()) {
            return "../view-server/src/ext";
        }
        return "../ext";
    }

}
