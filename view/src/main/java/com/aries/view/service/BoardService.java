/*
 * Declares the operations over board articles, their attached files and their comments: single
 * reads, saves and deletes, paged listing and word search with matching counts, and file storage
 * under caller-given directories.
 */
package com.aries.view.service;

import com.aries.view.jpa.entity.BoardArticle;
import com.aries.view.jpa.entity.BoardComment;
import com.aries.view.jpa.entity.BoardFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartFile;

public interface BoardService {

    BoardArticle read(String id);

    void save(BoardArticle article, boolean isNew);

    void delete(String id);


    List<BoardArticle> list(int page, int size);

    List<BoardArticle> search(String word, int page, int size);

    /**
     * Counts matches for the same word that search pages through, so callers can work out the
     * number of pages.
     */
    long searchCount(String word);

    long countAll();


    void updateFiles(String id, List<BoardFile> files);

    List<BoardFile> files(String id);


    /**
     * Stores an upload under the given directory and returns a String; IO failures reach the
     * caller.
     */
    String saveFile(MultipartFile multipartFile, File targetDir) throws IOException;

    void deleteFile(String filePath, File baseDir);

    JSONObject readFile(String filePath) throws JSONException;

    boolean isOtherWritersFile(String fileKey, String userId);


    List<BoardComment> comments(String id);

    void saveComment(BoardComment comment);

    boolean deleteComment(String id);
    boolean isCommentWriter(String commentInfoId, String email);

}
