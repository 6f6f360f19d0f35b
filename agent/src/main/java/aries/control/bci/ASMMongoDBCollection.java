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
import aries.util.HashUtil;

/**
 * Brackets a collection method with start and end hooks. The start hook receives the receiver, the
 * method name, an id and one chosen argument.
 */
public class ASMMongoDBCollection extends AbstractPatch{

	private static final String dbCallDescriptor = "(Ljava/lang/Object;Ljava/lang/String;ILjava/lang/String;Ljava/lang/Object;)Ljava/lang/Object;";
	private static final String objectVoidDescriptor = "(Ljava/lang/Object;)V";
	private static final String throwableVoidDescriptor = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
	private final String tag;
	private final String ownerClass;
	private final String startMethod;
	private final String endMethod;

	private ASMMongoDBCollection(Builder builder){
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

		public ASMMongoDBCollection build(){
			return new ASMMongoDBCollection(this);
		}
	}

	public boolean patch(final ClassWrapper wrapper, MethodWrapper methodWrapper){
		if(!ASMUtil.checkTargetWithInner(methodWrapper.method)){
			return false;
		}

		final MethodNode method = methodWrapper.method;
		Type[] argumentTypes = Type.getArgumentTypes(method.desc);

		// -1 means null is passed for the chosen argument; static methods start at 0 instead.
		int topLeftIndex = -1;

		if(ASMUtil.isStatic(methodWrapper.method)){
			topLeftIndex = 0;
		}

		// The earliest parameter of any listed type wins, whatever its place in the list, and is
		// stored as its position plus one. E.g. (Ljava/lang/String;Lorg/bson/conversions/Bson;)
		// gives 2.
		if(argumentTypes != null && argumentTypes.length > 0){
			for(int i = 0; i < argumentTypes.length; i++){
				if("[Lcom/mongodb/DBObject;".equals(argumentTypes[i].getDescriptor())){
					topLeftIndex = i + 1;
					break;
				} else if ("Lcom/mongodb/DBObject;".equals(argumentTypes[i].getDescriptor())){
					topLeftIndex = i + 1;
					break;
				} else if("Lorg/bson/conversions/Bson;".equals(argumentTypes[i].getDescriptor())){
					topLeftIndex = i + 1;
					break;
				} else if("Ljava/lang/Object;".equals(argumentTypes[i].getDescriptor())){
					topLeftIndex = i + 1;
					break;
				} else if("Ljava/util/List;".equals(argumentTypes[i].getDescriptor())){
					topLeftIndex = i + 1;
					break;
				}
			}
		}

		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();
		final LocalVariableNode resultVar = ASMUtil.addNewLocalVariable(methodWrapper.method, nameWithPrefixC(tag), Type.getType(Object.class), start, end);

		ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory(){
			public InsnList create(){
				return buildExitInsns(resultVar);
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(methodWrapper.method, nameWithPrefixD(tag), nameWithPrefixF(tag), new CatchBlockInstructionFactory(){
			public InsnList create(LocalVariableNode exception){
				return buildErrorInsns(exception.index, resultVar);
			}
		});

		LabelNode captureEntryLabel = new LabelNode();
		ASMUtil.insertBefore(methodWrapper.method.instructions, captureEntryLabel);
		// Only a non-negative position is turned into a local slot; -1 reaches buildStartInsns
		// unchanged and pushes null.
		ASMUtil.insertBefore(methodWrapper.method.instructions, buildStartInsns(wrapper.getClassName(), method, topLeftIndex >= 0 ? ASMUtil.getArgumentIndex(methodWrapper.method, topLeftIndex) : -1, resultVar));
		ASMUtil.insertBefore(methodWrapper.method.instructions, start);
		methodWrapper.method.instructions.add(end);

		return true;
	}

	private InsnList buildStartInsns(String className, MethodNode method, int topLeftIndex, LocalVariableNode resultVar){
		InsnList instrument = new InsnList();
		instrument.add(ASMUtil.createALOAD(0)); //Collection object
		instrument.add(ASMUtil.createPushNode(method.name));
		StringBuilder sb = new StringBuilder();
		sb.append(className);
		sb.append(".");
		sb.append(method.name);
		sb.append(method.desc);
		// Same id scheme as the other profiles: a hash of "owner.name+desc", followed by the
		// string itself.
		instrument.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
		instrument.add(ASMUtil.createPushNode(sb.toString()));
		if(topLeftIndex != -1){
			instrument.add(ASMUtil.createALOAD(topLeftIndex));
		} else {
			instrument.add(ASMUtil.createACONST_NULL());
		}
		// The start hook's result becomes resultVar, which both end paths read.
		instrument.add(ASMUtil.createINVOKESTATIC(ownerClass, startMethod, dbCallDescriptor));
		instrument.add(new VarInsnNode(58, resultVar.index)); // ASTORE
		return instrument;
	}

	private InsnList buildExitInsns(LocalVariableNode resultVar){
		InsnList instrument = new InsnList();
		instrument.add(ASMUtil.createALOAD(resultVar.index));
		// A normal exit calls end with the single-argument descriptor; the catch path uses the
		// (Object, Throwable) overload of the same name.
		instrument.add(ASMUtil.createINVOKESTATIC(ownerClass, endMethod, objectVoidDescriptor));
		return instrument;
	}

	private InsnList buildErrorInsns(int exceptionIndex, LocalVariableNode resultVar){
		InsnList instrument = new InsnList();
		instrument.add(ASMUtil.createALOAD(resultVar.index));
		instrument.add(ASMUtil.createALOAD(exceptionIndex));
		instrument.add(ASMUtil.createINVOKESTATIC(ownerClass, endMethod, throwableVoidDescriptor));
		return instrument;
	}

}
