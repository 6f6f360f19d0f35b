package aries.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaParserTest {

    @Test
    void partsOfAFullMethodDescription() {
        FullMethodDescriptionParser p = FullMethodDescriptionParserFactory.getInstanceByXType((byte) 1);
        String d = "com.shop.OrderService.find(Ljava/lang/String;[IJ)Ljava/util/List;";
        assertEquals("com.shop", p.getPackageName(d, ""));
        assertEquals("OrderService", p.getSimpleClassName(d, ""));
        assertEquals("find", p.getMethodName(d));
        assertEquals("(String, int[], long)", p.getAllParameterDescription(d, true));
        assertEquals("(java.lang.String, int[], long)", p.getAllParameterDescription(d, false));
        assertEquals("List", p.getReturnTypeDescription(d, ""));
        assertTrue(p.isReturnCapturable(d));

        String methodOnly = "run()V";
        assertEquals("-", p.getSimpleClassName(methodOnly, "-"));
        assertEquals("run", p.getMethodName(methodOnly));
        assertFalse(p.isReturnCapturable(methodOnly));
        assertEquals("Main", JavaParser.INSTANCE.getSimpleClassName("Main.a()", null));
        assertEquals("none", p.getReturnTypeDescription("Main.a()", "none"));
    }

    @Test
    void descriptorsAreValidatedAndShortened() {
        assertTrue(JavaDescriptionValidator.validate("a.B.c(I)V"));
        assertFalse(JavaDescriptionValidator.validate("c(I)V"));
        assertFalse(JavaDescriptionValidator.validate("a.B.c(Q)V"));
        assertFalse(JavaDescriptionValidator.validate("a.B.c(I)"));
        assertEquals("(String,Entry[][])", JavaClassUtils.simpleDescription("(Ljava/lang/String;[[Ljava/util/Map$Entry;)V"));
        assertNull(JavaClassUtils.simpleDescription("(Ljava/lang/String)V"));
    }
}
