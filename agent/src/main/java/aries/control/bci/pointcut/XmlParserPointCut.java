/*
 * Instruments the parse methods of either the JDK DOM DocumentBuilder or the SAX parser class,
 * chosen by one of two factories that fix the target class name and BCI type. The constructor
 * builds a PatchExecutor for that type and calls refresh, which rebuilds the class and method map
 * and refreshes the filter. For each class offered to perform, three conditions must hold: the
 * trace_xml_parser setting is on, the filter allows the class, and getSelector finds a pointcut.
 * applyPatch then hands the class to the executor, whose callback patches only hookable methods
 * that match the pointcut.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class XmlParserPointCut extends AbstractPointCut {

	private static final String DOCUMENT_BUILDER_CLASS = "javax.xml.parsers.DocumentBuilder";
    private static final String SAX_PARSER_CLASS = "javax.xml.parsers.SAXParser";
    /**
     * Fully qualified name of the class whose parse methods are hooked; each factory sets it once
     * and it never changes.
     */
    private final String parserClassName;

	private XmlParserPointCut(String parserClassName, BCI_TYPE type) {
        this.parserClassName = parserClassName;
        // The executor label is the simple class name, so the DOM and SAX instances both report as
        // XmlParserPointCut and differ only in their BCI type.
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), type);
        refresh();
    }
	
	public static XmlParserPointCut newDocumentBuilder() {
		return new XmlParserPointCut(DOCUMENT_BUILDER_CLASS, BCI_TYPE.XML_DOM_PARSER);
	}

	public static XmlParserPointCut newSaxParser() {
        return new XmlParserPointCut(SAX_PARSER_CLASS, BCI_TYPE.XML_SAX_PARSER);
    }
	
	@Override
	public void refresh() {
        // Replaces the whole map rather than adding to it, so calling refresh again leaves one
        // entry for the parser class.
        this.classPointCuts = createParseHook();
        filter().refresh();
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class c, byte[] bytesOrNull, final ClassWrapper cr) {
		if (ConfigCache.getBoolean("trace_xml_parser") == false) {
			return false;
		}
		if (filter().allow(cr) == false) {
			return false;
		}
		MethodPointCut2 rt = getSelector(cr);
		if (rt != null) {
			if (applyPatch(cr, rt)) {
				Logger.info("I002", "RT Class redefine " + cr.getClassName());
				return true;
			}
		}
		return false;
	}

	private boolean applyPatch(ClassWrapper classWrapper, MethodPointCut2 rt) {
        return patchExecutor.patch(classWrapper, rt, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper m, ClassWrapper cr, MethodPointCut2 rt) {
                // Both checks must pass: the method must be hookable for this class name and must
                // match the selected pointcut, or the executor skips it.
                return MethodFilter.isHookableMethod(cr.getClassName(), m) && ASMPointCutUtil.isMethodOk(m, rt);
            }

            @Override
            public boolean patch(MethodWrapper m, Patch p, ClassWrapper cr) {
                return p.patch(cr, m);
            }
        });
    }
	
	private ClassPointCutMap createParseHook() {
        ClassPointCutMap rt = new ClassPointCutMap();
        // Only the method name is given here, so overloads are narrowed later by isMethodOk
        // against the pointcut.
        rt.addMethod(parserClassName, "parse");
        return rt;
    }
}
