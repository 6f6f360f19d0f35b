/*
 * Keys MongoDB clients like ConnectionKey: a new key registers its identity hash in
 * MongoDBConnectionTrace with a null value and removes it on finalize.
 */
package aries.base.sql;

public class MongoDBConnectionKey {

    private int key = hashCode();

    private MongoDBConnectionKey() {
        MongoDBConnectionTrace.regist(key);
    }

    public int getKey() {
        return key;
    }

    /**
     * Returns a set field unchanged, so a key is only made for a null field.
     */
    public static Object init(Object field) {
        if (field == null) {
            return createKey();
        }
        return field;
    }

    private static Object createKey() {
        return new MongoDBConnectionKey();
    }

    @Override
    protected void finalize() throws Throwable {
        MongoDBConnectionTrace.remove(key);
        super.finalize();
    }
}
