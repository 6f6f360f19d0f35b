/*
 * Wraps one JSONObject as a record with typed getters and chained setters, and through DB can be
 * saved to and loaded from its own JSON file. Setters log and swallow JSONException, such as
 * org.json rejecting a non-finite double, and return this for chaining. Getters use the org.json
 * opt methods, so a missing or unconvertible value yields the given default instead of an
 * exception.
 */
package com.aries.view.dao.json;

import com.aries.view.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model extends DB {
    protected JSONObject attributes = new JSONObject();

    public Model(String db) {
        super(db);
    }

    public Model() {
    }

    /**
     * The given object is shared, not copied.
     */
    public Model(JSONObject jsonObject) {
        this();
        set(jsonObject);
    }

    public Model(Model document) {
        this();
        set(document);
    }

    public Object get(String key) {
        return attributes.opt(key);
    }

    public Model set(String key, String value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    public Model set(String key, int value){
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    public Model set(String key, boolean value){
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    public Model set(String key, double value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    public Model set(String key, long value){
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    public Model set(String key, Object value){
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return this;
    }

    /**
     * Returns the stored value cast to Model, so it suits only values stored as a Model through
     * set(key, Object).
     */
    public Model m(String key) { return (Model)get(key); }

    public Collection c(String key) { return (Collection)get(key); }

    public String s(String key) { return s(key, ""); }

    public String s(String key, String opt) {
        return attributes.optString(key, opt);
    }

    public long l(String key) { return l(key, 0); }

    public long l(String key, long l) {
        return attributes.optLong(key, l);
    }

    public int i(String key) {return i(key, 0);}

    public int i(String key, int i) {
        return attributes.optInt(key, i);
    }

    public double d(String key) {return d(key, 0.0);}

    public double d(String key, double o) {
        return attributes.optDouble(key, o);
    }

    public boolean b(String key) {return b(key, false);}

    public boolean b(String key, boolean b) {
        return attributes.optBoolean(key, b);
    }

    public Object remove(String key) {
        return attributes.remove(key);
    }

    public String toString() {
        return toString(2);
    }

    public String toString(int i) {
        try {
            return attributes.toString(i);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return "";
    }

    void createObject(String json) {
        try {
            // Empty text, as load passes for an unreadable file, becomes an empty object; invalid
            // JSON is logged and the previous attributes are kept.
            if ("".equals(json)) json = "{}";
            attributes = new JSONObject(json);
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public Model set(JSONObject o) {
        // Adopts o itself; Collection.get relies on this to hand out live views of its rows.
        attributes = o;
        return this;
    }

    public JSONObject toJSONObject() {
        return attributes;
    }

    public String[] keys() {
        // getNames returns null for an object with no members, which set(Model) checks for.
        return JSONObject.getNames(attributes);
    }

    // copy attributes
    public Model set(Model document) {
        // Each top-level member of document overwrites the member of the same name here; nested
        // values are shared, not duplicated.
        String[] keys = document.keys();
        if (keys == null) {
            return this;
        }
        for (String key : keys) {
            set(key, document.get(key));
        }
        return this;
    }

    public Model modify(Model document) {
        // Unlike set(Model), this replaces the whole object with the other record's own
        // JSONObject, dropping keys absent there and sharing that object from then on.
        attributes = document.toJSONObject();
        return this;
    }

    public JSONObject object(String key) {
        return attributes.optJSONObject(key);
    }

    public JSONArray array(String key) {
        return attributes.optJSONArray(key);
    }

    public String getJson() {
        return attributes.toString();
    }

    public Model clone(String[] strings) {
        // Builds a new object holding only the named members that exist here; names a and c over
        // {a:1,b:2} give {a:1}.
        return new Model(new JSONObject(attributes, strings));
    }
}
