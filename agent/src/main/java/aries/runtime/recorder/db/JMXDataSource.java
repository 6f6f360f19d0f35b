/*
 * Holds one connection pool found over JMX: the key the monitor uses to read its counters, its
 * JNDI name, a context name and a map of extra properties.
 */
package aries.runtime.recorder.db;

import aries.util.VarargsToString;

import java.util.HashMap;
import java.util.Map;

public class JMXDataSource {
    private String key;
    private String jndiName;
    /**
     * Defaults to an empty string so a row built from a pool whose context was never set has no
     * null context; jndiName has no such default.
     */
    private String contextName = "";
    private final Map<String, Object> properties = new HashMap<String, Object>();;

    public JMXDataSource(String key) {
        this.key = key;
    }

    public JMXDataSource(String key, String jndiName) {
        this.key = key;
        this.jndiName = jndiName;
    }

    public JMXDataSource() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    /**
     * Returns this so several properties can be set in one chained expression; a repeated key
     * replaces its earlier value.
     */
    public JMXDataSource putProperty(String key, Object value) {
        this.properties.put(key, value);
        return this;
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    public String toString() {
        return VarargsToString.toString(new Object[] { this.key, this.jndiName, this.contextName });
    }

}
