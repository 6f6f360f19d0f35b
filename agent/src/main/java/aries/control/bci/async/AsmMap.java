/*
 * Inserts a static hook call at the start of the methods MethodFilter matches by the name put,
 * passing the receiver. patch(byte[]) parses the class, instruments each match through
 * patch(ClassWrapper, MethodNode) and re-serializes the class. The Builder copies the hook class,
 * method name and descriptor from a BCI_TYPE, and createPutCall uses them for every call it
 * builds.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

/**
 *  Mapのputの先頭にフック呼び出しを挿入します
 */

public class AsmMap extends AbstractPatch {

  private final String hookOwner, hookName, hookDescriptor;

  private AsmMap(final Builder builder) {
    this.hookOwner = builder.targetClass;
    this.hookName = builder.targetMethod;
    this.hookDescriptor = builder.targetDescriptor;
  }

  public static class Builder implements IBuilder {

    private final String targetClass;

    private final String targetMethod;

    private final String targetDescriptor;

    public Builder(final BCI_TYPE type) {
      this.targetClass = type.getClassName();
      this.targetMethod = type.start();
      this.targetDescriptor = type.startSignature();
    }

    @Override
    public AsmMap build() {
      return new AsmMap(this);
    }
  }

  @Override
  public byte[] patch(final byte[] bytes) {
    final ClassWrapper classWrapper = ASMUtil.parse(bytes);
    for (final MethodWrapper mw : (List<MethodWrapper>) classWrapper.methodWrappers) {
      if (MethodFilter.matchesMethodName(classWrapper, mw, "put")) {
        this.patch(classWrapper, mw.method);
      }
    }
    // The class is re-serialized even when no put method matched.
    return ASMUtil.toBytes(classWrapper);
  }

  /**
   * メソッドの最初にフック呼び出しを加えます。
   */
  public void patch(final ClassWrapper cw, final MethodNode mvn) {
    // Methods rejected by ASMUtil.checkTargetWithInner are skipped silently; only patched methods
    // are logged under I002.
    if (!ASMUtil.checkTargetWithInner(mvn))
      return;

    final InsnList instructions = mvn.instructions;
    // Placing the call before the first instruction makes it run before any of put's own code on
    // each invocation.
    instructions.insertBefore(instructions.getFirst(), this.createPutCall());
    Logger.info("I002", "BCI Map " + cw.getClassName() + ", " + mvn.name + mvn.desc, (byte) 1);
  }

  private InsnList createPutCall() {

    final InsnList instructionList = new InsnList();
    // In an instance method, slot 0 is this, so the map being written to is what the hook
    // receives.
    instructionList.add(ASMUtil.createALOAD(0));
    instructionList.add(ASMUtil.createINVOKESTATIC(this.hookOwner, this.hookName,
        this.hookDescriptor));
    return instructionList;
  }
}
