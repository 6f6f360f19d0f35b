package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;
import aries.util.HashUtil;

/**
 * Brackets a method with start and end hooks. An optional check hook can end the method before its
 * own code runs.
 */
public class ASMHttpServiceProfile extends ASMAbstractServiceProfile{
	private final String tag;
	private final String ownerClass;
	private final String startMethod;
	private final String endMethod;
	private final String checkMethod;

	private ASMHttpServiceProfile(Builder builder){
		this.tag = builder.tag;
		this.ownerClass = builder.ownerClass;
		this.startMethod = builder.startMethod;
		this.endMethod = builder.endMethod;
		this.checkMethod = builder.checkMethod;
	}

	public static class Builder implements IBuilder{
		private String tag;
		private String ownerClass;
		private String startMethod;
		private String endMethod;
		private String checkMethod;

		public Builder(String tag, BCI_TYPE bciType){
			this.tag = tag;
			this.ownerClass = bciType.getClassName();
			this.startMethod = bciType.start();
			this.endMethod = bciType.end();
		}

		/**
		 * If this is never called, checkMethod stays null and no early-exit check is emitted.
		 */
		Builder withCheckMethod(String checkMethod){
			this.checkMethod = checkMethod;
			return this;
		}

		public ASMHttpServiceProfile build(){
			return new ASMHttpServiceProfile(this);
		}
	}

	public boolean patch(final ClassWrapper wrapper, MethodWrapper methodWrapper){
		final MethodNode method = methodWrapper.method;
		if(!ASMUtil.checkTargetWithInner(method)){
			return false;
		}

		final LabelNode start = new LabelNode();
		final LabelNode end = new LabelNode();
		final LocalVariableNode resultVar = ASMUtil.addNewLocalVariable(method, nameWithPrefixC(tag), Type.getType(Object.class), start, end);

		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory(){
			public InsnList create(){
				InsnList insnList = new InsnList();
				// A normal exit reports a null throwable; the catch path passes the caught one
				// through the same (Object, Throwable) end hook.
				insnList.add(ASMUtil.createALOAD(resultVar.index));
				insnList.add(ASMUtil.createACONST_NULL());
				insnList.add(ASMUtil.createINVOKESTATIC(ownerClass, endMethod, "(Ljava/lang/Object;Ljava/lang/Throwable;)V"));
				return insnList;
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(methodWrapper.method, nameWithPrefixD(tag), nameWithPrefixF(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				InsnList insnList = new InsnList();
				insnList.add(ASMUtil.createALOAD(resultVar.index));
				insnList.add(ASMUtil.createALOAD(exception.index));
				insnList.add(ASMUtil.createINVOKESTATIC(ownerClass, endMethod, "(Ljava/lang/Object;Ljava/lang/Throwable;)V"));
				return insnList;
			}
		});

		// Jump target for the check below. It ends up after the entry code, at the method's own
		// first instruction.
		LabelNode captureEntryLabel = new LabelNode();
		ASMUtil.insertBefore(method.instructions, captureEntryLabel);

		Type returnType = Type.getReturnType(method.desc);
		ASMUtil.insertBefore(method.instructions, buildEntryInsns(wrapper, method, resultVar, captureEntryLabel, returnType));
		ASMUtil.insertBefore(method.instructions, start); //Move the vars Def to be just here
		method.instructions.add(end);

		return true;
	}

	private InsnList buildEntryInsns(ClassWrapper wrapper, MethodNode method, LocalVariableNode resultVar, LabelNode captureEntryLabel, Type returnType){
		InsnList instrument = new InsnList();
		// Only instance methods call the start hook, passing locals 1 and 2, the first two
		// parameters after this.
		if(!ASMUtil.isStatic(method)){
			StringBuilder sb = new StringBuilder();
			sb.append(wrapper.getClassName());
			sb.append(".");
			sb.append(method.name);
			sb.append(method.desc);
			// The id is a hash of "owner.name+desc", e.g. "a/B.run()V", pushed along with the
			// string itself.
			instrument.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
			instrument.add(ASMUtil.createPushNode(sb.toString()));
			instrument.add(ASMUtil.createALOAD(1));
			instrument.add(ASMUtil.createALOAD(2));
			instrument.add(ASMUtil.createINVOKESTATIC(ownerClass, startMethod, "(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
		}
		instrument.add(new VarInsnNode(58, resultVar.index)); // ASTORE
		
		// A false (0) check result jumps to the method body; any other value falls through to the
		// return built by addReturn.
		if(checkMethod != null){
			instrument.add(ASMUtil.createALOAD(resultVar.index));
			instrument.add(ASMUtil.createINVOKESTATIC(ownerClass, checkMethod, "(Ljava/lang/Object;)Z"));
			instrument.add(new InsnNode(3)); // ICONST_0
			instrument.add(new JumpInsnNode(159, captureEntryLabel)); // IF_ICMPEQ
			super.addReturn(instrument, returnType, resultVar.index, ownerClass);
		}

		return instrument;
	}

}
