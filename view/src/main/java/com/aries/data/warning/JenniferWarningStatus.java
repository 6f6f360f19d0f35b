package com.aries.data.warning;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A warning of the data server: an i18n message key and its format arguments, or a fixed text for its log. */
public class JenniferWarningStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public final boolean useI18n;
	public final String i18nMessageKeyOrFixedFormat;
	public final Arguments arguments;

	public JenniferWarningStatus(boolean useI18n, String i18nMessageKeyOrFixedFormat, List<? extends Serializable> arguments) {
		this.useI18n = useI18n;
		this.i18nMessageKeyOrFixedFormat = i18nMessageKeyOrFixedFormat;
		this.arguments = new Arguments(arguments);
	}

	public static class Arguments implements Serializable {
		private static final long serialVersionUID = 1L;

		private final ArrayList<Serializable> values;

		Arguments(List<? extends Serializable> values) {
			this.values = new ArrayList<Serializable>(values);
		}

		public List<Serializable> list() {
			return values;
		}
	}
}
