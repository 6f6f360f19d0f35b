/*
 * Inserts a static hook call before each return of a stream's close method, and the hook receives
 * the stream object. Both byte[] entry points hand the class bytes to CodePatchExecutor together
 * with hookOwner and the method name close, and route each method it offers to patch(MethodNode).
 * patch(Class, byte[]) does this only when the class is FileInputStream or FileOutputStream, while
 * patchForLwst applies it without checking the class.
 */
package aries.control.bci.async;

import aries.control.bci.CodePatch;
import aries.control.bci.CodePatchExecutor;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

public class AsmFileClose {

  private static final String closeDescriptor = "(Ljava/lang/Object;)V";

  private final String hookOwner, hookName;

  public AsmFileClose(final String hookOwner, final String hookName) {
    this.hookOwner = hookOwner;
    this.hookName = hookName;
  }

  public void patch(final MethodNode mvn) {

    if (!ASMUtil.checkTargetWithInner(mvn))
      return;

    final InsnList instructions = mvn.instructions;
    for (final Iterator it = instructions.iterator(); it.hasNext();) {
      final AbstractInsnNode instruction = (AbstractInsnNode) it.next();
      if (!ASMUtil.isReturnNode(instruction))
        continue;
      // A new instruction list is created for each return, since ASM nodes cannot be shared
      // between insertion points.
      instructions.insertBefore(instruction, //
          this.createCloseCall());
    }
  }

  private InsnList createCloseCall() {

    final InsnList instructionList = new InsnList();
    // Slot 0 is this, matching the single Object parameter of closeDescriptor. The void return
    // leaves the operand stack as it was before the call.
    instructionList.add(ASMUtil.createALOAD(0));
    instructionList.add(ASMUtil.createINVOKESTATIC(this.hookOwner, this.hookName,
        AsmFileClose.closeDescriptor));
    return instructionList;
  }

  public byte[] patch(final Class targetClass, final byte[] bytes) {
    return CodePatchExecutor.patch(bytes, new CodePatch() {

      @Override
      public void execute(final MethodWrapper mw) {
        if (FileInputStream.class == targetClass || FileOutputStream.class == targetClass) {
          AsmFileClose.this.patch(mw.method);
        }
      }
    }, this.hookOwner, "close");
  }

  public byte[] patchForLwst(final byte[] bytes) {
    return CodePatchExecutor.patch(bytes, new CodePatch() {

      @Override
      public void execute(final MethodWrapper mw) {
        AsmFileClose.this.patch(mw.method);
      }
    }, this.hookOwner, "close");
  }
}
