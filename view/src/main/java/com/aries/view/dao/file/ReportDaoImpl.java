/*
 * Stores report directories and report documents as serialized byte records in two domain-scoped
 * property stores, each keyed by the object's own key. Reads decode with fromBytes and saves
 * encode with toBytes. The list methods load every record in a store and filter in memory.
 */
package com.aries.view.dao.file;

import com.aries.view.dao.ReportDao;
import com.aries.view.db.DomainScopePropertyDB;
import com.aries.view.report.Directory;
import com.aries.view.report.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ReportDaoImpl implements ReportDao {

    /**
     * Names of the two stores; each method looks its store up again through
     * DomainScopePropertyDB.getInstance with scope 0.
     */
    private final String REPORT_DIR = "reportDirectory";
    private final String REPORT = "report";

    @Override
    public Directory readDir(String key) {
        Directory dir = new Directory();
        try {
            // A missing key and a record that fails to decode both yield a placeholder directory
            // with the requested key and an empty name, so callers never get null.
            byte[] buf = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR).get(key);
            if (buf == null) {
                dir.setKey(key);
                dir.setName("");
                return dir;
            }
            dir.fromBytes(buf, 0);
        } catch (Exception e) {
            dir.setKey(key);
            dir.setName("");
        }
        return dir;
    }

    @Override
    public Document read(String key) {
        Document document = new Document();
        // The raw stored bytes go straight to fromBytes, so how a missing key is handled is left
        // to Document.
        document.fromBytes(DomainScopePropertyDB.getInstance((short) 0, REPORT).get(key), 0);
        return document;
    }

    @Override
    public void save(Directory directory) {
        DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR).put(directory.getKey(), directory.toBytes());
    }

    @Override
    public void save(Document document) {
        DomainScopePropertyDB.getInstance((short) 0, REPORT).put(document.getKey(), document.toBytes());
    }

    @Override
    public List<Directory> dirList() {
        List<Directory> resultList = new ArrayList<>();
        Map<String, byte[]> resultAll = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR).getAll();
        // Order follows the iteration order of the map returned by getAll.
        for (byte[] bytes : resultAll.values()) resultList.add(new Directory().fromBytes(bytes, 0));
        return resultList;
    }

    @Override
    public List<Document> list(String directoryKey) {
        List<Document> resultList = new ArrayList<>();
        Map<String, byte[]> resultAll = DomainScopePropertyDB.getInstance((short) 0, REPORT).getAll();
        for (byte[] bytes : resultAll.values()) {
            Document document = new Document();
            document.fromBytes(bytes, 0);
            // An empty directoryKey disables the directory filter, and every document is kept.
            if (!directoryKey.equals("")) {
                if (!document.getDirectoryKey().equals(directoryKey)) continue;
            }
            resultList.add(document);
        }
        return resultList;
    }

    @Override
    public List<Document> list(String directoryKey, String groupId, boolean isAllView) {
        List<Document> resultList = new ArrayList<>();
        Map<String, byte[]> resultAll = DomainScopePropertyDB.getInstance((short) 0, REPORT).getAll();
        for (byte[] bytes : resultAll.values()) {
            Document document = new Document();
            document.fromBytes(bytes, 0);
            if (!directoryKey.equals("")) {
                if (!document.getDirectoryKey().equals(directoryKey)) continue;
            }
            // Group filter: a non-admin group sees only its own documents. "admin" sees every
            // group when isAllView is true and otherwise only documents whose group is "admin";
            // e.g. groupId "admin" with isAllView false skips a document in group "ops".
            if (!groupId.equals("admin")) {
                if (!document.getGroupId().equals(groupId)) continue;
            } else if (!isAllView)
                if (!document.getGroupId().equals(groupId)) continue;
            resultList.add(document);
        }
        return resultList;
    }

    @Override
    public void deleteDir(String key) {
        // Removes only the directory record; documents that reference its key stay in the report
        // store.
        DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR).remove(key);
    }

    @Override
    public void delete(String key) {
        DomainScopePropertyDB.getInstance((short) 0, REPORT).remove(key);
    }
}
