package com.aries.view.extension.data;

import java.util.Map;

/** Data handed to an adapter, readable as a map. */
public interface Model {
	Map<String, Object> toMap();
}
