/*
 * Holds connection settings for a plan target (name, id, password, url and a short driver code)
 * and converts them to and from a TMAP. toMap and fromMap use the same five keys, so a map written
 * by one can be read back by the other.
 */
package com.aries.view.plan;

import aries.lang.SHORT;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;

public class PlanInfo {

    private String name;
    private String id;
    private String password;
    private String url;
    private short driver;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public short getDriver() {
        return driver;
    }
    public void setDriver(short driver) {
        this.driver = driver;
    }

    /**
     * Strings go through TypeConverter.toSTRING and the driver code is wrapped in a SHORT.
     */
    public TMAP toMap(){

        TMAP map = new TMAP();
        map.put("name", TypeConverter.toSTRING(name));
        map.put("id",   TypeConverter.toSTRING(id));
        map.put("password",   TypeConverter.toSTRING(password));
        map.put("url",  TypeConverter.toSTRING(url));
        map.put("driver", new SHORT(driver));

        return map;
    }

    /**
     * Overwrites all five fields of this object from the map instead of making a new one, and
     * returns this so it can be chained, e.g. new PlanInfo().fromMap(map).
     */
    public PlanInfo fromMap(TMAP map){
        name     = map.stringValue("name");
        id       = map.stringValue("id");
        password = map.stringValue("password");
        url      = map.stringValue("url");
        driver   = map.shortValue("driver");
        return this;
    }
}
