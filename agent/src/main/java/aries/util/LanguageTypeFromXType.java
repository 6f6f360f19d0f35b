package aries.util;

/**
 * The language (LanguageTypeDef: 1 Java) of the agent that made a transaction of the given type (xtype).
 * The one agent of this product is the Java agent; its transaction types are 1 (service) and 3 (standalone).
 */
public class LanguageTypeFromXType {

    public static final byte JAVA = 1;

    private LanguageTypeFromXType() {
    }

    public static byte toLanguageType(byte xtype) {
        return JAVA;
    }
}
