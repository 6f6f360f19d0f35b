/*
 * Spring MVC controller for everything under /report: template and document pages, document and
 * directory storage, a board of articles with attached files and comments, and group and e-mail
 * lookups. Most handlers read the logged-in LoginUser from the session attribute "ariesuser" and
 * then delegate to the injected services. Page handlers check menu permission first and, when
 * configured, require POST before loading an editable object into the model. Document operations
 * pass each stored document's group through canAccessGroup, and board edits and deletes compare
 * writer ids with the current user. Chart style JSON is shared through TemplateUtil:
 * saveTemplateTheme writes the custom styles and createTemplateChartStyles prefers them over the
 * defaults.
 */
package com.aries.view.web;

import com.aries.view.Logger;
import com.aries.view.config.ConfigValue;
import com.aries.view.dao.json.Model;
import com.aries.view.domain.Group;
import com.aries.view.domain.LoginUser;
import com.aries.view.domain.Menu;
import com.aries.view.domain.User;
import com.aries.view.jpa.entity.BoardArticle;
import com.aries.view.jpa.entity.BoardComment;
import com.aries.view.jpa.entity.BoardFile;
import com.aries.view.report.Directory;
import com.aries.view.report.Document;
import com.aries.view.service.BoardService;
import com.aries.view.service.GroupService;
import com.aries.view.service.MenuService;
import com.aries.view.service.ReportService;
import com.aries.view.service.TemplateService;
import com.aries.view.service.UserService;
import com.aries.view.util.KeyGenerator;
import com.aries.view.util.RequestUtils;
import com.aries.view.util.ServerPathUtil;
import com.aries.view.util.TemplateUtil;
import com.nhncorp.lucy.security.xss.XssPreventer;
import com.nhncorp.lucy.security.xss.XssSaxFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;

/**
 * Handlers cast the "ariesuser" session attribute to LoginUser and dereference it with no null
 * check, so each request must come from a session that holds a logged-in user.
 */
@Controller
@RequestMapping(value = "/report")
public class ReportController extends BaseController {

	private final ReportService reportService;
	private final TemplateService templateService;
	private final BoardService boardService;
	private final GroupService groupService;
	private final UserService userService;
	private final MenuService menuService;

	/**
	 * Constructor injection; all six services are final and are set only here.
	 */
	@Autowired
	public ReportController(final ReportService reportService, final TemplateService templateService,
			final BoardService boardService, final GroupService groupService, final UserService userService,
			final MenuService menuService) {
		this.reportService = reportService;
		this.templateService = templateService;
		this.boardService = boardService;
		this.groupService = groupService;
		this.userService = userService;
		this.menuService = menuService;
	}

	/**
	 * Looks up the session user and checks the current request URI against the report menu
	 * permissions. On denial it writes a 401 to the response and returns false, so callers stop
	 * and return null instead of a view name.
	 */
	private boolean isPermission(final HttpServletRequest request, final HttpServletResponse response) {
		LoginUser user = (LoginUser) request.getSession().getAttribute("ariesuser");
		if (!isPermission(user, request.getRequestURI())) {
			sendErrorResponse(response, HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		return true;
	}

	/**
	 * Delegates to MenuService with the report menu type and the value from the user's group
	 * report setting. The user and its group must be non-null.
	 */
	private boolean isPermission(final LoginUser user, final String uri) {
		return menuService.isPermission(Menu.TYPE_REPORT, uri, user.getGroup().getReport());
	}

	/**
	 * Rejects non-POST requests only when the report_talk_edit_only_allow_post config flag is on:
	 * a GET with the flag on gets a 405 and false, and a GET with the flag off passes. POST always
	 * passes.
	 */
	private boolean allowPost(final HttpServletRequest request, final HttpServletResponse response) {
		boolean onlyAllowPost = ConfigValue.report_talk_edit_only_allow_post;
		if(!request.getMethod().equalsIgnoreCase("POST") && onlyAllowPost) {
			sendErrorResponse(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return false;
		}
		return true;
	}
	
	/**
	 * Computes a CSS class for each of the three report menu entries. It is "click" when the
	 * request URI starts with that section's prefix, "" when the user may open it, and "none"
	 * otherwise. For example, on /report/document/list the document entry is "click", while the
	 * template entry is "" or "none" depending on the group's permission.
	 */
	private void setReportMenuClass(ModelMap model, HttpServletRequest request) {
		LoginUser user = (LoginUser) request.getSession().getAttribute("ariesuser");
		String templateMenuClass = request.getRequestURI().startsWith("/report/template") ? "click" : (isPermission(user,"/report/template") ? "":"none");
		String documentMenuClass = request.getRequestURI().startsWith("/report/document") ? "click" : (isPermission(user,"/report/document") ? "":"none");
		String boardMenuClass = request.getRequestURI().startsWith("/report/board") ? "click" : (isPermission(user,"/report/board") ? "":"none");
		model.addAttribute("templateMenuClass", templateMenuClass);
		model.addAttribute("documentMenuClass", documentMenuClass);
		model.addAttribute("boardMenuClass", boardMenuClass);
	}

	/**
	 * Adds chart styles and menu classes before rendering; this page does no permission check
	 * itself.
	 */
	@RequestMapping(value = "/template/list")
	public String templateList(final ModelMap model, final HttpServletRequest request) throws IOException {
		createTemplateChartStyles(model);
		setReportMenuClass(model, request);
		return "report/template/list";
	}

	@RequestMapping(value = "/document/list")
	public String documentList(final ModelMap model, final HttpServletRequest request) {
		setReportMenuClass(model, request);
		return "report/document/list";
	}

	/**
	 * Permission is checked first. A non-empty key additionally goes through the POST rule, while
	 * an empty key opens the board on the newest article if one exists.
	 */
	@RequestMapping(value = "/board")
	public String board(@RequestParam(required = false, defaultValue = "") final String key, final ModelMap model,
			final HttpServletRequest request, final HttpServletResponse response) {
		if (!isPermission(request, response)) {
			return null;
		}
		if (!key.equals("") && !allowPost(request, response)) {
			return null;
		}
		// Page 0 with a size of 1 yields at most the first article; with no articles the key stays
		// "".
		List<BoardArticle> articles = boardService.list(0, 1);
		model.addAttribute("key", key.equals("") && articles.size() == 1 ? articles.get(0).getKey() : key);
		setReportMenuClass(model, request);
		return "report/board";
	}

	/**
	 * The conditions short-circuit in order: permission, then a non-empty key, then the POST rule.
	 * If any one fails, no document is loaded, but the edit view is still returned with chart
	 * styles. When permission or the POST rule failed, the helper has already written an error
	 * status.
	 */
	@RequestMapping("/document/edit")
	public String documentEdit(@RequestParam final String key, final ModelMap model, final HttpServletRequest request, final HttpServletResponse response)
			throws IOException {
		if (isPermission(request, response) && key != null && !key.equals("") && allowPost(request, response)) {
			createDocumentObject(key, model, request, response);
		}
		createTemplateChartStyles(model);
		return "report/document/edit";
	}

	/**
	 * Reads the stored document, fills in its directory name, and compares the user's group with
	 * the document's group case-insensitively. A group id of "admin" matches every document, and
	 * any other mismatch sends a 403.
	 */
	private void createDocumentObject(final String key, final ModelMap model, final HttpServletRequest request, final HttpServletResponse response) {
		Document document = new Document();
		try {
			document = reportService.read(key);
			document.setDirectoryName(getDirectoryName(document.getDirectoryKey()));
			LoginUser user = (LoginUser) request.getSession().getAttribute("ariesuser");
			if(!user.getGroup().getId().equalsIgnoreCase("admin") && !user.getGroup().getId().equalsIgnoreCase(document.getGroupId())) {
				sendErrorResponse(response, HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (IOException ex) {
			Logger.error("Report file is not exists : " + key + ".html");
			document.setIsNotLoaded(true);
			document.setKey("");
		}
		// Every "<textarea" and "</textarea" in the stored markup becomes a code tag before the
		// markup reaches the edit page. Null data is replaced with "".
		String markup = document.getData();
		if(markup != null) {
			markup = markup.replaceAll("<textarea", "<code");
			markup = markup.replaceAll("</textarea", "</code");
			document.setData(markup);
		} else	document.setData("");
		model.addAttribute("document", document);
	}

	/**
	 * Builds the placeholder map that viewReportFile puts in the model when no key is given.
	 */
	private HashMap<String, String> createDocument(final String directoryKey, final String directoryName) {
		HashMap<String, String> map = new HashMap<>();
		map.put("directoryKey", directoryKey);
		map.put("directoryName", directoryName);
		return map;
	}

	/**
	 * Uses the same guard order as documentEdit: permission, non-empty key, POST rule.
	 */
	@RequestMapping("/template/edit")
	public String templateEdit(@RequestParam final String key, final ModelMap model, final HttpServletRequest request, final HttpServletResponse response) throws JSONException, IOException {
		if (isPermission(request, response) && key != null && !key.equals("") && allowPost(request, response)) {
			createTemplateObject(key, model, request, response);
		}
		createTemplateChartStyles(model);
		return "report/template/edit";
	}
	
	/**
	 * Stores the three posted JSON strings as custom.line, custom.bar and custom.pie, which
	 * createTemplateChartStyles reads from then on. It returns true without checking whether the
	 * saves succeeded.
	 */
	@RequestMapping(value = "/template/theme/save", method = RequestMethod.POST)
	@ResponseBody
	public boolean saveTemplateTheme(@RequestParam final String line, @RequestParam final String bar, @RequestParam final String pie) {
		TemplateUtil.saveJSON("custom.line", line);
		TemplateUtil.saveJSON("custom.bar", bar);
		TemplateUtil.saveJSON("custom.pie", pie);
		return true;
	}

	/**
	 * For each chart type, reads the custom JSON when it exists and the default JSON otherwise.
	 * The model gets a "style" map keyed line, bar and pie.
	 */
	private void createTemplateChartStyles(final ModelMap model) throws IOException {
		String lineJson = TemplateUtil.readJSON(TemplateUtil.existJSON("custom.line") ? "custom.line" : "default.line");
		String barJson = TemplateUtil.readJSON(TemplateUtil.existJSON("custom.bar") ? "custom.bar" : "default.bar");
		String pieJson = TemplateUtil.readJSON(TemplateUtil.existJSON("custom.pie") ? "custom.pie" : "default.pie");
		Map<String, String> style = new HashMap<>();
		style.put("line", lineJson);
		style.put("bar", barJson);
		style.put("pie", pieJson);
		model.addAttribute("style", style);
	}

	/**
	 * Loads the template, removes the "search" entry from every chart object, and applies the
	 * group check. It then moves the "data" markup out of the model into a separate "markup"
	 * attribute, with "" when data is absent.
	 */
	private void createTemplateObject(final String key, final ModelMap model, final HttpServletRequest request, final HttpServletResponse response) throws JSONException {
		LoginUser user = (LoginUser) request.getSession().getAttribute("ariesuser");
		Model templateModel = templateService.read(key);
		JSONObject charts = templateModel.object("charts");
		if(charts != null) {
			JSONArray names = charts.names();
			// org.json returns null from names() for an object with no keys, so an empty charts
			// object is skipped.
			if(names != null) {
				int len = names.length();
				for(int i = 0; i < len; i++) {
					String name = names.getString(i);
					JSONObject chart = charts.getJSONObject(name);
					chart.remove("search");
				}				
			}
		}
		String templateGroupId = (String) templateModel.get("groupId");
		// Unlike documents, a template with no groupId skips the group check entirely.
		if(templateGroupId != null && !user.getGroup().getId().equalsIgnoreCase("admin") && !user.getGroup().getId().equalsIgnoreCase(templateGroupId)) {
			sendErrorResponse(response, HttpServletResponse.SC_FORBIDDEN);
		}
		String markup = templateModel.s("data", "");
		templateModel.remove("data");
		model.addAttribute("document", templateModel);
		model.addAttribute("markup", markup);
	}

	/**
	 * A null, empty or "*" directory key yields "" without a service lookup. Any other key returns
	 * the name of the directory that reportService reads.
	 */
	private String getDirectoryName(final String directoryKey) {
		if (directoryKey == null) {
			return "";
		} else if (directoryKey.equals("")) {
			return "";
		} else if(directoryKey.equals("*")) {
			return "";
		}
		return reportService.readDir(directoryKey).getName();
	}

	/**
	 * Returns the template build configuration serialized as a JSON string.
	 */
	@RequestMapping(value = "/template/buildconfig", method = RequestMethod.GET)
	@ResponseBody
	public String templateBuildConfig() {
		return templateService.readConfig().toJSONObject().toString();
	}

	/**
	 * A document outside the user's accessible groups produces an IOException instead of a body,
	 * so the client gets an error rather than the document map.
	 */
	@RequestMapping(value = "/document/read", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> read(@RequestParam final String key) throws IOException {
		Document document = reportService.read(key);
		if (!canAccessGroup(document.getGroupId())) {
			throw new IOException("Report file is not accessible : " + key);
		}
		return document.toMap();
	}

	/**
	 * Ownership fields are always taken from the session user, not from the posted form. An empty
	 * title is stored as "Empty", and any other title is HTML-escaped first.
	 */
	@RequestMapping(value = "/document/save", method = RequestMethod.POST)
	public String save(@ModelAttribute final Document document, final WebRequest request) throws IOException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		document.setWriterId(user.getId());
		document.setUpdateId(user.getId());
		document.setGroupId(user.getGroup().getId());
		document.setTime(System.currentTimeMillis());
		document.setTitle(document.getTitle().equals("") ? "Empty" : XssPreventer.escape((document.getTitle())));
		reportService.save(document);
		return "report/template/list";
	}

	/**
	 * Each source key is read in turn, and documents the user cannot access are skipped silently.
	 * Each copy gets " (copy)" appended to its title, the current user as writer and group, the
	 * current time and a null key before it is saved. The update id is left as it was read from
	 * the source.
	 */
	@RequestMapping(value = "/document/copy", method = RequestMethod.POST)
	public String copy(@RequestParam final String[] keys, final WebRequest request) throws IOException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		for (String key : keys) {
			Document document = reportService.read(key);
			if (!canAccessGroup(document.getGroupId())) {
				continue;
			}
			document.setTitle(document.getTitle() + "(copy)");
			document.setWriterId(user.getId());
			document.setGroupId(user.getGroup().getId());
			document.setTime(System.currentTimeMillis());
			document.setKey(null);
			reportService.save(document);
		}
		return "report/template/list";
	}

	/**
	 * Only documents in an accessible group get the new directory key; the others are left
	 * unchanged without any error.
	 */
	@RequestMapping(value = "/document/move", method = RequestMethod.POST)
	public String move(@RequestParam final String directoryKey, @RequestParam final String[] keys, final WebRequest request) throws IOException {
		for (String key : keys) {
			Document document = reportService.read(key);
			if (!canAccessGroup(document.getGroupId())) {
				continue;
			}
			document.setDirectoryKey(directoryKey);
			reportService.save(document);
		}
		return "report/template/list";
	}

	/**
	 * Each key is read before it is deleted, to check its group. If a read throws, the exception
	 * ends the loop, so later keys are not processed while earlier deletions remain.
	 */
	@RequestMapping(value = "/document/delete", method = RequestMethod.POST)
	public String delete(@RequestParam final String[] keys) throws IOException {
		for (String key : keys) {
			if (canAccessGroup(reportService.read(key).getGroupId())) {
				reportService.delete(key);
			}
		}
		return "report/template/list";
	}

	/**
	 * Passes the session user's group id to the paging query. The defaults are page 0, 10 rows and
	 * isAllView false.
	 */
	@RequestMapping(value = "/document/page", method = RequestMethod.GET)
	@ResponseBody
	public HashMap<String, Object> pageList(@RequestParam final String directoryKey, @RequestParam(defaultValue = "0") final int page,
			@RequestParam(defaultValue = "10") final int count, @RequestParam(defaultValue = "false") final boolean isAllView, final WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		return reportService.page(directoryKey, user.getGroup().getId(), page, count, isAllView);
	}

	@RequestMapping(value = "/directory/list", method = RequestMethod.GET)
	@ResponseBody
	public List<Directory> dirList() {
		return reportService.dirList();
	}

	@RequestMapping(value = "/directory/read", method = RequestMethod.GET)
	@ResponseBody
	public Directory dirRead(@RequestParam final String key) {
		return reportService.readDir(key);
	}

	/**
	 * The directory name is HTML-escaped before saving; the method returns true unconditionally.
	 */
	@RequestMapping(value = "/directory/save", method = RequestMethod.POST)
	@ResponseBody
	public boolean save(@ModelAttribute final Directory directory) {
		directory.setName(XssPreventer.escape(directory.getName()));
		reportService.save(directory);
		return true;
	}

	/**
	 * Deletes by key only; no group or ownership check happens here.
	 */
	@RequestMapping(value = "/directory/delete", method = RequestMethod.POST)
	@ResponseBody
	public boolean delete(@ModelAttribute final Directory directory) throws IOException {
		reportService.deleteDir(directory.getKey());
		return true;
	}

	/**
	 * Returns the newest article, or null (an empty body) when the board has no articles.
	 */
	@RequestMapping(value = "/board/first", method = RequestMethod.GET)
	@ResponseBody
	public BoardArticle boardFirstArticle() {
		List<BoardArticle> list = boardService.list(0, 1);
		return list.size() == 1 ? list.get(0) : null;
	}

	/**
	 * Lists 20 articles per page with the total count. A key of "paging" only pages the list, and
	 * any other key also adds that article, its comments and its files. For example,
	 * /report/board/2/paging returns only page 2 and the count.
	 */
	@RequestMapping(value = "/board/{page}/{key}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> boardListAndArticle(@PathVariable("page") final int page, @PathVariable("key") final String key) {
		Map<String, Object> result = new HashMap<>();
		result.put("page", page);
		result.put("totalCount", boardService.countAll());
		result.put("list", boardService.list(page, 20));
		if (!key.equals("paging")) {
			updateArticle(result, key);
		}
		return result;
	}

	/**
	 * Same shape as boardListAndArticle, but both the count and the page come from the search
	 * text.
	 */
	@RequestMapping(value = "/board/search/{page}/{key}", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> searchBoardList(@PathVariable("page") final int page, @PathVariable("key") final String key, @RequestParam final String search) {
		Map<String, Object> result = new HashMap<>();
		result.put("page", page);
		result.put("totalCount", boardService.searchCount(search));
		result.put("list", boardService.search(search, page, 20));
		if (!key.equals("paging")) {
			updateArticle(result, key);
		}
		return result;
	}

	/**
	 * Puts the article for key into result, together with its comments and the file list that
	 * boardService returns for it.
	 */
	private void updateArticle(final Map<String, Object> result, final String key) {
		List<BoardFile> files = boardService.files(key);
		List<Map<String, Object>> newFiles = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			BoardFile origin = files.get(i);
			Map<String, Object> file = new HashMap<>();
			file.put("originalName", origin.getName());
			file.put("fileKey", origin.getKey());
			file.put("ext", origin.getExtension());
			file.put("size", origin.getSize());
			file.put("contentType", origin.getContentType());
			newFiles.add(file);
		}
		result.put("article", boardService.read(key));
		result.put("comments", boardService.comments(key));
		result.put("files", files);
	}

	/**
	 * An empty key means a new article. For an existing key, an article stored with a different
	 * writer makes the method return an empty map without saving, while a key with no stored
	 * article is saved as given. The title is escaped, and the description goes through the SAX
	 * filter configured by lucy-xss-report.xml.
	 */
	@RequestMapping(value = "/board/save", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveBoardArticle(@RequestParam(required = false, defaultValue = "") final String key, @RequestParam final String title,
			@RequestParam final String description, @RequestParam final String files, final WebRequest request) throws JSONException {
		Map<String, Object> result = new HashMap<>();
		XssSaxFilter filter = XssSaxFilter.getInstance("lucy-xss-report.xml");
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		// The files JSON is parsed before the ownership check, so malformed JSON throws
		// JSONException even for requests that would be refused.
		JSONArray jsonFiles = new JSONArray(files);
		boolean isNew = key.equals("");
		if (!isNew) {
			BoardArticle origin = boardService.read(key);
			if (origin != null && !user.getId().equals(origin.getWriteId())) {
				return result;
			}
		}
		String filteredDescription = filter.doFilter(description);
		BoardArticle article = new BoardArticle();
		article.setKey(isNew ? KeyGenerator.generatorKey() : key);
		// Only new articles get a write time; updates pass null here.
		article.setWriteTime(isNew ? System.currentTimeMillis() : null);
		article.setWriteId(user.getId());
		article.setGroupId(user.getGroup().getId());
		article.setTitle(XssPreventer.escape(title));
		// The filtered description is capped at 4000 characters: a 4500-character result keeps its
		// first 4000.
		article.setDescription(filteredDescription.length() > 4000 ? filteredDescription.substring(0, 4000) : filteredDescription);
		List<BoardFile> newFiles = new ArrayList<>();
		for (int i = 0; i < jsonFiles.length(); i++) {
			JSONObject jsonFile = jsonFiles.getJSONObject(i);
			// Each file entry needs originalName, fileKey, ext, size and contentType. getString
			// throws when one is missing, and size must be a numeric string, such as the one
			// uploadServer returns, or parseInt throws.
			newFiles.add(new BoardFile(article, jsonFile.getString("originalName"), jsonFile.getString("fileKey"), jsonFile.getString("ext"), Integer
					.parseInt(jsonFile.getString("size")), jsonFile.getString("contentType")));
		}
		// The article is saved before its file list is replaced, so the files are attached under
		// the article's final key.
		boardService.save(article, isNew);
		boardService.updateFiles(article.getKey(), newFiles);

		result.put("article", boardService.read(article.getKey()));
		// A new article cannot have comments yet, so no comment lookup is made for it.
		result.put("comments", isNew ? Collections.EMPTY_LIST : boardService.comments(key));
		result.put("files", newFiles);
		return result;
	}

	/**
	 * Deletes only when the stored writer id equals the session user's id, and otherwise returns
	 * false. The article for the key must exist, because its writer id is read without a null
	 * check.
	 */
	@RequestMapping(value = "/board/delete", method = RequestMethod.POST)
	@ResponseBody
	public boolean deleteBoardArticle(@RequestParam final String key, final WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		BoardArticle data = boardService.read(key);
		if (data.getWriteId().equals(user.getId())) {
			boardService.delete(key);
			return true;
		} 
		return false;
	}

	/**
	 * Base directory for board uploads: a path under the application root in the dev environment,
	 * and the configured report_path otherwise.
	 */
	private String getServerPath() {
		if (ServerPathUtil.checkDevEnv()) {
			return ServerPathUtil.getRootAbsPath("upload");
		}
		return ConfigValue.report_path;
	}

	/**
	 * Combined with getServerPath, uploads go to <root upload>/board in dev and to
	 * <report_path>/upload/board elsewhere.
	 */
	private String getUploadPath() {
		if (ServerPathUtil.checkDevEnv()) {
			return "board";
		}
		return "upload" + File.separator + "board";
	}

	/**
	 * Both the file type and the name must pass checkValidUploadFiles; otherwise the method
	 * returns null. The returned map carries the metadata that saveBoardArticle later parses back
	 * from its files JSON.
	 */
	@RequestMapping(value = "/board/upload", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> uploadServer(@RequestParam("file") final MultipartFile file) throws IOException {
		if (checkValidUploadFiles(file.getContentType(), file.getOriginalFilename())) {
			Map<String, String> data = new HashMap<>();
			data.put("contentType", file.getContentType());
			data.put("originalName", file.getOriginalFilename());
			data.put("size", "" + file.getSize());
			// The extension is the text after the last dot: "a.tar.zip" gives "zip", and a name
			// with no dot, such as "readme", gives "".
			String[] arr = file.getOriginalFilename().split("\\.");
			String ext = "";
			if (arr.length > 1) {
				ext = arr[arr.length - 1];
			}
			data.put("ext", ext);
			File uploadFile = new File(getServerPath() + File.separator + getUploadPath());
			// Creates the upload directory tree on first use.
			if (!uploadFile.exists()) {
				uploadFile.mkdirs();
			}
			data.put("fileKey", boardService.saveFile(file, uploadFile));
			return data;
		}
		return null;
	}

	/**
	 * Takes a comma-separated list of file keys. Each entry is reduced to its last path element,
	 * and the part before its first dot is used as the ownership key, so "abc.png" is checked as
	 * "abc". Files another writer owns are skipped, and "true" is returned either way.
	 */
	@RequestMapping(value = "/board/delete_file", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> deleteFileForBoard(@RequestParam final String file_list, final WebRequest request) {
		LoginUser user = RequestUtils.getUser(request);
		Map<String, String> list = new HashMap<>();
		File uploadFile = new File(getServerPath() + File.separator + getUploadPath());
		String[] fileList = file_list.split(",");
		for (String fileKey : fileList) {
			String fileName = new File(fileKey).getName();
			if (!boardService.isOtherWritersFile(fileName.split("\\.", 2)[0], user.getId())) {
				boardService.deleteFile(fileName, uploadFile);
			}
		}
		list.put("result", "true");
		return list;
	}

	/**
	 * Resolves the stored metadata to <upload dir>/<fileKey>.<ext> and answers 404 if no such file
	 * exists. Image content types are served inline and all others as attachments, with the
	 * content length taken from the stored size.
	 */
	@RequestMapping(value = "/board/file/link", method = RequestMethod.GET)
	public void fileLink(@RequestParam final String fileKey, final HttpServletResponse response) throws IOException, JSONException {
		JSONObject file = boardService.readFile(fileKey);
		File uploadFile = new File(getServerPath() + File.separator + getUploadPath());
		String realPath = uploadFile.getAbsolutePath() + File.separator + file.optString("fileKey") + "." + file.optString("ext");
		String contentType = file.optString("contentType");
		String fileName = file.optString("originalName");
		File realFile = new File(realPath);
		if (!realFile.exists()) {
			sendErrorResponse(response, HttpServletResponse.SC_NOT_FOUND);
		} else {
			response.setContentType(contentType);
			response.setContentLength((int) file.optLong("size"));
			if (contentType.contains("image/")) {
				response.setHeader("Content-Disposition", "inline; filename=" + fileName);
			} else {
				response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
			}
			InputStream inputStream = new BufferedInputStream(new FileInputStream(realFile));
			// Spring's FileCopyUtils.copy closes both the input and the output stream when it
			// finishes.
			FileCopyUtils.copy(inputStream, response.getOutputStream());
		}
	}

	/**
	 * The comment is attached to the article whose key is location, with its content HTML-escaped,
	 * the current user as writer and the current time. The response is the refreshed comment list
	 * for that article.
	 */
	@RequestMapping(value = "/comment/save", method = RequestMethod.POST)
	@ResponseBody
	public List<BoardComment> saveComment(@RequestParam final String location, @RequestParam final String content, final WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		boardService.saveComment(new BoardComment(boardService.read(location), null, XssPreventer.escape(content), user.getId(), System.currentTimeMillis()));
		return boardService.comments(location);
	}

	/**
	 * Deletes only when the session user wrote the comment; the article's comment list is returned
	 * in both cases.
	 */
	@RequestMapping(value = "/comment/delete", method = RequestMethod.POST)
	@ResponseBody
	public List<BoardComment> deleteComment(@RequestParam final String location, @RequestParam final String key, final WebRequest request) {
		LoginUser user = RequestUtils.getUser(request);
		if (boardService.isCommentWriter(key, user.getId())) {
			boardService.deleteComment(key);
		}
		return boardService.comments(location);
	}

	/**
	 * An inaccessible document is replaced with an empty, not-loaded document instead of an error,
	 * so the view cannot tell a missing document from a forbidden one. An empty key renders the
	 * view with a placeholder holding an empty directory key and name.
	 */
	@RequestMapping(value = "/view/{key}", method = RequestMethod.GET)
	public String viewReportFile(@PathVariable("key") final String key, final ModelMap model) throws IOException {
		if (key != null && !key.equals("")) {
			Document document = new Document();
			try {
				document = reportService.read(key);
				if (!canAccessGroup(document.getGroupId())) {
					document = new Document();
					document.setIsNotLoaded(true);
					document.setKey("");
				} else {
					document.setDirectoryName(getDirectoryName(document.getDirectoryKey()));
				}
			} catch (IOException ex) {
				Logger.error("Report file is not exists : " + key + ".html");
				document.setIsNotLoaded(true);
				document.setKey("");
			}
			model.addAttribute("document", document);
		} else {
			model.addAttribute("document", createDocument("", ""));
		}
		createTemplateChartStyles(model);
		return "report/view";
	}
	
	/**
	 * The "admin" group receives every group as key/value pairs, and any other user receives only
	 * their own group.
	 */
	@RequestMapping(value = "/groupList", method = RequestMethod.GET)
	@ResponseBody
	public List<HashMap<String, String>> getGroupList(WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		List<HashMap<String, String>> list = new ArrayList<>();
		
		if("admin".equals(user.getGroup().getId())) {		// 관리자
			List<Group> tlist = groupService.list();
			for(Group g : tlist){
				HashMap<String, String> map = new HashMap<>();
				map.put("key", g.getId());
				map.put("value", g.getName());
				list.add(map);
			}
		}else{	// 일반 사용자
			HashMap<String, String> map = new HashMap<>();
			map.put("key", user.getGroup().getId());
			map.put("value", user.getGroup().getName());
			list.add(map);
        }
		return list;
	}

	/**
	 * Returns an empty list for an empty groupId, and for a non-admin asking about a group other
	 * than their own. Otherwise it collects the e-mail of every user whose group id matches, in
	 * the order userService lists them.
	 */
	@RequestMapping(value = "/userEmailList", method = RequestMethod.GET)
	@ResponseBody
	public List<String> getUserEmailList(@RequestParam String groupId, WebRequest request) {
		List<String> emailList = new ArrayList<>();
		
		if(groupId == null || "".equals(groupId))
			return emailList;
		
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("ariesuser");
		if(!"admin".equals(loginUser.getGroup().getId()) && !groupId.equals(loginUser.getGroup().getId()))
			return emailList;
		
		List<User> userList = userService.list();
		for(User user : userList) {
			if(groupId.equals(user.getGroupId())) {
				String email = user.getEmail();
				emailList.add(email);
			}
		}
		
		return emailList;
	}

	/**
	 * The extension (the text after the last dot, lower-cased; the whole name if there is no dot)
	 * and the content type must each appear in their allowed lists. For example, "report.CSV" with
	 * text/csv passes, "run.exe" fails on its extension, and "data.zip" with
	 * application/x-zip-compressed fails on its type.
	 */
	private boolean checkValidUploadFiles(final String contentType, final String fileName) {
		if (contentType == null || fileName == null
				|| !fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().matches("csv|txt|log|doc|bmp|gif|jpe?g|png|xml|zip")) {
			return false;
		}
		return contentType.equals("text/csv")
				|| contentType.equals("text/plain")
				|| contentType.equals("application/msword")
				|| contentType.equals("image/bmp")
				|| contentType.equals("image/gif")
				|| contentType.equals("image/jpeg")
				|| contentType.equals("image/png")
				|| contentType.equals("application/xml")
				|| contentType.equals("text/xml")
				|| contentType.equals("application/zip");
	}
}
