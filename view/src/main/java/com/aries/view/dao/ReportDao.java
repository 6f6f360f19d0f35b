/*
 * Reads, saves, lists and deletes report documents and directories by id. Documents can also be
 * listed by sid alone, or by sid with a language key and an admin flag.
 */
package com.aries.view.dao;

import com.aries.view.report.Directory;
import com.aries.view.report.Document;

import java.util.List;

public interface ReportDao {

    Document read(String id);

    void save(Document document);

    List<Document> list(String sid);

    void save(Directory directory);

    List<Directory> dirList();

    void delete(String id);

    void deleteDir(String dirId);

    Directory readDir(String dirId);

    List<Document> list(String sid, String langKey, boolean isAdmin);
}
