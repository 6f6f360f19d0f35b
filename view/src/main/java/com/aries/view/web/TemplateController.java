/*
 * Spring MVC controller under /template that maps report-template requests onto TemplateService:
 * viewing, saving, copying, deleting, listing, exporting as a JSON download, and starting builds
 * or sample images. Handlers that record ownership take the LoginUser stored in the session under
 * "ariesuser" and stamp its id and group id onto the document. Export reads a stored Model and
 * strips it in place through optimizedTemplateModel before serialising it.
 */
package com.aries.view.web;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.dao.json.Collection;
import com.aries.view.dao.json.Model;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.TemplateService;
import com.aries.view.util.RequestUtils;
import com.nhncorp.lucy.security.xss.XssPreventer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/template")
public class TemplateController extends BaseController {

    /**
     * Set once through the constructor; every handler delegates storage and build work to it.
     */
    private final TemplateService templateService;

	@Autowired
    public TemplateController(TemplateService templateService)
    {
        this.templateService = templateService;
    }
	
	@RequestMapping(value = "/document/modify", method = RequestMethod.GET)
	public String documentModify(@RequestParam String key, ModelMap model){
		// The read document goes to the edit view under the attribute name "document".
		model.addAttribute("document", templateService.read(key));
		return "report/template/edit";
	}
	
	@RequestMapping(value = "/templateList", method = RequestMethod.GET)
	public String templateList(ModelMap model){
		model.addAttribute("buildConfig", templateService.readConfig());
		return "report/template/list";
	}
	
	@RequestMapping(value = "/document/read", method = RequestMethod.GET)
	@ResponseBody
	public String read(@RequestParam String key){
		// The response body is the Model's own toString text.
		return templateService.read(key).toString();
	}
	
	@RequestMapping(value = "/document/save", method = RequestMethod.POST, consumes = "application/json")
	@ResponseBody
	@SuppressWarnings("rawtypes")
	public String save(@RequestBody Map<String, Object> json, WebRequest request) {
		// The session user supplies ownership, so a client cannot choose writerId or groupId.
		LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");
		
		Model document = new Model();
		// The raw JSON is applied first so the ownership and title values set after it overwrite
		// anything the client sent under those names.
		document.set(new JSONObject(json));
		document.set("writerId", user.getId());
		document.set("groupId", user.getGroup().getId());
		// The title is HTML-escaped before storage, so for example "<b>" is stored in escaped
		// entity form.
		document.set("title", XssPreventer.escape((String) document.get("title")));
		// A key other than the empty string marks an existing document, which gets updateTime; an
		// empty key marks a new one, which gets its creation time.
		if(!"".equals(document.s("key"))){
			//리포트 변경 시 updateTime 갱신
			document.set("updateTime", System.currentTimeMillis());
		}else{
			//리포트 생성 시 time 설정값으로 인식하도록 처리.
			document.set("time", System.currentTimeMillis());
		}
	
		return templateService.save(document);
	}
	
	@RequestMapping(value = "/document/export", method = RequestMethod.GET)
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void export(@RequestParam String key, WebRequest request, HttpServletResponse response)
			throws JSONException {

		Model m = templateService.read(key);
		// The model is trimmed in place, so this read copy must not be saved back.
		optimizedTemplateModel(m);
		String jsonDocument = m.toString();

		// The download name is the document key plus ".json"; it is URL-encoded in the header, so
		// a key "a b" is sent as "a+b.json".
		String originalFileName = key + ".json";

		try {
			// Encoding to UTF-8 first makes Content-Length count bytes rather than characters.
			byte[] fileByte = jsonDocument.getBytes(StandardCharsets.UTF_8);

			response.setContentType("application/octet-stream");
			response.setContentLength(fileByte.length);
			response.setHeader("Content-Disposition",
					"attachment; fileName=\"" + URLEncoder.encode(originalFileName, "UTF-8") + "\";");
			response.setHeader("Content-Transfer-Encoding", "binary");

			response.getOutputStream().write(fileByte);
			response.getOutputStream().flush();
			response.getOutputStream().close();

		} catch (IOException e) {
			// An IOException is only printed, so the client may receive a partial or empty body.
			e.printStackTrace();
		}
	}

	/**
	 * Removes identifiers, ownership, timestamps, build state and title fields so the exported
	 * JSON does not carry them, then removes the per-chart runtime fields from every entry of
	 * "charts".
	 */
	private void optimizedTemplateModel(Model m) throws JSONException {

		/* SYSTEM DEFAULT */
		m.remove("changedDomain");
		m.remove("buildDayPlainText");
		m.remove("buildDayViewText");
		m.remove("buildTimeViewText");
		m.remove("directoryKey");
		m.remove("domainViewText");
		m.remove("groupId");
		m.remove("key");
		m.remove("lang");
		m.remove("lastAutoBuildTime");
		m.remove("lastBuildDocumentKey");
		m.remove("lastBuildTime");
		m.remove("updateTime");
		m.remove("writerId");
		m.remove("time");

		/* REPORT DEFAULT */
		m.remove("label");
		m.remove("postfixTitle");
		m.remove("prefixTitle");
		m.remove("title");

		/* CHART DEFAULT */
		@SuppressWarnings("serial")
		final String[] CHART_ITEMS = new String[] { "colorIndex", "hasRunTime", "runTimeList", "start", "end",
				"isManualBuild" };

		// Each value in "charts" is a JSONObject keyed by chart name.
		JSONObject charts = (JSONObject) m.object("charts");
		// org.json returns null from names() on an empty object, so the length check keeps the
		// loop from running on null.
		if (charts.length() > 0) {
			JSONArray names = charts.names();

			int len = names.length();
			for (int i = 0; i < len; i++) {
				String name = names.getString(i);

				JSONObject chart = charts.getJSONObject(name);
				for (String item : CHART_ITEMS)
					chart.remove(item);
			}
		}
	}
	
	/**
	 * Runs a manual build with the given times and the user's language when isManualBuild is true,
	 * otherwise a normal build; "manualBuildTime[]" is optional and may arrive as null.
	 */
	@RequestMapping(value="/build/start", method = RequestMethod.POST)
	public ModelAndView buildStart(@RequestParam("key") String key, @RequestParam("directoryKey") String directoryKey, @RequestParam(value="isManualBuild", defaultValue="false") boolean isManualBuild, @RequestParam(value="manualBuildTime[]", required=false) long[] manualBuildTime, WebRequest request){
		LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");
		try {
			if(isManualBuild) {
				templateService.manualBuildStart(key, directoryKey, manualBuildTime, user.getLanguage());
			}else {
				templateService.buildStart(key, directoryKey);
			}
		} catch (DataServerException | JSONException dse) {
			Logger.error(dse);
			// Checked build failures are logged and rethrown unchecked, so the view below is not
			// rendered.
			throw new RuntimeException(dse);
		}
		
		ModelAndView view = new ModelAndView("template/buildOk");
		// The template is read again after the build so the view gets the newest
		// lastBuildDocumentKey.
		view.addObject("key", templateService.read(key).s("lastBuildDocumentKey"));
		return view;
	}
	
	@RequestMapping(value="/document/makeSampleImage", method = RequestMethod.POST, consumes = "application/json")
	public ModelAndView makeSampleImage(@RequestBody Map<String, Object> json, WebRequest request){
		LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");

		JSONObject obj = new JSONObject(json);
		
		ModelAndView view = new ModelAndView("template/sample");
		
		String result;
		try{
			// On DataServerException the error is logged and the sample view is still returned,
			// but without a "key" attribute.
			result = templateService.makeSampleImage(obj, user.getLanguage());
			view.addObject("key", result);
		}catch(DataServerException dse){
			Logger.error(dse);
		}

		return view;
	}
	
	@RequestMapping(value="/set/autoBuildTime", method = RequestMethod.POST)
	public String saveAutoBuildTime(@RequestParam String buildTime, WebRequest request){
		// The build time string is passed through unchanged.
		templateService.setAutoBuildTime(buildTime);
		return "template/ok";
	}
	
	@RequestMapping(value="/set/autoBuildDist", method = RequestMethod.POST, consumes = "application/json")
	public String saveDist(@RequestBody Map<String, Object> json){
		Model m = new Model();
		// The JSON body is wrapped in a Model, the type the service takes.
		m.set(new JSONObject(json));

		templateService.setAutoBuildDist(m);
		return "template/ok";
	}
	
	@RequestMapping(value = "/document/copy", method = RequestMethod.POST)
	@SuppressWarnings("rawtypes")
	public String copy(@RequestParam String[] keys, WebRequest request){
		LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");
		for(String key: keys){
			// Each copy is built from the stored document, then renamed and given to the current
			// user.
			Model document = new Model(templateService.read(key));
			// A title "Sales" becomes "Sales(copy)".
			document.set("title", document.s("title") + "(copy)");
			document.set("writerId", user.getId());
			document.set("groupId", user.getGroup().getId());
			document.set("time", System.currentTimeMillis());
			// Clearing the key to the empty string is the same marker the save handler uses for a
			// new document.
			document.set("key", "");
			templateService.save(document);
		}
		
		return "report/template/list";
	}
	
	@RequestMapping(value = "/document/delete", method= RequestMethod.POST)
	public String delete(@RequestParam(required=false) String key, @RequestParam(required=false, value="keys") String[] keys){
		// Both a single key and a keys array are accepted; each document is deleted only if
		// canAccessGroup allows its stored groupId, and the rest are skipped without error.
		if(key != null && canAccessGroup(templateService.read(key).s("groupId"))) templateService.delete(key);
		// Null entries in the keys array are skipped before any read.
		if(keys != null) for(String k : keys) if(k !=null && canAccessGroup(templateService.read(k).s("groupId"))) templateService.delete(k);
		return "template/ok";
	}
	
	@RequestMapping(value="/document/list", method=RequestMethod.GET)
	@ResponseBody
    public List<Map<String, Object> > documentList(WebRequest request){
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		LoginUser user = (LoginUser)RequestUtils.getSession(request).getAttribute("ariesuser");
		// Only documents of the session user's group are listed.
		String groupId = user.getGroup().getId();

		Collection list = templateService.list(groupId);
		
		// Each Model is copied field by field into a plain map, so the JSON response holds only
		// these eighteen named fields.
		for(int i = 0; i< list.count(); i++){
			Model m = list.get(i);
			Map<String, Object> row = new HashMap<String, Object>();
			
			row.put("buildDist", m.get("buildDist"));
			row.put("buildTime", m.get("buildTime"));
			row.put("directoryKey", m.get("directoryKey"));
			row.put("groupId", m.get("groupId"));
			row.put("key", m.get("key"));
			row.put("label", m.get("label"));
			row.put("lastAutoBuildTime", m.get("lastAutoBuildTime"));
			row.put("lastBuildDocumentError", m.get("lastBuildDocumentError"));
			row.put("lastBuildDocumentKey", m.get("lastBuildDocumentKey"));
			row.put("lastBuildTime", m.get("lastBuildTime"));
			row.put("time", m.get("time"));
			row.put("title", m.get("title"));
			row.put("updateTime", m.get("updateTime"));
			row.put("writerId", m.get("writerId"));
			row.put("checkSendMail", m.get("checkSendMail"));
			row.put("mailReceiver", m.get("mailReceiver"));
			row.put("mailSender", m.get("mailSender"));
			row.put("mailSenderName", m.get("mailSenderName"));
			
			result.add(row);
		}
		
		return result;
	}
	
	@RequestMapping(value="/config", method=RequestMethod.GET)
	@ResponseBody
    public String readConfig(){
		// The build configuration is returned as its string form, the same object templateList
		// puts in the list view.
		return templateService.readConfig().toString();
	}
}
