/*
 * A JSP body tag that opens a page's body by setting request attributes and including a start
 * fragment. It then lets the tag body render and closes the page with webpack-related end
 * fragments. Both steps do nothing for Ajax requests or when display is false, so partial
 * responses get no page chrome.
 */
package com.aries.view.jsp.tag;

import com.aries.view.dao.file.InitialData;
import com.aries.view.domain.LoginUser;
import com.aries.view.util.HttpUtils;
import com.aries.view.util.ServerPathUtil;
import com.aries.view.util.WebpackUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BodyTag extends BodyTagSupport {
	
	private static final long serialVersionUID = 4916054122260642383L;
	private String template = "";
	private boolean display = true;
	
	public String getTemplate() {
		// Popup requests always use the "popup_" fragments, whatever template was set. For
		// example, a template of "main_" still yields ".../popup_body_start.jsp".
		return HttpUtils.isPopup(pageContext) ? ("popup_") : template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
	
	public boolean getDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	@Override
	public int doStartTag() {
		// The request object is read from the page-scope attribute the container stores under
		// javax.servlet.jsp.jspRequest.
		if (display && !HttpUtils.isAjax(pageContext.getAttribute("javax.servlet.jsp.jspRequest"))) { 
			try {
				// The logged-in user comes from the session attribute "ariesuser" and can be null.
				// It is passed through to the default-menu name lookup.
				LoginUser user = (LoginUser)pageContext.getSession().getAttribute("ariesuser");
				String path = HttpUtils.getPath(pageContext);
				String menuName = InitialData.DefaultMenu.findName(user, WebpackUtil.getPathName(pageContext));
				pageContext.getRequest().setAttribute("menuName", menuName);
				// Set before the include so that body_start.jsp can read menuName, isUserDefine
				// and bundleFiles.
				pageContext.getRequest().setAttribute("isUserDefine", path.contains("/userdefine/dashboard"));
				pageContext.getRequest().setAttribute("bundleFiles", findBundleFiles());
				// If this include fails, the tag body is skipped, but doEndTag still runs and
				// tries its own includes.
				pageContext.include("/WEB-INF/jsp/include/" + getTemplate() + "body_start.jsp");
			} catch (ServletException | IOException e) { return SKIP_BODY; }
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() {
		if (display && !HttpUtils.isAjax(pageContext.getAttribute("javax.servlet.jsp.jspRequest"))) {
			try {
				// Plugin pages get a single end fragment. Other pages get the template fragment,
				// then the template-specific body end, then the bundle script include.
				if (WebpackUtil.isPluginPage(pageContext)) {
					pageContext.include("/WEB-INF/jsp/include/webpack_plugin_body_end.jsp");
				} else {
					pageContext.include("/WEB-INF/jsp/include/webpack_template.jsp");
					pageContext.include("/WEB-INF/jsp/include/webpack_" + getTemplate() + "body_end.jsp");
					pageContext.include("/WEB-INF/jsp/include/webpack_bundle_script.jsp");
				}
			} catch (ServletException | IOException e) { return SKIP_PAGE; }
		}
		return EVAL_PAGE;
	}
	
	/**
	 * Returns the script bundle paths, with the "/base" bundles first and then those for the
	 * current page path.
	 */
	private List<String> findBundleFiles() {
		int serverPort = pageContext.getRequest().getServerPort();
		String bundleRoot = WebpackUtil.getPathName(pageContext);
		
		List<String> bundleFiles = new ArrayList<>();
		// The filesystem is scanned only in the dev environment on port 7901. Otherwise bundle
		// index lists are used, with the "/base" list as the base list and the page's list
		// appended to it.
		if (ServerPathUtil.checkDevEnv() && serverPort == 7901) {
			WebpackUtil.searchBundleFiles(bundleFiles, WebpackUtil.getBundleRoot("/base"), "/base", false);
			WebpackUtil.searchBundleFiles(bundleFiles, WebpackUtil.getBundleRoot(bundleRoot), bundleRoot, false);
		} else {
			bundleFiles = WebpackUtil.getBundleIndexes("/base", false);
			bundleFiles.addAll(WebpackUtil.getBundleIndexes(bundleRoot, false));
		}
		return bundleFiles;
	}
}
