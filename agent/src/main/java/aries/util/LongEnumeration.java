package aries.util;

/** Like java.util.Enumeration, for long values without boxing. */
public interface LongEnumeration {

    boolean hasMoreLong();

    long nextLong();
}
