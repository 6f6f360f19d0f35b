/*
 * Wraps a JSON array of objects as an in-memory table of Model rows that DB can save to and load
 * from a JSON file. get wraps the stored JSONObject itself, so changes made through a returned
 * Model change the array element. Search, removal and aggregate methods scan rows by index and
 * test them with a Finder, while find and orderBy build new collections without a db name that
 * share the same row objects.
 */
package com.aries.view.dao.json;

import com.aries.view.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection extends DB {
    protected JSONArray attributes = new JSONArray();

    public Collection() {
    }

    public Collection(String db) {
        super(db);
    }

    public Model get(int i) {
        // Out of range indexes and non-object elements give null, so last() on an empty collection
        // returns null.
        JSONObject o = attributes.optJSONObject(i);
        if (o == null) return null;
        return new Model().set(o);
    }

    public void set(int i, Model t) {
        try {
            attributes.put(i, t.toJSONObject());
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public Model remove(int i) {
        Model m = new Model();
        // The removed element itself is wrapped, not a copy.
        m.set((JSONObject)attributes.remove(i));
        return m;
    }

    public int remove(Finder finder) {
        int affectedRows = 0;
        int len = count();
        for (int i = 0;i < len;i++) {
            Model m = get(i);
            if (finder.check(m)) {
                remove(i);
                affectedRows++;
                // the following elements shifted down by one
                i--;
                len--;
            }
        }
        return affectedRows;
    }

    public void add(Model t) {
        attributes.put(t.toJSONObject());
    }

    public List<Model> toList() {
        List<Model> list = new ArrayList<>();
        int len = attributes.length();
        for (int i = 0;i < len;i++){
            list.add(get(i));
        }
        return list;
    }

    Collection orderBy(Comparator<Model> comp) {
        List<Model> list = toList();
        list.sort(comp);
        // This collection keeps its own order; the result holds the same row objects sorted.
        Collection c = new Collection();
        for (Model m : list) {
            c.add(m);
        }
        return c;
    }

    public Collection find(Finder f) {
        Collection c = new Collection();
        int len = attributes.length();
        for (int i = 0;i <len;i++) {
            Model m = get(i);
            if (f.check(m)) {
                c.add(m);
            }
        }
        return c;
    }

    public int index(Finder finder) {
        int len = count();
        for (int i = 0;i < len;i++) {
            Model m = get(i);
            if (finder.check(m)) return i;
        }
        return -1;
    }

    public Model findOne(Finder finder) {
        int len = count();
        for (int i = 0;i < len;i++) {
            Model m = get(i);
            if (finder.check(m)) return m;
        }
        return null;
    }

    public Model first() { return get(0);}

    public Model last() { return get(count() - 1); }

    public long sum(String field) {
        long total = 0;
        for (Model m : toList()) {
            // Rows without a numeric value for field add 0, since l() defaults to 0.
            total += m.l(field);
        }
        return total;
    }

    public int count() {
        return attributes.length();
    }

    public double avg(String field) {
        // Values 3 and 4 give 7 / 2 = 3.5; an empty collection gives 0.0 / 0, which is NaN.
        return (double)sum(field) / count();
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

    public void createObject(String json) {
        try {
            // Empty text, as load passes for an unreadable file, becomes zero rows; invalid JSON
            // is logged and the old rows are kept.
            if ("".equals(json)) json = "[]";
            attributes = new JSONArray(json);
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public String getJson() {
        try {
            return attributes.toString(2);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return "";
    }

    /**
     * Copies field from row i of result into row i here under the key oid_field, e.g. oid 7 and
     * field cpu give 7_cpu; missing rows are created, so this collection grows to at least
     * result's length.
     */
    public void merge(Collection result, int oid, String field) {
        int cnt = result.count();
        try {
            for (int i = 0;i < cnt;i++) {
                double value = result.get(i).d(field);
                String key = ""+oid+"_"+field;
                Model m = get(i);
                if (m == null) {
                    m = new Model();
                    m.set(key, value);
                    attributes.put(i, m.toJSONObject());
                } else {
                    // No put back is needed because m wraps the stored object, so set changes it
                    // in place.
                    m.set(key, value);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public JSONArray toJSON() {
        return attributes;
    }
}
