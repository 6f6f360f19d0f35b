/*
 * Predicate that Collection uses to select Model rows in find, findOne, index and remove.
 */
package com.aries.view.dao.json;

public interface Finder {
    boolean check(Model m);
}
