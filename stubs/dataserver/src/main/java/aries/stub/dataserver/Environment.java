/* Stand-in for the data server, which is not in this repository: the data server's own environment. */
package aries.stub.dataserver;

import com.aries.data.viewdata.DataServerEnvironmentVariableViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 725/6: the stand-in process's environment variables (type 1) and Java system properties (type 2), by name. */
final class Environment {
	private static final byte SYSTEM = 1;
	private static final byte JAVA = 2;

	private Environment() {
	}

	static ArrayList<DataServerEnvironmentVariableViewData> list() {
		ArrayList<DataServerEnvironmentVariableViewData> list = new ArrayList<DataServerEnvironmentVariableViewData>();
		add(list, SYSTEM, new TreeMap<Object, Object>(System.getenv()));
		add(list, JAVA, new TreeMap<Object, Object>(System.getProperties()));
		return list;
	}

	private static void add(List<DataServerEnvironmentVariableViewData> list, byte type, Map<Object, Object> variables) {
		variables.forEach((key, value) -> list.add(new DataServerEnvironmentVariableViewData(type, String.valueOf(key),
				String.valueOf(value))));
	}
}
