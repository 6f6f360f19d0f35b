/*
 * A simple tag that closes a full page. It includes a webpack footer fragment, renders the body,
 * and then writes the closing body and html tags. For Ajax requests, or when display is false,
 * only the body is rendered.
 */
package com.aries.view.jsp.tag;

import com.aries.view.util.HttpUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class FooterTag extends SimpleTagSupport {

	private String template = "";
	private boolean display = true;	
	
	public String getTemplate() {
		// Popup requests force the "popup_" template, so a popup footer resolves to
		// ".../webpack_popup_footer.jsp".
		return HttpUtils.isPopup((Object)getJspContext().getAttribute("javax.servlet.jsp.jspRequest")) ? ("popup_") :  template;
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
	public void doTag() throws JspException, IOException {
		if (display && !HttpUtils.isAjax(getJspContext().getAttribute("javax.servlet.jsp.jspRequest"))) {
			try {
				PageContext pageContext = (PageContext)getJspContext();				
				// The "management_" template gets no footer fragment, but still gets its body and
				// closing tags.
				if( !getTemplate().equals("management_") ){
					pageContext.include("/WEB-INF/jsp/include/" + ("webpack_" + getTemplate()) + "footer.jsp");
				}
			} catch (ServletException e) {
				throw new JspException(e);
			}
	
			JspFragment body = getJspBody();
			if (body != null) {
				body.invoke(null);
			}
	
			// These closing tags are written after the body, which makes this tag the page's last
			// output.
			getJspContext().getOut().println("</body>");
			getJspContext().getOut().print("</html>");
		} else {
			JspFragment body = getJspBody();
			if (body != null) {
				body.invoke(null);
			}
		}
	}
}
