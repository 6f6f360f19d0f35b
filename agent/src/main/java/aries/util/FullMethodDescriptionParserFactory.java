package aries.util;

public class FullMethodDescriptionParserFactory {

    private FullMethodDescriptionParserFactory() {
    }

    /** The parser of the language; Java's for every language type, Java being the one agent language. */
    public static FullMethodDescriptionParser getInstanceByLanguageType(byte languageType) {
        return JavaParser.INSTANCE;
    }

    public static FullMethodDescriptionParser getInstanceByXType(byte xtype) {
        return getInstanceByLanguageType(LanguageTypeFromXType.toLanguageType(xtype));
    }
}
