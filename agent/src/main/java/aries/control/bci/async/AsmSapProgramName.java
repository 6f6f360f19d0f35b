/*
 * Rewrites a method so that each static field instruction on AbSysInfo.programName is replaced by
 * a call to a static hook taken from the Builder's BCI_TYPE. patch(ClassWrapper, MethodWrapper)
 * screens the method with ASMUtil.checkTarget, then replaceProgramName scans the instructions and
 * swaps each match in place. It returns true whether or not a match was found.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.FieldInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

/**
 * AbSysInfo.programNameの静的フィールド参照をフック呼び出しに置き換えます
 */
public class AsmSapProgramName extends AbstractPatch {

  private final Builder builder;

  private AsmSapProgramName(final Builder builder) {
    this.builder = builder;
  }

  public static class Builder implements IBuilder {

    private final BCI_TYPE type;

    public Builder(final BCI_TYPE type) {
      this.type = type;
    }

    @Override
    public AsmSapProgramName build() {
      return new AsmSapProgramName(this);
    }
  }

  @Override
  public boolean patch(final ClassWrapper cw, final MethodWrapper mw) {
    if (!ASMUtil.checkTarget(mw.method)) {
      return false;
    }
    return this.replaceProgramName(mw.method);
  }

  private boolean replaceProgramName(final MethodNode method) {
    final LabelNode startLabel = new LabelNode();
    final InsnList instructions = method.instructions;
    ASMUtil.insertBefore(instructions, startLabel);
    for (final Iterator it = instructions.iterator(); it.hasNext();) {
      final AbstractInsnNode instruction = (AbstractInsnNode) it.next();
      // ASMUtil.isStaticField filters first, and the instanceof check guards the cast below.
      if (!ASMUtil.isStaticField(instruction) || !(instruction instanceof FieldInsnNode))
        continue;
      final FieldInsnNode fieldInstruction = (FieldInsnNode) instruction;
      if (!fieldInstruction.owner.equals("com/sap/conn/rfc/engine/AbSysInfo")
          || !fieldInstruction.name.equals("programName"))
        continue;
      // set swaps the node in place. When the matched instruction is a GETSTATIC read, the call's
      // result takes the field value's place on the stack. That keeps the stack balanced only for
      // a hook descriptor with no parameters and one return value.
      instructions.set(instruction, ASMUtil.createINVOKESTATIC(this.builder.type.getClassName(), //
          this.builder.type.start(), this.builder.type.startSignature()));
    }
    return true;
  }
}
