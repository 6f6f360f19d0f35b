/*
 * Inserts a call to a static hook at the very start of the add and addElement methods of a class,
 * passing the receiver. patch(byte[]) parses the class, lets MethodFilter pick methods by those
 * names, instruments each through patch(ClassWrapper, MethodNode) and re-serializes the class. The
 * hook's owner, name and descriptor all come from the BCI_TYPE.IType held by the Builder.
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
 *  Collectionのadd/addElementの先頭にフック呼び出しを挿入します
 */

public class AsmCollection extends AbstractPatch {

  private final Builder builder;

  private AsmCollection(final Builder builder) {
    this.builder = builder;
  }

  public static class Builder implements IBuilder {

    private final BCI_TYPE.IType type;

    public Builder(final BCI_TYPE.IType type) {
      this.type = type;
    }

    @Override
    public AsmCollection build() {
      return new AsmCollection(this);
    }
  }

  @Override
  public byte[] patch(final byte[] bytes) {
    final ClassWrapper classWrapper = ASMUtil.parse(bytes);
    for (final MethodWrapper mw : (List<MethodWrapper>) classWrapper.methodWrappers) {
      if (MethodFilter.matchesMethodNames(classWrapper, mw, new String[] { "add", "addElement" })) {
        this.patch(classWrapper, mw.method);
      }
    }
    // The result goes through ASMUtil.toBytes even when no method matched.
    return ASMUtil.toBytes(classWrapper);
  }

  /**
   * メソッドの先頭にフック呼び出しを追加します。
   */
  public void patch(final ClassWrapper cw, final MethodNode method) {
    // Methods rejected by ASMUtil.checkTargetWithInner are left untouched and are not logged.
    if (!ASMUtil.checkTargetWithInner(method))
      return;

    final InsnList instructions = method.instructions;
    // Inserting before the first existing instruction makes the hook run before any of the
    // method's own code, on every call.
    instructions.insertBefore(instructions.getFirst(), this.createEntryHook());
    Logger.info("I002", "BCI Collection " + cw.getClassName() + ", " + method.name + method.desc,
        (byte) 1);
  }

  private InsnList createEntryHook() {

    final InsnList instructionList = new InsnList();
    // In an instance method, slot 0 holds this, so the collection being added to is the value
    // pushed for the hook.
    instructionList.add(ASMUtil.createALOAD(0));

    instructionList
        .add(ASMUtil.createINVOKESTATIC(this.builder.type.getClassName(),
            this.builder.type.start(), this.builder.type.startSignature()));

    return instructionList;
  }

}
