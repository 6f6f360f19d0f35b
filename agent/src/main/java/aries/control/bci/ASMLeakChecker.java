package aries.control.bci;

import aries.base.LeakChecker;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMLeakChecker extends AbstractPatch{

	private final Builder builder;

	private ASMLeakChecker(Builder builder){
		this.builder = builder;
	}

	public static class Builder implements IBuilder{
		private BCI_TYPE bciType;

		public Builder(BCI_TYPE bciType){
			this.bciType = bciType;
		}
		public ASMLeakChecker build(){
			return new ASMLeakChecker(this);
		}
	}

	public boolean patch(final ClassWrapper wrapper, final MethodWrapper methodWrapper){
		if(!ASMUtil.checkTargetWithInner(methodWrapper.method)){
			return false;
		}
		String leakCheckerId = ConfigCache.getLeakCheckerIdOrNull(wrapper.getClassName() + " " + methodWrapper.getNameWithDescription());
		int id = LeakChecker.intern(leakCheckerId);
		if(id < 0){
			Logger.info("I001", "too many leak check(max 10): " + wrapper.getClassName());
		}
		return insertLeakCheck(wrapper, methodWrapper.method, leakCheckerId, id);
	}

	private boolean insertLeakCheck(final ClassWrapper wrapper, MethodNode method, String leakCheckerId, int id){
		InsnList insnList = buildLeakCheckInsns(leakCheckerId, id);
		ASMUtil.insertBefore(method.instructions, insnList);
		return true;
	}

	private InsnList buildLeakCheckInsns(String leakCheckerId, int id){
		InsnList instrument = new InsnList();
		instrument.add(ASMUtil.createPushNode(leakCheckerId));
		instrument.add(ASMUtil.createPushNode(id));
		instrument.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(), builder.bciType.start(), builder.bciType.startSignature()));

		return instrument;
	}

}
