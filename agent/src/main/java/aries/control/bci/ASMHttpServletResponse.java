package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;

/**
 * Reports the first int parameter to the start hook on entry. No end hook and no locals are added.
 */
public class ASMHttpServletResponse extends ASMAbstractServiceProfile{
	private final BCI_TYPE bciType;

	private ASMHttpServletResponse(Builder builder){
		this.bciType = builder.bciType;
	}

	public static class Builder implements IBuilder{
		private BCI_TYPE bciType;

		public Builder(BCI_TYPE bciType){
			this.bciType = bciType;
		}

		public ASMHttpServletResponse build(){
			return new ASMHttpServletResponse(this);
		}
	}

	public boolean patch(final ClassWrapper wrapper, final MethodWrapper methodWrapper){
		// Returns false, leaving the method unchanged, when there is no int parameter.
		int index = ASMUtil.findFirstArgumentTypes(methodWrapper.method, "I");
		if(index == -1){
			return false;
		}
		return insertCallAtStart(index, methodWrapper);
	}

	private boolean insertCallAtStart(int index, MethodWrapper methodWrapper){
		InsnList list = new InsnList();
		list.add(ASMUtil.createILOAD(index));
		list.add(ASMUtil.createINVOKESTATIC(bciType.getClassName(), bciType.start(), bciType.startSignature()));
		// The call goes right after the first instruction node, not ahead of it.
		methodWrapper.method.instructions.insert(methodWrapper.method.instructions.getFirst(), list);
		return true;
	}
}
