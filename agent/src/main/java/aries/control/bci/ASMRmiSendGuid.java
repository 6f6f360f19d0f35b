/*
 * Instruments an outgoing RMI call method. A static start hook at the top receives this, a hash
 * and the text of the "class.method+descriptor" key, and a hash and the text of an ntype string
 * derived from configuration. A static end hook that receives only this runs before each return.
 * The hook class, names and descriptors come from the BCI_TYPE passed to the builder, and patch
 * applies both hooks without any target check and always returns true.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

/**
 * ASM :RMI GUID - Send
 */
public class ASMRmiSendGuid extends AbstractPatch implements Patch {
	private final String hookClassName;

	private final String startMethod;

	private final String startSignature;

	private final String endMethod;
	private final String endSignature;

	private ASMRmiSendGuid(Builder b) {
		this.hookClassName = b.hookClassName;
		this.startMethod = b.startMethod;
		this.startSignature = b.startSignature;
		this.endMethod = b.endMethod;
		this.endSignature = b.endSignature;
	}

	public static class Builder implements IBuilder {

		private String hookClassName;
		private String startMethod;
		private String startSignature;
		private String endSignature;
		private String endMethod;

		public Builder(BCI_TYPE bciType) {
			this.hookClassName = bciType.getClassName();
			this.startMethod = bciType.start();
			this.startSignature = bciType.startSignature();
			this.endMethod = bciType.end();
			this.endSignature = bciType.endSignature();
		}

		@Override
		public ASMRmiSendGuid build() {
			return new ASMRmiSendGuid(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, final MethodWrapper mw) {
		instrumentSendGuid(cw, mw.method);

		return true;
	}

	/**
	 * RMI-GUID-Send
	 *
	 * @param cw
	 * @param mn
	 */
	private MethodNode instrumentSendGuid(final ClassWrapper cw, final MethodNode mn) {
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				// A fresh list is built on each create call, since an ASM instruction node can
				// belong to only one list.
				InsnList il = buildEndHookInstructions();
				return il;
			}
		});

		ASMUtil.insertBefore(mn.instructions, buildStartHookInstructions(cw, mn));
		return mn;
	}

	private InsnList buildEndHookInstructions() {
		InsnList insns = new InsnList();
		// The end hook's only argument is slot 0, so the target must be an instance method.
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, endMethod, endSignature));
		return insns;
	}

	private InsnList buildStartHookInstructions(ClassWrapper cw, MethodNode mn) {
		StringBuilder sb = new StringBuilder();
		// For example, class a.B with method call(I)V gives the key "a.B.call(I)V".
		sb.append(cw.getClassName()).append(".").append(mn.name).append(mn.desc);
		String m = sb.toString();

		String configVal;
		// Read while patching, and the resulting ntype is pushed as a constant, so a later change
		// to this setting affects only classes patched afterwards.
		configVal = ConfigCache.getValue("profile_externalcall_ntype");

		String ntype = HookingUtil.makeNTypeStr(configVal, cw.getClassName(), mn);

		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(0));
		// Each string is preceded by its hash, so the start descriptor must take this followed by
		// two hash-and-String pairs in this order.
		insns.add(ASMUtil.createPushNode(HashUtil.hash(m)));
		insns.add(ASMUtil.createPushNode(m));
		insns.add(ASMUtil.createPushNode(HashUtil.hash(ntype)));
		insns.add(ASMUtil.createPushNode(ntype));
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, startMethod, startSignature));

		return insns;
	}

}
