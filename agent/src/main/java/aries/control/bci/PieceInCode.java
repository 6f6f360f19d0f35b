/*
 * Action whose boolean result Weaver.weave returns when its Condition holds.
 */
package aries.control.bci;

public interface PieceInCode {
	boolean code();
}
