package com.draredor.view.adapter;

import aries.version.VersionComparator;
import aries.version.VersionFromRunningJar;
import aries.version.VersionValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JenniferPlugin is the class to render web page on JENNIFER view.
 */
public class JenniferPlugin{
    private String title;
    private String description;
    private String version;
    private String mainUrl;
    private String mainTpl;
	private String menuName;
    private String menuType;
    /**
     * Stays -1 until setMenuIndex is called.
     */
    private int menuIndex = -1;
    private Map<String, String> styles = new HashMap<String, String>();
    private Map<String, byte[]> thumbnails = new HashMap<String, byte[]>();
    private Map<String, byte[]> i18n = new HashMap<String, byte[]>();
    private List<String> cssList = new ArrayList<String>();
    private List<String> jsList = new ArrayList<String>();

    /**
     * Return the title of plugin.
     *  
     * @return Title of plugin
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of plugin.
     *  
     * @param title  Title of plugin
     */
    public void setTitle(String title){
        this.title = title;
    }
    
    /**
     * Return the description of plugin.
     *  
     * @return Description of plugin
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of plugin.
     * 
     * @param description Description of plugin
     */
    public void setDescription(String description){
        this.description = description;
    }
    
    /**
     * Return the supported JENNIFER version.
     *  
     * @return Supported JENNIFER version
     */
    public String getVersion() {
        // Returns null both when no version is set and when VersionValidator rejects it, so
        // isSupported treats either case as unknown.
        if( version != null && VersionValidator.isValid(version) )
            return version;
        else
            return null;
    }

    /**
     * Set the plugin version.
     * 
     * @param version Plugin version 
     */
    public void setVersion(String version){
        this.version = version;
    }
    
    /**
     * Return main url of main template
     * 
     * @return Main url
     */
    public String getMainUrl() {
        return mainUrl;
    }

    /**
     * menuName is taken from the last path segment: "/plugin/demo" splits to ["", "plugin",
     * "demo"] and gives "demo". Because split drops trailing empty strings, "a/b/" gives "b".
     */
    public void setMainUrl(String url){
        this.mainUrl = url;
        String[] tokens = url.split("/");
        // A url with no slash yields one token, which leaves menuName as it was.
        if( tokens.length > 1 ){
            this.menuName = tokens[tokens.length-1];
        }
    }
    
    /**
     * Return main template
     * 
     * @return Main template
     */
    public String getMainTpl() {
        return mainTpl;
    }

    public void setMainTpl(String tpl){
        this.mainTpl = tpl;
    }
    
    public void addStyle(String path, String filePath){
        this.styles.put(path, filePath);
    }

    /**
     * Stores the file contents under path; a later call with the same path replaces the earlier
     * bytes.
     */
    public void addThumbnail(String path, byte[] filePath){
        this.thumbnails.put(path, filePath);
    }
    
    /**
     * Return style file path.
     * 
     * @param filePath - Only partial name of file
     * @return File path
     */
    public String getStyle(String filePath){
        // Returns an empty string, not null, when no key contains the fragment. getThumbnail and
        // getI18n return null in that case.
        String value = "";
        Iterator<String> iter = this.styles.keySet().iterator();
        while( iter.hasNext() ){
            String k = iter.next();
            // This is a substring match. If several keys contain the fragment, the first one in
            // HashMap iteration order wins, so the result is not fixed.
            if( k.contains(filePath) ){
                value = this.styles.get(k);
                break;
            }
        }
        return value;
    }
    
    /**
     * Return thumbnail file byte array.
     * 
     * @param filePath - Only partial name of file
     * @return Thumbnail file byte array
     */
    public byte[] getThumbnail(String filePath){
        byte[] value = null;
        Iterator<String> iter = this.thumbnails.keySet().iterator();
        while( iter.hasNext() ){
            String k = iter.next();
            if( k.contains(filePath) ){
                value = this.thumbnails.get(k);
                break;
            }
        }
        return value;
    }

    public void addCssFile(String filePath) {
        this.cssList.add(filePath);
    }

    public void addJsFile(String filePath) {
        this.jsList.add(filePath);
    }

    /**
     * Return the list of css file path.
     * 
     * @return File path list
     */
    public List<String> getCssFiles() {
        // Returns the live list, so changes made by the caller alter this plugin's list.
        return this.cssList;
    }

    /**
     * Return the list of javascript file path.
     * 
     * @return File path list
     */
    public List<String> getJsFiles() {
        return this.jsList;
    }
    
    public void addI18n(String path, byte[] filePath){
        this.i18n.put(path, filePath);
    }
    
    /**
     * Return i18n file byte array.
     * 
     * @param filePath - Only partial name of file
     * @return i18n file byte array
     */
    public byte[] getI18n(String filePath){
        byte[] value = null;
        Iterator<String> iter = this.i18n.keySet().iterator();
        while( iter.hasNext() ){
            String k = iter.next();
            if( k.contains(filePath) ){
                value = this.i18n.get(k);
                break;
            }
        }
        return value;
    }
    
    /**
     * Return the menu type.
     * 
     * @return Menu type
     */
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

    /**
     * Return menu index number.
     * 
     * @return Menu index number
     */
    public int getMenuIndex() {
        return menuIndex;
    }

	public void setMenuIndex(int menuIndex) {
	    this.menuIndex = menuIndex;
	}

    /**
     * Return menu name.
     * 
     * @return Menu name
     */
	public String getMenuName() {
		return menuName;
	}

    /**
     * Find if there is a main template.
     * 
     * @return main template exists return <code>true</code>, otherwise return <code>false</code>
     */
	public boolean existPage(){
		// true only after setMainTpl has been given a non-null template.
		if( this.mainTpl != null ){
			return true;
		}else{
			return false;
		}
	}
    
    /**
     * Find if the plugin is supported on current JENNIFER version.
     * 
     * @return supported return <code>true</code>, otherwise return <code>false</code> 
     */
    public boolean isSupported(){
        String serverVersion = VersionFromRunningJar.getVersionNumberOrNull();
        String pluginVersion = this.getVersion();
        
        // If either the server version or the plugin version is unknown, the plugin counts as
        // supported. Otherwise the server must be at least the plugin version.
        if( serverVersion != null && pluginVersion != null){
            return VersionComparator.compare(serverVersion, pluginVersion) >= 0;
        }else{
            return true;
        }
    }
}
