/*
 * Yes-or-no test that Weaver.weave checks before it runs a PieceInCode.
 */
package aries.control.bci;

public interface Condition {

	boolean is();

}
