/*
 * Stores logo path and browser title through MngLogoDao, caching the path in a static field shared
 * by all instances; the title is read from the DAO on each call.
 */
package com.aries.view.service;

import com.aries.view.dao.MngLogoDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogoServiceImpl implements LogoService {
    private final MngLogoDao mngLogoDao;

    /**
     * Null means not yet loaded; setLogoPath clears it so the next read fetches from the DAO, and
     * a null DAO result is fetched again each time.
     */
    private static String logoPath = null;

    @Autowired
    public LogoServiceImpl(MngLogoDao mngLogoDao) {
        this.mngLogoDao = mngLogoDao;
    }

    @Override
    public void setLogoPath(String path) {
        logoPath = null;
        mngLogoDao.setPath(path);
    }

    @Override
    public void setTitleOnBrowser(String title) {
        mngLogoDao.setTitle(title);
    }

    @Override
    public String getLogoPath() {
        if(logoPath == null) {
            logoPath = mngLogoDao.getPath();
        }
        return logoPath;
    }

    @Override
    public String getTitleOnBrowser() {
        return mngLogoDao.getTitle();
    }
}
