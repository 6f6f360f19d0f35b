package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Instruments methods returning java.sql.Connection so the end hook sees, and can replace, the
 * connection being returned.
 */
public class ASMGetConnection extends AbstractPatch implements Patch{
	private static final String stringPairDescriptor = "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;";
	private static final String connectionDescriptor = "(Ljava/sql/Connection;Ljava/lang/Object;Ljava/lang/Throwable;)Ljava/sql/Connection;";
	private final String tag;
	private final String ownerClass;
	private final String startMethod;
	private final String endMethod;

	private ASMGetConnection(Builder builder){
		this.tag = builder.tag;
		this.ownerClass = builder.ownerClass;
		this.startMethod = builder.startMethod;
		this.endMethod = builder.endMethod;
	}

	public static class Builder implements IBuilder{
		private String tag;
		private String ownerClass;
		private String startMethod;
		private String endMethod;

		public Builder(String tag, BCI_TYPE bciType){
			this.tag = tag;
			this.ownerClass = bciType.getClassName();
			this.startMethod = bciType.start();
			this.endMethod = bciType.end();
		}

		public ASMGetConnection build(){
			return new ASMGetConnection(this);
		}
	}

	public boolean patch(MethodWrapper methodWrapper){
		return instrumentConnection(methodWrapper.method);
	}

	private boolean instrumentConnection(MethodNode method){
		Type returnType = Type.getReturnType(method.desc);
		// Only Connection-returning methods qualify. The end hook's descriptor consumes the
		// Connection on the stack at each return and leaves its own Connection to be returned.
		if(!"Ljava/sql/Connection;".equals(returnType.getDescriptor()) || !ASMUtil.checkTargetWithInner(method)){
			return false;
		}

		// Position of the first String parameter, reported as the connection string. It stays -1
		// when there is none, and the start hook then gets null.
		int connStrIndex = -1;
		Type[] argumentTypes = Type.getArgumentTypes(method.desc);
		for(int i = 0; i < argumentTypes.length; i++){
			if("Ljava/lang/String;".equals(argumentTypes[i].getDescriptor())){
				if(ASMUtil.isStatic(method)){
					connStrIndex = i;
				} else {
					connStrIndex= i + 1;
				}
				break;
			}
		}

		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();

		final LocalVariableNode resultVar = ASMUtil.addNewLocalVariable(method, nameWithPrefixC(tag), Type.getType(Object.class), start, end);

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, nameWithPrefixD(tag), nameWithPrefixZ(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				return buildCatchInsns(exception, resultVar);
			}
		});

		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory(){
			public InsnList create(){
				return buildEndInsns(resultVar);
			}
		});

		// Only a found position is mapped to a local slot; -1 passes through unchanged.
		InsnList startInsns = buildStartInsns(resultVar, start, connStrIndex >= 0 ? ASMUtil.getArgumentIndex(method, connStrIndex) : -1);
		ASMUtil.insertBefore(method.instructions, startInsns);
		ASMUtil.insertBefore(method.instructions, start);
		method.instructions.add(end);
		return true;
	}

	private InsnList buildStartInsns(LocalVariableNode resultVar, LabelNode label, int connStrIndex){
		InsnList instrument = new InsnList();
		// The start hook receives the connection string (or null) plus a null second argument. Its
		// Object result becomes resultVar.
		instrument.add(connStrIndex != -1 ? ASMUtil.createALOAD(connStrIndex) : ASMUtil.createACONST_NULL());
		instrument.add(ASMUtil.createACONST_NULL());
		instrument.add(ASMUtil.createMethodInsn(184, ownerClass, startMethod, stringPairDescriptor)); // INVOKESTATIC
		instrument.add(ASMUtil.createASTORE(resultVar));
		return instrument;
	}

	private InsnList buildEndInsns(LocalVariableNode resultVar){
		InsnList instrument = new InsnList();
		// At each return the stack already holds the returned Connection. Pushing resultVar and a
		// null throwable completes the (Connection, Object, Throwable) call, whose result is what
		// the method now returns.
		instrument.add(ASMUtil.createALOAD(resultVar.index));
		instrument.add(ASMUtil.createACONST_NULL());
		instrument.add(ASMUtil.createMethodInsn(184, ownerClass, endMethod, connectionDescriptor)); // INVOKESTATIC
		return instrument;
	}

	private InsnList buildCatchInsns(LocalVariableNode exceptionVar, LocalVariableNode resultVar){
		InsnList instrument = new InsnList();
		// No connection exists on the throwing path, so null fills the Connection slot.
		instrument.add(ASMUtil.createACONST_NULL());
		instrument.add(ASMUtil.createALOAD(resultVar.index));
		instrument.add(ASMUtil.createALOAD(exceptionVar.index));
		instrument.add(ASMUtil.createMethodInsn(184, ownerClass, endMethod, connectionDescriptor)); // INVOKESTATIC

		return instrument;
	}
}
