/*
 * Stores a custom logo path and a browser title as encoded strings in the "mng_logo" store.
 * getPath maps a missing value, or any of the three built-in default paths, to the default chosen
 * by ConfigValue.enable_oem at read time. As a result, changing that flag changes the default logo
 * without rewriting stored data. getTitle returns null when no title is stored.
 */
package com.aries.view.dao.file;

import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;

import com.aries.data.db.PropertyDB;
import com.aries.view.config.ConfigValue;
import com.aries.view.dao.MngLogoDao;
import com.aries.view.db.DomainScopePropertyDB;

import org.springframework.stereotype.Repository;

/**
 * Management of changing Logo of aries
 */
@Repository
public class MngLogoDaoImpl implements MngLogoDao {
	private static final String DEFAULT_PATH = "/image/logo/jennifer5.svg";
	private static final String DEFAULT_PATH_LEGACY = "/image/logo/default.svg";
	private static final String DEFAULT_PATH_OEM = "/image/logo/default_oem.svg";


	@Override
	public void setPath(String path) {
		// The store is looked up on every call rather than held in a field.
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_logo");
		pdb.put("path", TypeConverter.toSTRING(path).toBytes());
	}
	
	@Override
	public String getPath() {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_logo");
		
		byte[] tmp = pdb.get("path");
		
		if (tmp != null) {
			String path = TypeConverter.getString(TypeUtil.next(tmp, 0));
			
			// For example, a stored "/image/logo/default.svg" with enable_oem false returns
			// DEFAULT_PATH; any non-default path is returned unchanged.
			if (path.equals(DEFAULT_PATH) || path.equals(DEFAULT_PATH_LEGACY) || path.equals(DEFAULT_PATH_OEM)) {
				return ConfigValue.enable_oem ? DEFAULT_PATH_OEM : DEFAULT_PATH;
			}
			
			return path;
		} else {
			return ConfigValue.enable_oem ? DEFAULT_PATH_OEM : DEFAULT_PATH;
		}
	}
	
	@Override
	public void setTitle(String title) {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_logo");
		pdb.put("title_browser", TypeConverter.toSTRING(title).toBytes());
	}
	
	@Override
	public String getTitle() {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short)0, "mng_logo");
		byte[] tmp = pdb.get("title_browser");
		if(tmp != null) {
			String title = TypeConverter.getString(TypeUtil.next(tmp, 0));			
			return title;
		} else {
			return null;
		}	
	}
}
