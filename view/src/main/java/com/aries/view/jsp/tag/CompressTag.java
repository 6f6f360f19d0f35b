/*
 * A body tag that buffers its body content and writes it unchanged to the enclosing writer at the
 * end tag. Any dynamic attributes are accepted and discarded.
 */
package com.aries.view.jsp.tag;

import com.aries.view.Logger;

import java.io.IOException;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class CompressTag extends BodyTagSupport implements DynamicAttributes {

	@Override
	public int doStartTag() {
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() {
		try {
			// Without this write the buffered body would be dropped, because EVAL_BODY_BUFFERED
			// keeps it out of the page output.
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
		} catch (IOException e) {
			// A write failure is only logged, and the page still continues.
			Logger.warn(e);
		}
		return EVAL_PAGE;
	}
	
	@Override
	public void setDynamicAttribute(String uri, String localName, Object value) {
		// No op
	}

}
