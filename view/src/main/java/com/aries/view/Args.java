package com.aries.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Args {

	private Map<String, String> param = new HashMap<>();
	private List<String> keyList = new ArrayList<>();

	Args(String[] arg) {
		if (arg == null) {
			return;
		}
		parse(arg);
	}
	
	private void parse(String[] arg) {
		for (int i = 0; i < arg.length; i++) {
			if (!arg[i].startsWith("-")) {
				continue;
			}
			// A repeated key is listed again, and its later value replaces the earlier one.
			keyList.add(arg[i]);
			// A token starting with "-" is never taken as a value, so "-a -5" yields keys "-a" and
			// "-5", both empty.
			if (i + 1 < arg.length && !arg[i + 1].startsWith("-")) {
				param.put(arg[i], arg[i + 1]);
				++i;
				// a second non-option value after a key is skipped
				if (i + 1 < arg.length && !arg[i + 1].startsWith("-")) {
					++i;
				}
			} else {
				param.put(arg[i], "");
			}
		}
	}

	/**
	 * @return List&lt;String&gt;
	 */
	public List keys() {
		return keyList;
	}

	/**
	 * @param key
	 * @return String
	 */
	public String getValue(String key) {
		return param.get(key);
	}

	/**
	 * @param key
	 * @param def
	 * @return String
	 */
	public String getValue(String key, String def) {
		String s = param.get(key);
		// An empty value counts as missing and yields def.
		return (s == null || s.length() == 0) ? def : s;
	}

}
