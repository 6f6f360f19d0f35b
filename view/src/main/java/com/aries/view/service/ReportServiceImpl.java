/*
 * Keeps report metadata in ReportDao and each document's data in a separate store reached through
 * ReportUtil, with both addressed by the document key. Reads join the two sources. Saves write the
 * data before the metadata, and deletes remove the data before the metadata. Deleting a directory
 * first deletes every document that reportDao lists under its key.
 */
package com.aries.view.service;

import aries.enums.DateTimeFormatList;
import aries.util.DateConvertor;

import com.aries.view.dao.ReportDao;
import com.aries.view.report.Directory;
import com.aries.view.report.Document;
import com.aries.view.util.KeyGenerator;
import com.aries.view.util.ReportUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

	private final ReportDao reportDao;

	@Autowired
	public ReportServiceImpl(ReportDao reportDao) {
		this.reportDao = reportDao;
	}

	@Override
	public Directory readDir(String key) {
		return reportDao.readDir(key);
	}

	@Override
	public Document read(String key) throws IOException {
		Document document = reportDao.read(key);
		document.setData(ReportUtil.read(key));
		return document;
	}

	@Override
	public void save(Document document) throws IOException {
		if (document.getKey() == null || document.getKey().equals("")) {
			document.setKey(getReportFileName(document.getTitle(), document.getWriterId()));
		} else {
			// A non-empty key means an update, so the stored writer id is copied over the incoming
			// one and the document keeps its original writer. read also loads the data, which this
			// step does not use.
			Document prevDoc = read(document.getKey());
			document.setWriterId(prevDoc.getWriterId());
		}
		ReportUtil.save(document.getKey(), document.getData());
		reportDao.save(document);
	}

	@Override
	public void save(Directory directory) {
		if ((directory.getKey() == null) || directory.getKey().equals(""))
			directory.setKey(KeyGenerator.generatorKey());
		reportDao.save(directory);
	}

	@Override
	public void delete(String key) throws IOException {
		ReportUtil.delete(key);
		reportDao.delete(key);
	}

	@Override
	public List<Document> list(String key) {
		return reportDao.list(key);
	}

	@Override
	public List<Directory> dirList() {
		return reportDao.dirList();
	}

	@Override
	public void deleteDir(String key) throws IOException {
		List<Document> documentList = reportDao.list(key);
		for (Document document : documentList) {
			delete(document.getKey());
		}
		reportDao.deleteDir(key);
	}

	@Override
	public List<Document> list(String key, String writerId, boolean isAllView) {
		return reportDao.list(key, writerId, isAllView);
	}

	@Override
	public HashMap<String, Object> page(String key, String writerId, int page, int count, boolean isAllView) {
		List<Document> documentList = reportDao.list(key, writerId, isAllView);
		// Sorts newest first by time. The comparator never returns 0, so two documents with equal
		// times are ordered by whichever one is passed first.
		documentList.sort((o1, o2) -> {
			if (o1.getTime() >= o2.getTime())
				return -1;
			else
				return 1;
		});

		HashMap<String, Object> map = new HashMap<>();
		map.put("totalCount", documentList.size());
		map.put("page", page);
		map.put("pageBlock", count);
		// The page count rounds up, so 23 documents with a count of 10 gives 3. The "list" entry
		// holds the whole sorted list, not only the requested page.
		map.put("pageCount", (int) Math.ceil((double) documentList.size() / count));
		map.put("list", documentList);
		return map;
	}

	/**
	 * Builds a new key from the title: spaces and dots become underscores, and slashes and
	 * backslashes are removed. Then come "@", the writer id and a KeyGenerator key made from a
	 * DateConvertor string in the HHMMSSSSS format. For example, the title "Q1 report.v2" gives
	 * "Q1_report_v2@" followed by the writer id and the generated part.
	 */
	private String getReportFileName(String title, String writerId) {
		String result = title.replaceAll(" ", "_");
		result = result.replaceAll("\\.", "_");
		result = result.replaceAll("/", "");
		result = result.replaceAll("\\\\", "");
		result = result + "@" + writerId + KeyGenerator.generatorKey(DateConvertor.getDateFormat(DateTimeFormatList.HHMMSSSSS));
		return result;
	}

}
