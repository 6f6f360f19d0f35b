/*
 * A tag that prints HTML select controls for a month and a from/to hour and minute range. Each
 * control appears only if its name attribute was given, and a "~" separator appears when either
 * "to" field is present.
 */
package com.aries.view.jsp.tag;

import aries.enums.DateTimeFormatList;
import aries.util.Cast;
import aries.util.DateConvertor;

import com.aries.view.util.HtmlUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DateTimeTag extends TagSupport {

	private static final long serialVersionUID = 5469397993623253973L;
	private String month;
	private String fromHour;
	private String toHour;
	private String fromMinute;
	private String toMinute;
	
	public void setMonth(String month) {this.month = month;}
	public void setFromHour(String fromHour) {this.fromHour = fromHour;}
	public void setToHour(String toHour) {this.toHour = toHour;}
	public void setFromMinute(String fromMinute) {this.fromMinute = fromMinute;}
	public void setToMinute(String toMinute) {this.toMinute = toMinute;}
	
	@Override
	public int doEndTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			// The month select is preselected with the current month, taken from the MM date
			// format and converted to an int.
			printMonth(out, this.month, new Cast(DateConvertor.getDateFormat(DateTimeFormatList.MM)).cint());
			// The from-hour select defaults to 9, and the to-hour select below defaults to 18.
			printHour(out, this.fromHour, 9);
			printMinute(out, this.fromMinute);

			// The separator needs only one "to" name. With just toMinute set, the output is the
			// from controls, "~", and then the to-minute select alone.
			if (this.toHour != null || this.toMinute != null) {
				out.print("<span> ~ </span>");
			}
			
			printHour(out, this.toHour, 18);
			printMinute(out, this.toMinute);
			
		} catch (IOException e) {
			// IOException is rethrown as JspException carrying only its string form, so the cause
			// chain is lost.
			throw new JspException(e.toString());
		}
		return super.doEndTag();
	}
	
	/**
	 * A null name means the attribute was omitted, and the control is not printed.
	 */
	private void printMonth(JspWriter out, String name, int month) throws IOException {
		if (name == null) {
			return;
		}
		out.println(HtmlUtils.selectMonth(name, month));
	}
	
	private void printHour(JspWriter out, String name, int time) throws IOException {
		if (name == null) {
			return;
		}
		out.println(HtmlUtils.selectHH(name, time));
	}
	
	private void printMinute(JspWriter out, String name) throws IOException {
		if (name == null) {
			return;
		}
		out.println(HtmlUtils.selectMM(name));
	}

}
