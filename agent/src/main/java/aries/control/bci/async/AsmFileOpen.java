/*
 * Hooks the File-taking constructors of FileInputStream and FileOutputStream so that, before each
 * return, a static hook receives the new stream and the path argument. Both public entry points
 * give CodePatchExecutor the class bytes, hookOwner and <init>. They send the (File) constructor
 * for input streams, or the (File, boolean) constructor for output streams, to instrumentOpen,
 * which finds the argument and inserts the call built by createOpenCall. patch(Class, byte[])
 * picks the stream kind by comparing the Class object, and patchForLwst picks it from a boolean
 * flag.
 */
package aries.control.bci.async;

import aries.control.bci.CodePatch;
import aries.control.bci.CodePatchExecutor;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

/**
 *  自動トレーシングのためにFileInputStream, FileOutputStreamコンストラクタのopenイベントをフックします
 */

public class AsmFileOpen {

  private static final String openDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";

  private final String hookOwner, hookName;

  public AsmFileOpen(final String hookOwner, final String hookName) {
    this.hookOwner = hookOwner;
    this.hookName = hookName;
  }

  private void instrumentOpen(final MethodNode mvn) {

    if (!ASMUtil.checkTargetWithInner(mvn))
      return;

    final Type[] arguments = Type.getArgumentTypes(mvn.desc);
    // Both indices are 1-based positions in the argument list, with 0 meaning not found, and the
    // loop stops at the first String or File argument. For (Ljava/io/File;)V the File is argument
    // 0, so fileIndex becomes 1 and stringIndex stays 0.
    int stringIndex = 0, fileIndex = 0;
    for (int i = 0; i < arguments.length; i++) {
      if ("Ljava/lang/String;".equals(arguments[i].getDescriptor())) {
        stringIndex = i + 1;
        break;
      }
      if ("Ljava/io/File;".equals(arguments[i].getDescriptor())) {
        fileIndex = i + 1;
        break;
      }
    }
    // A constructor with no String or File parameter is left unpatched.
    if (stringIndex == 0 && fileIndex == 0)
      return;

    final int[] argumentIds = ASMUtil.getFixedArgumentIndices(mvn);
    final InsnList instructions = mvn.instructions;
    for (final Iterator it = instructions.iterator(); it.hasNext();) {
      final AbstractInsnNode instruction = (AbstractInsnNode) it.next();
      if (!ASMUtil.isReturnNode(instruction))
        continue;
      // The String position is used when a String came first, otherwise the File position. A fresh
      // list is built for each return.
      instructions.insertBefore(instruction, //
          this.createOpenCall(stringIndex > 0 ? argumentIds[stringIndex] : argumentIds[fileIndex]));
    }
  }

  private InsnList createOpenCall(final int argumentId) {

    final InsnList instructionList = new InsnList();
    instructionList.add(ASMUtil.createALOAD(0));
    instructionList.add(ASMUtil.createALOAD(argumentId));
    instructionList.add(ASMUtil.createINVOKESTATIC(this.hookOwner, this.hookName,
        AsmFileOpen.openDescriptor));
    return instructionList;
  }

  public byte[] patch(final Class targetClass, final byte[] bytes) {
    return CodePatchExecutor.patch(bytes, new CodePatch() {

      @Override
      public void execute(final MethodWrapper mw) {
        if (FileInputStream.class == targetClass && "(Ljava/io/File;)V".equals(mw.method.desc)) {
          AsmFileOpen.this.instrumentOpen(mw.method);
        }
        if (FileOutputStream.class == targetClass
            && "(Ljava/io/File;Z)V".equals(mw.method.desc)) {
          AsmFileOpen.this.instrumentOpen(mw.method);
        }
      }
    }, this.hookOwner, "<init>");
  }

  /**
   * Uses the same selection as patch(Class, byte[]), except the caller states the stream kind:
   * true matches the (File) constructor and false matches the (File, boolean) one.
   */
  public byte[] patchForLwst(final byte[] bytes, final boolean isFileInputStream) {
    return CodePatchExecutor.patch(bytes, new CodePatch() {

      @Override
      public void execute(final MethodWrapper mw) {
        if (isFileInputStream && "(Ljava/io/File;)V".equals(mw.method.desc)) {
          AsmFileOpen.this.instrumentOpen(mw.method);
        }
        if (!isFileInputStream && "(Ljava/io/File;Z)V".equals(mw.method.desc)) {
          AsmFileOpen.this.instrumentOpen(mw.method);
        }
      }
    }, this.hookOwner, "<init>");
  }
}
