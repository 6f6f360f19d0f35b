/*
 * Adds a public no-argument constructor to the wrapped class, and that constructor only invokes
 * the superclass's no-argument constructor. patch always reports success, and the Builder takes a
 * BCI_TYPE but keeps nothing from it.
 */
package aries.control.bci;

import aries.org.objectweb.asm.Label;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class ASMVendorWrapSuper extends AbstractPatch implements Patch {

  public static class Builder implements IBuilder {
    public Builder(BCI_TYPE bci_type) {}

    @Override
    public ASMVendorWrapSuper build() {
      return new ASMVendorWrapSuper(this);
    }
  }

  private ASMVendorWrapSuper(Builder builder) {}

  @Override
  public boolean patch(ClassWrapper wrapper) {
    addDefaultConstructor(wrapper);
    return true;
  }

  private void addDefaultConstructor(ClassWrapper wrapper) {
    // Access value 1 is ACC_PUBLIC; the null arguments mean no generic signature and no declared
    // exceptions.
    MethodVisitor mv = wrapper.visitMethod(1, "<init>", "()V", null, null);
    Label l0 = new Label();
    Label l1 = new Label();

    mv.visitCode();
    mv.visitLabel(l0);
    // Opcode 25 is ALOAD of slot 0 (this), 183 is INVOKESPECIAL of the super constructor, and 177
    // is RETURN.
    mv.visitVarInsn(25, 0);
    mv.visitMethodInsn(183, wrapper.superName, "<init>", "()V", false);
    mv.visitInsn(177);
    mv.visitLabel(l1);

    // Records a debug entry for "this" in slot 0 spanning the whole body between the two labels.
    mv.visitLocalVariable("this", "L" + wrapper.name + ";", null, l0, l1, 0);

    mv.visitEnd();
  }

}
