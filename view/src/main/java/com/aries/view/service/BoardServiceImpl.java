/*
 * Spring service for a board of articles, each with attached file records and comments, stored
 * through three JPA repositories and addressed by string keys. Most methods first resolve an
 * article by key, and that entity then serves as the location for the file and comment queries and
 * deletes. Uploaded bytes are written to a caller-supplied directory under a generated key, apart
 * from the file records that updateFiles stores. Listing and search return one page sorted newest
 * first by writeTime.
 */
package com.aries.view.service;

import com.aries.view.Logger;
import com.aries.view.jpa.entity.BoardArticle;
import com.aries.view.jpa.entity.BoardComment;
import com.aries.view.jpa.entity.BoardFile;
import com.aries.view.jpa.repository.BoardArticleRepository;
import com.aries.view.jpa.repository.BoardCommentRepository;
import com.aries.view.jpa.repository.BoardFileRepository;
import com.aries.view.util.KeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class BoardServiceImpl implements BoardService {
    private final BoardArticleRepository boardArticleRepository;
    private final BoardCommentRepository boardCommentRepository;
    private final BoardFileRepository boardFileRepository;

    @Autowired
    public BoardServiceImpl(BoardArticleRepository boardArticleRepository, BoardCommentRepository boardCommentRepository, BoardFileRepository boardFileRepository) {
        this.boardArticleRepository = boardArticleRepository;
        this.boardCommentRepository = boardCommentRepository;
        this.boardFileRepository = boardFileRepository;
    }

    @Override
    public BoardArticle read(String key) {
        return boardArticleRepository.findByKey(key);
    }

    @Override
    @Transactional
    public void save(BoardArticle newArticle, boolean isNew) {
        // A new article is saved as given; otherwise only title, description and update time are
        // copied onto the stored article, so other fields of newArticle are ignored and an unknown
        // key changes nothing.
        if (isNew) {
            boardArticleRepository.save(newArticle);
        } else {
            Optional<BoardArticle> prevContent = Optional.ofNullable(boardArticleRepository.findByKey(newArticle.getKey()));
            if (prevContent.isPresent()) {
                BoardArticle oldArticle = prevContent.get();
                oldArticle.setTitle(newArticle.getTitle());
                oldArticle.setDescription(newArticle.getDescription());
                oldArticle.setUpdateTime(System.currentTimeMillis());
                boardArticleRepository.save(oldArticle);
            }
        }
    }

    @Override
    @Transactional
    public void delete(String key) {
        // The article is fetched before its row is deleted because file and comment rows are
        // matched by the article entity, not by key; if no article has the key, that null is what
        // both location deletes receive.
        BoardArticle article = boardArticleRepository.findByKey(key);
        boardArticleRepository.deleteByKey(key);
        boardFileRepository.deleteByLocation(article);
        boardCommentRepository.deleteByLocation(article);
    }

    @Override
    public List<BoardArticle> list(int page, int size) {
        // PageRequest.of takes a zero-based page index, so page 2 with size 10 covers the 21st to
        // 30th newest articles.
        Page<BoardArticle> result = boardArticleRepository.findAll(PageRequest.of(page, size, Sort.by("writeTime").descending()));
        // Descriptions are cleared on the returned entities so list results carry no body text.
        result.getContent().forEach(article -> article.setDescription(""));
        return result.isEmpty() ? Collections.emptyList() : result.getContent();
    }

    @Override
    public List<BoardArticle> search(String keyword, int page, int size) {
        // The one keyword is passed twice, matching a title substring or an exact writer id.
        Page<BoardArticle> result = boardArticleRepository.findByTitleContainsOrWriteIdEquals(keyword, keyword, PageRequest.of(page, size, Sort.by("writeTime").descending()));
        result.getContent().forEach(article -> article.setDescription(""));
        return result.isEmpty() ? Collections.emptyList() : result.getContent();
    }

    @Override
    public long countAll() {
        return boardArticleRepository.countAllBy();
    }

    @Override
    public long searchCount(String title) {
        return boardArticleRepository.countByTitleContains(title);
    }

    @Override
    @Transactional
    public void updateFiles(String location, List<BoardFile> boardFiles) {
        // Replaces the article's whole file set: old records are removed, then the given list is
        // saved, inside one transaction so a failing saveAll rolls back the delete.
        boardFileRepository.deleteByLocation(boardArticleRepository.findByKey(location));
        boardFileRepository.saveAll(boardFiles);
    }

    @Override
    public List<BoardFile> files(String location) {
        return boardFileRepository.findByLocation(boardArticleRepository.findByKey(location));
    }

    @Override
    public String saveFile(MultipartFile file, File uploadFile) throws IOException {
        String fileKey = KeyGenerator.generatorKey();
        // The extension is the text after the last dot, e.g. "report.final.pdf" gives "pdf"; a
        // name without a dot yields the whole name.
        String[] arr = file.getOriginalFilename().split("\\.");
        String ext = arr[arr.length - 1];
        // The file is stored as key plus extension, but only the key is returned, so callers need
        // the extension too to rebuild the name for deleteFile.
        String realFileName = fileKey + "." + ext;
        String realPath = uploadFile.getAbsolutePath() + File.separator + realFileName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(realPath);
            byte[] data = file.getBytes();
            fos.write(data, 0, data.length);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return fileKey;
    }

    @Override
    public void deleteFile(String realFileName, File uploadFile) {
        String realPath = uploadFile.getAbsolutePath() + File.separator + realFileName;
        File file = new File(realPath);
        // A failed delete is only logged as a warning; no exception reaches the caller.
        if (!file.delete()) {
            Logger.warn("cannot delete uploadedFile on Talk");
        }
    }

    @Override
    public JSONObject readFile(String fileKey) throws JSONException {
        // Returns metadata from the stored record only; no file bytes are read.
        BoardFile file = boardFileRepository.findByKey(fileKey);
        JSONObject result = new JSONObject();
        result.put("originalName", file.getName());
        result.put("ext", file.getExtension());
        result.put("size", file.getSize());
        result.put("fileKey", file.getKey());
        result.put("contentType", file.getContentType());
        return result;
    }

    @Override
    public boolean isOtherWritersFile(String fileKey, String userId) {
        // True when the query finds at least one row for this file key and user.
        return boardFileRepository.countByOtherWritersFile(fileKey, userId) > 0;
    }

    @Override
    public List<BoardComment> comments(String location) {
        return boardCommentRepository.findByLocationOrderByWriteTimeDesc(boardArticleRepository.findByKey(location));
    }

    @Override
    public void saveComment(BoardComment comment) {
        // Each comment gets a fresh generated key, replacing any key the caller set.
        String commentKey = KeyGenerator.generatorKey();
        comment.setKey(commentKey);
        boardCommentRepository.save(comment);
    }

    @Override
    @Transactional
    public boolean deleteComment(String commentKey) {
        // Returns true whether or not a comment with this key existed.
        boardCommentRepository.deleteByKey(commentKey);
        return true;
    }

    @Override
    public boolean isCommentWriter(String commentKey, String userId) {
        // Requires exactly one matching row; zero or several give false.
        return boardCommentRepository.countByMyComment(commentKey, userId) == 1;
    }
}
