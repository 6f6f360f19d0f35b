/*
 * Builds a new class named after a target class plus "JWP" while this adapter visits a source
 * class: the output takes the target's name, signature and superclass, and the interfaces of both.
 * At visitEnd the target's fields are replayed, and each qualifying target method is emitted as a
 * delegate that loads the "inner" field, casts it to the target type and invokes the same method
 * on it. When the target's superclass is not Object, the output's first constructor is removed and
 * a public no-argument one calling the superclass's no-argument constructor is added. visit must
 * run before visitEnd, because patch reads the source name visit stores.
 */
package aries.org.objectweb.asm.bootstrap.extend;

import aries.base.util.ArrayUtils;
import aries.org.objectweb.asm.Label;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MergeAdapter extends ClassWrapper {
	
	/**
	 * Names of Object's public methods, shared by all instances and refilled by each constructor;
	 * being a set, repeats add nothing.
	 */
	private static HashSet<String> objectMethod = new HashSet<String>();
	private ClassNode targetClassNode;
	private String cname;
	
	public MergeAdapter(ClassWrapper cv, ClassNode targetClassNode) {
		this.cv = cv;
		this.targetClassNode = targetClassNode;
		initObjectMethod();
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		
		String[] mergedInterfaces = ArrayUtils.concatenate(interfaces, targetClassNode.interfaces
				.toArray(new String[0]));
		// The two flags are subtracted rather than masked, so the source access must contain both
		// ACC_ABSTRACT and ACC_SUPER for the result to be the same access without them.
		cv.visit(version, access - Opcodes.ACC_ABSTRACT - Opcodes.ACC_SUPER, targetClassNode.name + "JWP",
				targetClassNode.signature, targetClassNode.superName, mergedInterfaces);
		cname = name;
	}
	
	@Override
	public void visitSource(String source, String debug) {
		super.visitSource(source, debug);
		cv.visitSource(targetClassNode.name + "JWP", debug);
	}
	
	@Override
	public void visitEnd() {
		// Fields are replayed through this adapter rather than straight into cv.
		for (FieldNode field : targetClassNode.fields) {
			field.accept(this);
		}
		for (MethodNode method : targetClassNode.methods) {
			patch(method);
		}
		if (!targetClassNode.superName.equals("java/lang/Object")) {
			defaultConstructor();
		}
		super.visitEnd();
	}
	
	private void defaultConstructor() {
		// Casts cv to ClassWrapper and edits its method list directly; only the first <init> is
		// removed, even when there are overloads.
		List<MethodNode> list = ((ClassWrapper) cv).methods;
		for (int i = 0; i < list.size(); i++) {
			MethodNode method = list.get(i);
			if (method.name.equals("<init>")) {
				list.remove(i);
				break;
			}
		}
		
		// The target's first constructor is taken out of its own list and scanned; if the target
		// has none, or it holds no INVOKESPECIAL, no replacement is emitted, although the output's
		// constructor was already removed above.
		list = targetClassNode.methods;
		for (int i = 0; i < list.size(); i++) {
			MethodNode method = list.get(i);
			if (method.name.equals("<init>")) {
				list.remove(i);
				end(method);
				break;
			}
		}
	}
	
	private void end(MethodNode method) {
		InsnList target = method.instructions;
		Iterator<AbstractInsnNode> iterator = target.iterator();
		while (iterator.hasNext()) {
			AbstractInsnNode in = iterator.next();
			// Only the first INVOKESPECIAL counts; the generated constructor's descriptor is
			// always ()V, whatever the found call's descriptor.
			if (Opcodes.INVOKESPECIAL == in.getOpcode() && in instanceof MethodInsnNode) {
				MethodInsnNode m = (MethodInsnNode) in;
				defaultConstruct(m.desc);
				break;
			}
		}
	}
	
	private void defaultConstruct(String desc) {
		// The body is aload_0, invokespecial superName.<init>()V, return, with one local entry for
		// this typed as the JWP class, for example Lcom/x/FooJWP; for target com/x/Foo.
		MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		Label start = new Label();
		Label end = new Label();
		mv.visitCode();
		mv.visitLabel(start);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, targetClassNode.superName, "<init>", "()V", false);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitLabel(end);
		mv.visitLocalVariable("this", "L" + targetClassNode.name + "JWP;", null, start, end, 0);
		mv.visitEnd();
	}
	
	public void patch(MethodNode method) {
		if (!targetMethod(method)) {
			return;
		}
		String[] exceptions = new String[method.exceptions.size()];
		method.exceptions.toArray(exceptions);
		// cv must return a MethodWrapper here, because the casts below reach into its MethodNode.
		MethodVisitor mv = cv.visitMethod(method.access, method.name, method.desc, method.signature, exceptions);
		// Resetting the label nodes lets the instructions be accepted into another visitor, which
		// then gets fresh labels.
		method.instructions.resetLabels();
		method.accept(new MethodRemapperWrapper(mv, new WrapperRemapper(cname, targetClassNode.name)));
		// Gets the "inner" field on the target, which must itself be a ClassWrapper for this cast
		// to succeed.
		FieldNode field = ASMUtility.ensureField((ClassWrapper) targetClassNode, "inner");
		
		// replace the copied body with a call delegating to the instance held in the "inner" field
		((MethodWrapper) mv).method.instructions.clear();
		((MethodWrapper) mv).method.tryCatchBlocks = null;
		((MethodWrapper) mv).method.localVariables.clear();
		
		Label start = new Label();
		Label end = new Label();
		mv.visitCode();
		mv.visitLabel(start);
		// Loads this.inner with the output class as owner and casts it to the target type so the
		// invokevirtual below has a receiver of that type.
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETFIELD, ASMUtility.getType((ClassWrapper) cv, true).getInternalName(), field.name,
				field.desc);
		mv.visitTypeInsn(Opcodes.CHECKCAST, ASMUtility.getType((ClassWrapper) targetClassNode, true).getInternalName());
		
		int slot = 1; // by the descriptor: drivers are often built without local variable tables
		for (Type arg : Type.getArgumentTypes(method.desc)) {
			mv.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
			slot += arg.getSize();
		}
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, targetClassNode.name, method.name, method.desc, false);
		// The return opcode follows the method's return type, for example IRETURN for a descriptor
		// ending in I.
		mv.visitInsn(ASMUtility.returnToOpcode(method));
		mv.visitLabel(end);
		
		// Each target local entry is replaced in the target's own list by one spanning the new
		// body's start to end, and the same entry is declared on mv, keeping names and slot
		// indices.
		List<LocalVariableNode> localVariables = method.localVariables;
		for (int i = 0; i < localVariables.size(); i++) {
			LocalVariableNode local = localVariables.get(i);
			LocalVariableNode localVariableNode = new LocalVariableNode(local.name, local.desc, local.signature,
					new LabelNode(start), new LabelNode(end), local.index);
			method.localVariables.set(i, localVariableNode);
			mv.visitLocalVariable(localVariableNode.name, localVariableNode.desc, localVariableNode.signature, start,
					end, localVariableNode.index);
		}
		mv.visitEnd();
	}
	
	private boolean targetMethod(MethodNode method) {
		// All must hold: no method with this name and descriptor is already in the output, the
		// name is not an Object method name (any overload, so equals(String) too), it has no $, it
		// is public and not static, and it is not <init> or <clinit>.
		if (!((ClassWrapper) cv).contains(method.name, method.desc) && !objectMethod.contains(method.name)
				&& !method.name.contains("$") && ASMUtility.isPublic(method.access)
				&& !ASMUtility.isStatic(method.access) && !method.name.startsWith("<")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first entry with the given slot index, or null when none matches.
	 */
	private LocalVariableNode findLocalVariable(List<LocalVariableNode> list, int index) {
		for (LocalVariableNode local : list) {
			if (local.index == index) {
				return local;
			}
		}
		return null;
	}
	
	private void initObjectMethod() {
		// getMethods lists public methods only, so the protected clone and finalize stay out of
		// the set, and a public override of either can still be delegated.
		Method[] methods = Object.class.getMethods();
		for (Method method : methods) {
			objectMethod.add(method.getName());
		}
	}
}
