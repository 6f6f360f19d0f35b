/*
 * Declares the storage operations for report directories and documents: read, save, delete, list
 * by directory key with an optional filter by writer, and a paged listing returned as a map.
 */
package com.aries.view.service;

import com.aries.view.report.Directory;
import com.aries.view.report.Document;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public interface ReportService {
    Directory readDir(String key);

    Document read(String key) throws IOException;

    void save(Directory directory);

    void save(Document document) throws IOException;

    void deleteDir(String key) throws IOException;

    void delete(String key) throws IOException;

    List<Document> list(String key);

    List<Directory> dirList();

    List<Document> list(String key, String writerId, boolean isAllView);

    HashMap<String, Object> page(String key, String writerId, int page, int count, boolean isAllView);
}
