package aries.base.profile;

import aries.base.profile.dummy.ProfileXMLParserDummy;

/**
 * Static entry point for DOM and SAX parser profiling. profile is never null: it starts with a
 * dummy, and set(null) installs one from newInstance().
 */
public class ProfileXMLParser {

    public static final String DOM_PARSER_START = "domParserStart";
    /**
     * The start descriptors take (Object, Object) and return Object. The end descriptors add a
     * Throwable and return void, matching the methods below.
     */
    public static final String DOM_PARSER_START_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
    public static final String DOM_PARSER_END = "domParserEnd";
    public static final String DOM_PARSER_END_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";

    public static final String SAX_PARSER_START = "saxParserStart";
    public static final String SAX_PARSER_START_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
    public static final String SAX_PARSER_END = "saxParserEnd";
    public static final String SAX_PARSER_END_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";

    private static IProfileXMLParser profile = ProfileXMLParserDummy.newInstance();

    private ProfileXMLParser() {

    }

    public static void set(IProfileXMLParser impl) {
        if (impl == null) {
            profile = ProfileXMLParserDummy.newInstance();
        } else {
            profile = impl;
        }
    }

    public static Object domParserStart(Object domParser, Object xmlFileOrName) {
        return profile.domParserStart(domParser, xmlFileOrName);
    }

    public static void domParserEnd(Object domParser, Object stat, Throwable t) {
        profile.domParserEnd(domParser, stat, t);
    }

    public static Object saxParserStart(Object saxParser, Object xmlFileOrName) {
        return profile.saxParserStart(saxParser, xmlFileOrName);
    }

    public static void saxParserEnd(Object saxParser, Object stat, Throwable t) {
        profile.saxParserEnd(saxParser, stat, t);
    }
}
