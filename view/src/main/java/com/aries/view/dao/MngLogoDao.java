/*
 * Getter and setter pairs for a stored logo path and title.
 */
package com.aries.view.dao;

public interface MngLogoDao {

    void setPath(String path);
    String getPath();

    void setTitle(String title);
    String getTitle();
}
