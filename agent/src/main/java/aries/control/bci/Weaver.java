/*
 * Runs pieceInCode only when condition holds, returning false when it doesn't and the piece's own
 * result otherwise.
 */
package aries.control.bci;

public class Weaver {
	private Weaver(){}
	
	public static boolean weave(Condition condition, PieceInCode pieceInCode) {
		return condition.is() && pieceInCode.code();
	}
}
