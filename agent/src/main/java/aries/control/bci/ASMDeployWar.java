package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

/**
 * Brackets a method with the start and end hooks named by bciType. The start hook's result is kept
 * in a local and handed to the end hook on every return and on any thrown Throwable.
 */
public class ASMDeployWar extends AbstractPatch implements Patch{
	private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));
	private final String tag;
	private final BCI_TYPE bciType;

	private ASMDeployWar(Builder builder){
		this.tag = builder.name;
		this.bciType = builder.bciType;
	}

	public static class Builder implements IBuilder{
		private String name;
		private BCI_TYPE bciType;

		public Builder(String name, BCI_TYPE bciType){
			this.name = name;
			this.bciType = bciType;
		}

		public ASMDeployWar build(){
			return new ASMDeployWar(this);
		}
	}

	public boolean patch(final ClassWrapper wrapper, final MethodWrapper methodWrapper){
		if(!ASMUtil.checkTargetWithInner(methodWrapper.method)){
			return false;
		}
		return patchMethod(methodWrapper);
	}

	private boolean patchMethod(final MethodWrapper wrapper){
		final MethodNode method = wrapper.method;
		if(!ASMUtil.checkTargetWithInner(method)){
			return false;
		}

		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();

		// Both locals are scoped from start to end. Those labels are placed further down, only
		// after the return and catch code exist.
		final LocalVariableNode parameterVar = ASMUtil.addNewLocalVariable(method, this.nameWithPrefixB(tag), parameterType, start, end);
		final LocalVariableNode resultVar = ASMUtil.addNewLocalVariable(method, nameWithPrefixC(tag), Type.getType(Object.class), start, end);

		// Runs before each return: the result is stored through ASMCommon, then the start result
		// and a null throwable are passed to the end hook.
		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory(){
			public InsnList create(){
				InsnList instrument = new InsnList();
				ASMCommon.emitResultStore(instrument, method, ASMDeployWar.this.nameWithPrefixE(tag), start, end);
				instrument.add(ASMUtil.createALOAD(resultVar.index));
				instrument.add(ASMUtil.createACONST_NULL());
				instrument.add(ASMUtil.createINVOKESTATIC(ASMDeployWar.this.bciType.getClassName(), ASMDeployWar.this.bciType.end(), ASMDeployWar.this.bciType.endSignature()));
				return instrument;
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, this.nameWithPrefixD(tag), this.nameWithPrefixF(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				InsnList instrument = new InsnList();
				// The catch path calls the same end hook with null, the start result and the
				// caught throwable, in that order.
				instrument.add(ASMUtil.createACONST_NULL());
				instrument.add(ASMUtil.createALOAD(resultVar.index));
				instrument.add(ASMUtil.createALOAD(exception.index));
				instrument.add(ASMUtil.createINVOKESTATIC(ASMDeployWar.this.bciType.getClassName(), ASMDeployWar.this.bciType.end(), ASMDeployWar.this.bciType.endSignature()));
				return instrument;
			}
		});

		// Each insertBefore goes ahead of what is already there, so the method ends up beginning
		// with start, then the start hook code, then label.
		LabelNode label = new LabelNode();
		ASMUtil.insertBefore(method.instructions, label);
		ASMUtil.insertBefore(method.instructions, buildStartInsns(wrapper, resultVar, parameterVar));
		ASMUtil.insertBefore(method.instructions, start);
		// end is appended last so both locals stay in scope up to the close of the method.
		method.instructions.add(end);

		return true;
	}

	/**
	 * parameterVar is filled first; the start hook's return value is then stored into resultVar
	 * for both end paths.
	 */
	private InsnList buildStartInsns(final MethodWrapper wrapper, LocalVariableNode resultVar, LocalVariableNode parameterVar){
		InsnList instrument = new InsnList();
		ASMCommon.emitParameterSetup(instrument, wrapper.method, parameterVar, null);

		instrument.add(ASMUtil.createINVOKESTATIC(bciType.getClassName(), bciType.start(), bciType.startSignature()));

		instrument.add(new VarInsnNode(58, resultVar.index)); // ASTORE

		return instrument;
	}

}
