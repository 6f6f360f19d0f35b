/*
 * Prepends to a qualifying method a call to the configured type's start hook, passing a hash and a
 * string. The string is built by HookingUtil.makeNTypeStr from the service_append_naming_ntype
 * setting, the class name and the method. Both values are computed while patching and embedded as
 * constants in the bytecode.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.util.HashUtil;

public class AsmCaptureString extends AbstractPatch {

  private final Builder builder;

  public static class Builder implements IBuilder{

    private final BCI_TYPE bciType;

    public Builder(BCI_TYPE bci_type) {
      this.bciType = bci_type;
    }

    @Override
    public AsmCaptureString build() {
      return new AsmCaptureString(this);
    }
  }

  private AsmCaptureString(Builder builder) {
    this.builder = builder;
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
    if (!ASMUtil.checkTargetWithInner(mw.method)) {
      return false;
    }

    InsnList n = mw.method.instructions;
    n.insertBefore(n.getFirst(), buildCaptureStringInsns(wrapper, mw));

    return true;
  }

  private InsnList buildCaptureStringInsns(ClassWrapper wrapper, MethodWrapper mw) {
    // The setting is read at patch time, so a later change affects only classes instrumented
    // afterwards.
    String ntype = ConfigCache.getValue("service_append_naming_ntype");
    String value = HookingUtil.makeNTypeStr(ntype, wrapper.getClassName(), mw.method);

    InsnList instructions = new InsnList();

    // The hash is pushed before the string, matching the order of the start hook's parameters.
    instructions.add(ASMUtil.createPushNode(HashUtil.hash(value)));
    instructions.add(ASMUtil.createPushNode(value));
    instructions.add(
        ASMUtil.createINVOKESTATIC(
            builder.bciType.getClassName(),
            builder.bciType.start(),
            builder.bciType.startSignature()
        )
    );

    return instructions;
  }
}
