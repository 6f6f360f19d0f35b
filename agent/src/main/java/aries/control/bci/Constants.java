/*
 * Shared constants for the bytecode patches: FIELD_ID_ strings that BCIFactory passes to patch
 * builders, JVM special names and descriptors, descriptor type letters, Java primitive names, and
 * separators for building dotted or slashed class and method names.
 */
package aries.control.bci;

public interface Constants {
	
    /**
     * Every FIELD_ID_ value begins with "_j5_" and ends with "_".
     */
    String FIELD_ID_JA2 = "_j5_ja2_";

    String FIELD_ID_JA4 = "_j5_ja4_";

    String FIELD_ID_JA5 = "_j5_ja5_";

    String FIELD_ID_JA6 = "_j5_ja6_";

    String FIELD_ID_JA7 = "_j5_ja7_";

    String FIELD_ID_JA8 = "_j5_ja8_";

    String FIELD_ID_JA9 = "_j5_ja9_";

    String FIELD_ID_JF0 = "_j5_jf0_";

    String FIELD_ID_JF1 = "_j5_jf1_";

    String FIELD_ID_JF2 = "_j5_jf2_";

    String FIELD_ID_JF4 = "_j5_jf4_";

    String FIELD_ID_JF5 = "_j5_jf5_";

    /**
     * These values follow their own jf numbering, not the constant names; FIELD_ID_MONGODB, for
     * example, holds jf10.
     */
    String FIELD_ID_MONGODB = "_j5_jf10_";

    String FIELD_ID_MONGODB_CURSOR = "_j5_jf14_";

    String FIELD_ID_DEPLOY_WAR = "_j5_jf15_";

    String FIELD_ID_XML_DOM_PARSER = "_j5_jf11_";

    String FIELD_ID_XML_SAX_PARSER = "_j5_jf12_";

    String FIELD_ID_RMI_REMOTE_JENNIFER_INFO = "_j5_jf13_";

    String FIELD_ID_JS1 = "_j5_js1_";

    String FIELD_ID_JS3 = "_j5_js3_";

    String FIELD_ID_JXA1 = "_j5_jxa1_";

    String FIELD_ID_JXA2 = "_j5_jxa2_";

    String FIELD_ID_JW1 = "_j5_jw1_";

    String FIELD_ID_JE0 = "_j5_je0_";

    String FIELD_ID_JE1 = "_j5_je1_";

    String FIELD_ID_JE2 = "_j5_je2_";

    String FIELD_ID_JE3 = "_j5_je3_";

    String FIELD_ID_JE4 = "_j5_je4_";

    String FIELD_ID_JX1 = "_j5_jx1_";

    String FIELD_ID_JX3 = "_j5_jx3_";

    String FIELD_ID_JM9 = "_j5_jm9_";

    String FIELD_ID_JM10 = "_j5_jm10_";

    String FIELD_INNER = "inner";

    String FIELD_ID_JF_PARAM = "_j5_jf_param_";

    String FIELD_ID_JF_LEAK = "_j5_jf_leak_";

    String FIELD_ID_JF_RS = "_j5_jf_rs_";

    String ARIES_CONNECTION_KEY = "_ARIES_CONNECTION_KEY_";

    String ARIES_MONGODB_CONNECTION_KEY = "_ARIES_MONGODB_CONNECTION_KEY_";

    /**
     * "<" is the first character shared by the JVM special names "<init>" and "<clinit>".
     */
    String SPECIAL_INIT_METHOD = "<";

    String SPECIAL_CONSTRUCTOR = "<init>";

    /**
     * Descriptor of a method that takes no arguments and returns void.
     */
    String SPECIAL_CONSTRUCTOR_DESCRIPTOR = "()V";

    String SPACE = " ";

    String DOT = ".";

    String SEMICOLON = ";";

    String START_SIGNATURE_BRACKET = "(";

    String END_SIGNATURE_BRACKET = ")";

    String EXTENSION_CLASS = ".class";

    String JAVA_LANG_OBJECT_CLASS = "java.lang.Object";

    String INTERNAL_JAVA_LANG_OBJECT_CLASS = "java/lang/Object";

    /**
     * Agent package prefixes in dotted form; the launcher prefix is narrower than the agent
     * prefix.
     */
    String START_WITH_AGENT = "aries.";

    String START_WITH_AGENT_LAUNCHER = "aries.launcher.";

    String INNER_CLASS = "$";

    /**
     * Separators for the dotted class name form and the slashed internal form.
     */
    char CLASS_PATH_DOT = '.';

    char CLASS_PATH_SLASH = '/';

    /**
     * JVM descriptor letters; TYPE_L starts an object type that ends with SEMICOLON, and TYPE_A
     * "[" marks an array.
     */
    String TYPE_B = "B";

    String TYPE_C = "C";

    String TYPE_I = "I";

    String TYPE_S = "S";

    String TYPE_J = "J";

    String TYPE_F = "F";

    String TYPE_D = "D";

    String TYPE_Z = "Z";

    String TYPE_V = "V";

    String TYPE_L = "L";

    String TYPE_A = "[";

    /**
     * Java source names of the primitive types, matching the descriptor letters above.
     */
    String BYTE = "byte";

    String CHAR = "char";

    String INT = "int";

    String SHORT = "short";

    String LONG = "long";

    String FLOAT = "float";

    String DOUBLE = "double";

    String BOOLEAN = "boolean";

    String VOID = "void";

    String IN = "IN";

    String OUT = "OUT";

    String NULL = "NULL";

    String RD = "READ";

    String RW = "WRITE";

    String TRUE = "true";

    String FALSE = "false";

    String MONITOR = "monitor";
}
