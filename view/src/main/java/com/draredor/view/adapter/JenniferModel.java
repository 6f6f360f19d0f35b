package com.draredor.view.adapter;

import java.util.Map;

/**
 * This interface is model object which will be converted to java map object. 
 */
public interface JenniferModel {

    /**
     * Convert to java map.
     * 
     * @return Map object
     */
    Map<String, Object> toMap();
}
