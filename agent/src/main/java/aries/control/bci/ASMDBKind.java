/*
 * On method entry, looks up the DB call code registered in ASMCommon under the instrumented
 * class's name and passes it to a static hook. The Builder reads the hook's owner, name and
 * descriptor from a BCI_TYPE. patch inserts the call and a label at the start of the method and
 * appends a second label after the last instruction.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * 메소드 시작 시점에 클래스 이름으로 조회한 DB 종류 코드를 지정된 static 메소드로 전달하는 클래스.
 * 
 */
public class ASMDBKind extends AbstractPatch implements Patch {
	/**
	 * Static hook that receives the code; its descriptor must take a single int-compatible
	 * argument.
	 */
	private final String kindOwner;
	private final String kindMethodName;
	private final String kindMethodDesc;

	private ASMDBKind(Builder builder) {
		kindOwner = builder.owner;
		kindMethodName = builder.methodName;
		kindMethodDesc = builder.methodDesc;
	}

	/**
	 * 
	 * @see aries.control.bci.IBuilder
	 * 
	 */
	public static class Builder implements IBuilder {
		private String owner;
		private String methodName;
		private String methodDesc;

		public Builder(BCI_TYPE path) {
			this.owner = path.getClassName();
			this.methodName = path.start();
			this.methodDesc =  path.startSignature();
		}

		@Override
		public ASMDBKind build() {
			return new ASMDBKind(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw ) {
		return insertKindLookup(cw, mw.method);
	}

	/**
	 * 종류 코드 전달 호출을 메소드 앞에 삽입하고, 시작과 끝에 label을 추가한다.
	 */
	private boolean insertKindLookup(ClassWrapper wrapper, MethodNode method) {
		// When the method is not a target, it is left unchanged and false is returned.
		if (ASMUtil.checkTargetWithInner(method) == false)
			return false;

		final LabelNode ln = new LabelNode();
		final LabelNode ln2 = new LabelNode();
		// The code is looked up now, while the class is being patched, so a registration made
		// later does not reach code already patched.
		ASMUtil.insertBefore(method.instructions, buildKindCall(wrapper.getClassName()));
		ASMUtil.insertBefore(method.instructions, ln);
		// ln2 is appended after the last existing instruction; the shown code references neither
		// ln nor ln2 again.
		method.instructions.add(ln2);
		return true;
	}

	private InsnList buildKindCall(String ownerName) {
		InsnList il=new InsnList();
		// An unregistered class name pushes 21, the DB default from ASMCommon.getDBCallType.
		il.add( ASMUtil.createPushNode( ASMCommon.getDBCallType(ownerName)));
		il.add(ASMUtil.createINVOKESTATIC( kindOwner, kindMethodName, kindMethodDesc));
		return il;
	}
}
