/*
 * Parses a grouped option list from a classpath resource chosen by agent type and caches it for
 * the most recently requested agent. get builds a table from section name to entries, putting any
 * lines before the first bracketed header into a default section. toMap flattens that table into
 * dotted numeric keys. Both caches are tied to agent_cached, so asking for a different agent
 * rebuilds them.
 */
package com.aries.view.config;

import aries.util.StringUtils;

import com.aries.view.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class HelpGroup
{
	/**
	 * Any agent byte other than NET_AGENT or PHP_AGENT, including JAVA_AGENT, reads option.group;
	 * the other two read option.net.group and option.php.group.
	 */
	static final byte JAVA_AGENT = 0x01;
    private static final byte NET_AGENT  = 0x02;
    private static final byte PHP_AGENT  = 0x03;
	private static byte agent_cached;
	private static TreeMap<String, Set<String>> cached;
	private static Map<String, Object> toMap_cached;

	public static synchronized Map<String, Set<String>> get(byte agent)
	{
		if (cached != null && agent_cached == agent)
			return cached;

		TreeMap<String, Set<String>> table = new TreeMap<>();

        try
        {
            StringBuilder sb = new StringBuilder("option");
            if (NET_AGENT == agent) {
                sb.append(".net");
            } else if (PHP_AGENT == agent) {
                sb.append(".php");
            }
            sb.append(".group");
            InputStream fin = Thread.currentThread().getContextClassLoader().getResourceAsStream(sb.toString());
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(fin, StandardCharsets.UTF_8)))
			{
				String line = reader.readLine();
				Set<String> set = null;
				while (line != null)
				{
					String value = line.trim();

					if (value.length() > 0)
						if (value.startsWith("["))
						{
							// Strips the first and last characters, so "[Web:1.02]" becomes the
							// section "Web:1.02".
							String section = value.substring(1, value.length() - 1);
							set = new TreeSet<>();
							table.put(section, set);
						} else {
							if (set == null) {
								String section = "default";
								set = new TreeSet<>();
								table.put(section, set);
							}
							set.add(value);
						}
					line = reader.readLine();
				}
			}

		} catch (Exception e) {
			Logger.warn(e);
		}

		cached = table;
		agent_cached = agent;
		// Forces toMap to rebuild from the new table.
		toMap_cached = null;
		return cached;
	}

	/**
	 * For a section "Web:1.02" with child "a/b/c", this puts "1.2" -> "Web" and "1.2.0" ->
	 * "c:a/b/c". Children are numbered from 0 in their sorted order.
	 */
	public static Map<String, Object> toMap(byte agent)
	{
		if (toMap_cached != null && agent_cached == agent)
			return toMap_cached;

		Map<String, Set<String>> map = get(agent);
		String[] keys = map.keySet().toArray(new String[0]);
		Map<String, Object> m = new TreeMap<>();

		for (int i = 0; i < keys.length; i++) {
			Set<String> children = map.get(keys[i]);
            String[] parsedKey = StringUtils.token(keys[i], ":");
            m.put(getStringKey(parsedKey[1]), parsedKey[0]);
			if (children != null)
			{
				String[] names = children.toArray(new String[0]);
				for (int j = 0; j < names.length; j++)
				{
                    String[] cutName = StringUtils.token(names[j], "/");
                    // Calls the two-argument get, which joins the section number and the child
                    // index; it does not call the cached table lookup.
                    m.put(getStringKey(get(parsedKey[1], j + "")), cutName[cutName.length - 1] + ":" + names[j]);
				}
			}
		}

		toMap_cached = m;
		agent_cached = agent;

		return toMap_cached;
	}
	
	//314.2.14 -> 314.2.14
	//314.2.02 -> 314.2.2
	private static String getStringKey(String key) {
		// Each dot-separated piece goes through Integer.parseInt, so a non-numeric piece throws
		// NumberFormatException.
		StringBuilder result = new StringBuilder();
		String[] items = key.split("\\.");
		for (String k : items) {
			result.append(".").append(String.format("%d", Integer.parseInt(k)));
		}
		return result.substring(1);
	}

	protected static String get(String parent, String child)
	{
		if (parent != null) {
            return parent + "." + child;
		}
		return "0";
	}
}
