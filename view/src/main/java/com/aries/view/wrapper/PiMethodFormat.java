/*
 * Turns a profiled method record into readable text. The method descriptor is looked up in the
 * shared TYPE_MAP by the record's integer key and parsed by a FullMethodDescriptionParser chosen
 * from xtype. The parsed parts are then reassembled as return type, package, class, name and
 * parameters. The package-level static formatMethod is also used by the parameter and return
 * wrappers, which always pass root as false.
 */
package com.aries.view.wrapper;

import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.util.FullMethodDescriptionParser;
import aries.util.FullMethodDescriptionParserFactory;
import aries.util.LanguageTypeFromXType;

import com.aries.data.lang.profile.PiMethod;

public class PiMethodFormat implements PiDataFormat {
    private final PiMethod method;
    private final TYPE_MAP methodTextMap;
    private final byte xtype;

    public PiMethodFormat(PiMethod method, TYPE_MAP methodTextMap, byte xtype) {
        this.method = method;
        this.methodTextMap = methodTextMap;
        this.xtype = xtype;
    }

    @Override
    public String profileText() {
        StringBuilder format = new StringBuilder();

        // Only a positive time adds the bracketed millisecond suffix after the method text.
        if(method.time > 0) {
            format.append(String.format(" [%,d ms]", method.time));
        }

        return String.format("%1$s%2$s", getKeyValue(), format);
    }

    public String getKeyValue() {
        // A pidx of -1 is passed as root, which is the only case where the PHP transaction label
        // can apply.
        return formatMethod(xtype, method.pidx == -1, methodTextMap, method.key);
    }

    /**
     * The map is dereferenced with no null check, so a null methodTextMap throws
     * NullPointerException. The lookup runs before the PHP check, but its result is ignored in
     * that branch.
     */
    static String formatMethod(byte xtype, boolean root, TYPE_MAP methodTextMap, int textKey) {
        TYPE methodTextOrNull = methodTextMap.get(new INT(textKey));
        byte lang = LanguageTypeFromXType.toLanguageType(xtype);
        // language type 3 is PHP
        if(root && (lang == 3) && textKey == 0) {
            return "PHP Transaction";
        } else if(methodTextOrNull != null) {
            return formatMethod(xtype, methodTextOrNull.getStringValue());
        } else {
            return "NULL";
        }
    }

    /**
     * Empty parts are dropped together with their separator. If the parser yields return "void",
     * package "a.b", class "C", name "run" and parameters "()", the result is "void a.b.C.run()".
     * With an empty package, the same input gives "void C.run()".
     */
    private static String formatMethod(byte xtype, String methodText) {
        FullMethodDescriptionParser parser = FullMethodDescriptionParserFactory.getInstanceByXType(xtype);
        String paramPart = parser.getAllParameterDescription(methodText, false);
        String returnPart = parser.getReturnTypeDescription(methodText, "");
        String methodName = parser.getMethodName(methodText);
        String packageName = parser.getPackageName(methodText, "");
        String className = parser.getSimpleClassName(methodText, "");
        String r = "";
        if(returnPart.length() > 0) r += returnPart + " ";
        if(packageName.length() > 0) r += packageName + ".";
        if(className.length() > 0) r += className + ".";
        r += methodName + paramPart;
        return r;
    }

    public int getType() {
        return method.type;
    }

    public PiMethod getData() {
        return method;
    }

    public int getIdx() {
        return method.idx;
    }

    public int getPIdx() {
        return method.pidx;
    }

    public long getSTime() {
        return method.stime;
    }

    public long getTime() {
        return method.time;
    }

    public long getCPU() {
        return method.cpu;
    }

    public long getSCPU() {
        return method.scpu;
    }
}
