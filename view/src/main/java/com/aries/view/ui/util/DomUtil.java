package com.aries.view.ui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An element of an HTML or SVG document made in code, rendered as indented markup. Text nodes are markup as given. */
public class DomUtil {
	private final String tagName;
	private final JSONObject attr;
	private final List<Object> children = new ArrayList<>();

	public DomUtil(String tagName, JSONObject attr) throws JSONException {
		this.tagName = tagName;
		this.attr = attr == null ? new JSONObject() : attr;
	}

	public DomUtil(String tagName) throws JSONException {
		this(tagName, null);
	}

	public DomUtil append(String tagName) throws JSONException {
		return append(tagName, null);
	}

	public DomUtil append(String tagName, JSONObject attr) throws JSONException {
		DomUtil child = new DomUtil(tagName, attr);
		children.add(child);
		return child;
	}

	/** Sets an attribute; a null value removes it. */
	public DomUtil put(String key, Object value) throws JSONException {
		attr.put(key, value);
		return this;
	}

	public DomUtil textNode(String text) {
		children.add(text == null ? "" : text);
		return this;
	}

	protected static String join(JSONArray list, String separator) throws JSONException {
		return JSONUtil.join(list, separator);
	}

	public String render() throws JSONException {
		return render(0, 4);
	}

	public String render(int tabIndex, int tabSize) throws JSONException {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < tabIndex * tabSize; i++) {
			indent.append(' ');
		}
		StringBuilder sb = new StringBuilder(indent).append('<').append(tagName);
		for (String key : new TreeSet<>(attr.keySet())) {
			sb.append(' ').append(key).append("=\"").append(String.valueOf(attr.get(key)).replace("\"", "&quot;")).append('"');
		}
		sb.append('>');
		boolean onlyText = true;
		for (Object child : children) {
			onlyText &= child instanceof String;
		}
		for (Object child : children) {
			if (child instanceof DomUtil) {
				sb.append('\n').append(((DomUtil) child).render(tabIndex + 1, tabSize));
			} else {
				sb.append(onlyText ? "" : "\n" + indent).append(child);
			}
		}
		if (!onlyText) {
			sb.append('\n').append(indent);
		}
		return sb.append("</").append(tagName).append('>').toString();
	}
}
