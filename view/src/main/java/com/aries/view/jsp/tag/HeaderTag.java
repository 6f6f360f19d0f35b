/*
 * A simple tag that writes a page's head section. It stores an optional title in request scope,
 * discards any output buffered so far, and includes a header fragment chosen by template. It then
 * renders its body and closes the head tag. Ajax requests, or display set to false, produce no
 * output at all, body included.
 */
package com.aries.view.jsp.tag;

import com.aries.view.util.HttpUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class HeaderTag extends SimpleTagSupport implements DynamicAttributes {
	
	private String template = "";
	private String title;
	private boolean display = true;	
	/**
	 * Starts as the shared immutable empty map and is replaced by a HashMap on the first dynamic
	 * attribute. Writing to the empty map directly would throw.
	 */
	private Map<String, Object> dynamicAttributes = Collections.emptyMap();

	public String getTemplate() {
		return HttpUtils.isPopup((Object)getJspContext().getAttribute("javax.servlet.jsp.jspRequest")) ? ("popup_") : template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean getDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	@Override
	public void setDynamicAttribute(String uri, String localName, Object value) {
		// 동적으로 들어오는 속성을 별도 저장
		if (dynamicAttributes == Collections.EMPTY_MAP) {
			dynamicAttributes = new HashMap<String, Object>();
		}
		// A repeated attribute name overwrites the earlier value.
		dynamicAttributes.put(localName, value);
	}

	@SuppressWarnings("resource")
	@Override
	public void doTag() throws JspException, IOException {
		if (display && !HttpUtils.isAjax(getJspContext().getAttribute("javax.servlet.jsp.jspRequest"))) {
			if (title != null) {
				// Stored as "_title" in request scope so that the included header fragment can
				// read it.
				getJspContext().setAttribute("_title", title, PageContext.REQUEST_SCOPE);
			}
			
			try {
				// Clearing the buffer drops any whitespace or markup emitted earlier, so the
				// header starts the response output. This throws if the buffer has already been
				// flushed.
				getJspContext().getOut().clear();
				((PageContext)getJspContext()).include("/WEB-INF/jsp/include/" + getTemplate() + "header.jsp");
			} catch (ServletException e) {
				throw new JspException(e);
			}

			JspFragment body = getJspBody();
			if (body != null) {
				body.invoke(null);
			}
			// The body is rendered inside the head before this closing tag, so it can add extra
			// head elements.
			getJspContext().getOut().println("\r\n</head>");
		}
	}
}
