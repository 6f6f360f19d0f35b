/*
 * Makes constructors of a class set a static field to true just before each of their returns, so
 * the field records that a constructor has run to completion at least once. patch(byte[]) walks
 * all methods and skips those HookingUtil.isOverMethodBytes flags for the target class and any
 * that are not <init>. The rest go to instrumentConstructors. The class, field name and field
 * descriptor come from the BCI_TYPE given to the Builder.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

/**
 *  コンストラクタの各returnの直前で静的フラグフィールドにtrueを設定します
 */

public class AsmOutOfMemory extends AbstractPatch {

  private final String targetClass;

  private final String fieldName;

  private final String fieldDescriptor;

  private AsmOutOfMemory(final Builder builder) {
    this.targetClass = builder.targetClass;
    this.fieldName = builder.fieldName;
    this.fieldDescriptor = builder.fieldDescriptor;
  }

  public static class Builder implements IBuilder {

    private final String targetClass;

    private final String fieldName;

    private final String fieldDescriptor;

    public Builder(final BCI_TYPE type) {
      this.targetClass = type.getClassName();
      this.fieldName = type.fieldName();
      this.fieldDescriptor = type.fieldSignature();
    }

    @Override
    public AsmOutOfMemory build() {
      return new AsmOutOfMemory(this);
    }
  }

  @Override
  public byte[] patch(final byte[] bytes) {
    final ClassWrapper cw = ASMUtil.parse(bytes);
    for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
      if (HookingUtil.isOverMethodBytes(this.targetClass, mw)) {
        continue;
      }
      // Only constructors are instrumented; a static initializer is named <clinit> and so is
      // excluded.
      if (!"<init>".equals(mw.method.name)) {
        continue;
      }
      this.instrumentConstructors(mw.method);
    }
    return ASMUtil.toBytes(cw);
  }

  private void instrumentConstructors(final MethodNode mvn) {
    // Constructors rejected by ASMUtil.checkTargetWithInner keep their original code.
    if (!ASMUtil.checkTargetWithInner(mvn))
      return;

    final InsnList instructions = mvn.instructions;
    for (final Iterator it = instructions.iterator(); it.hasNext();) {
      final AbstractInsnNode instruction = (AbstractInsnNode) it.next();
      if (ASMUtil.isReturnNode(instruction)) {
        // Each return gets its own newly built list, since an ASM node can sit in only one list. A
        // constructor with two returns therefore gets two stores.
        instructions.insertBefore(instruction, //
            this.createFlagStore());
      }
    }
  }

  private InsnList createFlagStore() {

    final InsnList instructionList = new InsnList();
    // ICONST_1 pushes int 1, the value the JVM uses for boolean true.
    instructionList.add(new InsnNode(Opcodes.ICONST_1));
    // The field owner is built by turning targetClass into a class descriptor and then into an ASM
    // Type.
    instructionList.add(ASMUtil.createPUTSTATIC(Type.getType(ASMUtil.toClassDesc(this.targetClass)),
        this.fieldName, this.fieldDescriptor));
    return instructionList;
  }
}
