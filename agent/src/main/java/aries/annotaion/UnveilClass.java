package aries.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose names must stay as written (not obfuscated): instrumented code calls it by name. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface UnveilClass {
}
