package aries.base;

/**
 * Version strings kept as mutable public static fields.
 */
public class Version {
    public static String IMPLEMENTATION_VERSION = "5.5.2";
    public static String SPECIFICATION_VERSION = "5.5.2";
}
