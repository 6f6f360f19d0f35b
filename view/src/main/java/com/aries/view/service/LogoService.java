/*
 * Contract for reading and updating the logo path and browser title.
 */
package com.aries.view.service;

public interface LogoService {
    void setLogoPath(String path);
    void setTitleOnBrowser(String title);
    String getLogoPath();
    String getTitleOnBrowser();
}
