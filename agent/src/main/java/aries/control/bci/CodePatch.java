/*
 * One edit applied to one method, called by CodePatchExecutor for each selected method.
 */
package aries.control.bci;

import aries.org.objectweb.asm.extend.MethodWrapper;

public interface CodePatch {

	void execute(MethodWrapper mwrapper);

}
