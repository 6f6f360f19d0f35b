/*
 * Start and end pairs for DOM and SAX parsing; each start returns an Object, and each end takes a
 * stat, a result stat and an exception.
 */
package aries.base.profile;

public interface IProfileXMLParser {
    Object domParserStart(Object instance, Object methodName);
    void domParserEnd(Object stat, Object resultStat, Throwable exception);

    Object saxParserStart(Object instance, Object methodName);
    void saxParserEnd(Object stat, Object resultStat, Throwable exception);
}
