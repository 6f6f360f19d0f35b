package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Wraps a whole method in a Throwable handler that passes the caught throwable to
 * hookClass.hookMethod and then lets it propagate.
 */
public class ASMException extends AbstractPatch{

	/**
	 * The hook must be static, take a single Throwable and return void.
	 */
	private final static String throwableDescriptor = "(Ljava/lang/Throwable;)V";
	private final String tag;
	private String hookClass;
	private String hookMethod;

	public ASMException(String tag, String hookClass, String hookMethod){
		this.tag = tag;
		this.hookClass = hookClass;
		this.hookMethod = hookMethod;
	}

	public void patch2(MethodNode method){
		if(!ASMUtil.checkTargetWithInner(method)){
			return;
		}

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, this.nameWithPrefixD(tag), this.nameWithPrefixF(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				return buildCatchInsns(exception);
			}
		});
	}

	/**
	 * Leaves the method unchanged when checkTargetWithInner rejects it.
	 */
	public void patch(MethodNode method){
		if(!ASMUtil.checkTargetWithInner(method)){
			return;
		}

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, this.nameWithPrefixD(tag), this.nameWithPrefixF(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				return buildCatchInsns(exception);
			}
		});
	}

	public static void turnOff(){

	}

	private InsnList buildCatchInsns(LocalVariableNode exceptionVar){
		InsnList l = new InsnList();
		l.add(ASMUtil.createALOAD(exceptionVar));
		l.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, throwableDescriptor));

		return l;
	}
}
