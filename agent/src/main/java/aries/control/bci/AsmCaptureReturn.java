/*
 * Before every return instruction of a qualifying method, inserts a block that calls
 * ASMCommon.emitNamedResultStore with a key and a local name built from returnKey. The block then
 * pushes the key's hash and calls the configured type's start hook. Each block gets its own start
 * and end labels, so any local created for it is scoped to that one return site. The key has the
 * form "Class.nameDesc", with a suffix added for EXTERNAL_CALL_NAMING_RETURN.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

import java.util.Iterator;

public class AsmCaptureReturn extends AbstractPatch implements Patch {

  private final String returnKey;
  private final BCI_TYPE bciType;

  public static class Builder implements IBuilder {
    private final String returnKey;
    private final BCI_TYPE bciType;

    public Builder(String returnKey, BCI_TYPE bciType) {
      this.returnKey = returnKey;
      this.bciType = bciType;
    }

    @Override
    public AsmCaptureReturn build() {
      return new AsmCaptureReturn(this);
    }
  }

  private AsmCaptureReturn(Builder builder) {
    this.returnKey = builder.returnKey;
    this.bciType = builder.bciType;
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw, String paramPattern) {
    if (!ASMUtil.checkTargetWithInner(mw.method)) {
      return false;
    }

    return captureReturns(wrapper.getClassName(), mw.method);
  }

  private boolean captureReturns(String className, MethodNode node) {
    InsnList il = node.instructions;

    // New nodes are inserted before the node just returned, so the iterator moves on past them and
    // never revisits a block it added.
    Iterator<AbstractInsnNode> it = il.iterator();
    while (it.hasNext()) {
      AbstractInsnNode n = it.next();
      if (ASMUtil.isReturnNode(n)) {
        // A fresh block is built per return because an ASM instruction node can belong to only one
        // list.
        il.insertBefore(n, buildReturnCapture(className, node));
      }
    }

    return true;
  }

  private InsnList buildReturnCapture(String className, MethodNode node) {
    String key = buildReturnKey(className, node);

    LabelNode startLabel = new LabelNode();
    LabelNode endLabel = new LabelNode();

    InsnList instructions = new InsnList();
    instructions.add(startLabel);
    // The result-store code runs first; the hash is pushed after it, just before the hook call.
    ASMCommon.emitNamedResultStore(instructions, node, key, nameWithPrefixE(this.returnKey), startLabel, endLabel);

    instructions.add(ASMUtil.createPushNode(HashUtil.hash(key)));

    instructions.add(
        ASMUtil.createINVOKESTATIC(
            this.bciType.getClassName(),
            this.bciType.start(),
            this.bciType.startSignature()
        )
    );
    instructions.add(endLabel);

    return instructions;
  }

  /**
   * Class "Foo", method "get" and descriptor "()I" give "Foo.get()I"; for
   * EXTERNAL_CALL_NAMING_RETURN, "+" and the lowercased type string are appended.
   */
  private String buildReturnKey(String className, MethodNode m) {
    StringBuilder sb = new StringBuilder();
    sb.append(className);
    sb.append(".");
    sb.append(m.name);
    sb.append(m.desc);

    if (this.bciType.equals(BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN)) {
      return sb.toString() + "+" + this.bciType.toString().toLowerCase();
    }

    return sb.toString();
  }

}
