package aries.util;

/** Like java.util.Enumeration, for int values without boxing. */
public interface IntEnumeration {

    boolean hasMoreInt();

    int nextInt();
}
