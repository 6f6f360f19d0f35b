/*
 * Instruments a method that takes a single String argument. Just before each return, a static hook
 * receives the returned value, the receiver and the String, and the hook supplies the value
 * actually returned. patch(MethodWrapper) screens the method with ASMUtil.checkTargetWithLookup,
 * then instrumentReturns checks the signature and inserts the calls. The hook owner and name come
 * from the BCI_TYPE.IType given to the Builder, while the descriptor is fixed here.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

/**
 *  自動トレーシングを設定します
 */

public class AsmContext extends AbstractPatch {

  /**
   * The descriptor has three parameters, but createHookCall emits only two loads. The first Object
   * is the reference already on the operand stack at the return point, and the Object result takes
   * its place as the returned value.
   */
  private static final String hookDescriptor = "(Ljava/lang/Object;"
      + "Ljava/lang/Object;"
      + "Ljava/lang/String;"
      + ")Ljava/lang/Object;";

  private final String hookOwner;

  private final String hookName;

  private AsmContext(final Builder builder) {
    this.hookOwner = builder.targetClass;
    this.hookName = builder.targetMethod;
  }

  public static class Builder implements IBuilder {

    private final String targetClass;

    private final String targetMethod;

    public Builder(final BCI_TYPE.IType type) {
      this.targetClass = type.getClassName();
      this.targetMethod = type.start();
    }

    @Override
    public AsmContext build() {
      return new AsmContext(this);
    }
  }

  @Override
  public boolean patch(final MethodWrapper mw) {

    if (!ASMUtil.checkTargetWithLookup(mw.method)) {
      return false;
    }

    return this.instrumentReturns(mw.method);
  }

  private boolean instrumentReturns(final MethodNode mvn) {

    final Type[] arguments = Type.getArgumentTypes(mvn.desc);
    // Any other signature is rejected with false and left unchanged, so argumentIds[1] below
    // refers to the String parameter.
    if (arguments.length != 1 || !"Ljava/lang/String;".equals(arguments[0].getDescriptor())) {
      return false;
    }
    final int[] argumentIds = ASMUtil.getFixedArgumentIndices(mvn);
    final InsnList instructions = mvn.instructions;
    for (final Iterator iterator = instructions.iterator(); iterator.hasNext();) {
      final AbstractInsnNode instruction = (AbstractInsnNode) iterator.next();
      if (ASMUtil.isReturnNode(instruction)) {
        // Indices 0 and 1 of the fixed argument indices are loaded. A fresh list is built for each
        // return because an ASM instruction node can belong to only one list.
        instructions.insertBefore(instruction, //
            this.createHookCall(argumentIds[0], argumentIds[1]));
      }
    }
    return true;
  }

  private InsnList createHookCall(final int firstIndex, final int secondIndex) {

    final InsnList instructionList = new InsnList();
    instructionList.add(ASMUtil.createALOAD(firstIndex));
    instructionList.add(ASMUtil.createALOAD(secondIndex));
    instructionList.add(ASMUtil.createINVOKESTATIC(this.hookOwner, this.hookName,
        AsmContext.hookDescriptor));
    return instructionList;
  }

  /**
   * Works like patch, but any exception is logged under I001 and swallowed, and the boolean result
   * is dropped.
   */
  public void patchForLwst(final MethodWrapper mw) {
    try {
      this.patch(mw);
    } catch (final Exception e) {
      Logger.info("I001", e);
    }
  }
}
