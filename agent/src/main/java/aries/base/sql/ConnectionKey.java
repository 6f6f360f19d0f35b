/*
 * Creates per-field keys that register a connection's class name in ConnectionTrace under the
 * key's identity hash, and remove that entry when the key is finalized.
 */
package aries.base.sql;

public class ConnectionKey {

    public static final String INIT_METHOD = "init";

    public static final String INIT_METHOD_SIGNATURE = "(Ljava/lang/Object;ZLjava/lang/Object;)Ljava/lang/Object;";

    /**
     * Field initializers run before the constructor body, so key is already set when regist uses
     * it.
     */
    private final int key = hashCode();

    private ConnectionKey(Object obj) {
        ConnectionTrace.regist(key, obj.getClass().getName());
    }

    public static Object init(Object field, boolean ignore, Object obj) {
        // An existing key is returned as is, so at most one key is made per null field; ignore
        // yields null instead.
        if (field == null) {
            return createKeyOrNull(ignore, obj);
        }
        return field;
    }

    private static Object createKeyOrNull(boolean ignore, Object obj) {
        return ignore ? null : new ConnectionKey(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        ConnectionTrace.remove(key);
        super.finalize();
    }
}
