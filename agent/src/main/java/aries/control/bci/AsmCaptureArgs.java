/*
 * Prepends to a qualifying method a block that creates a new local of type aries.base.Parameter
 * named from nameKey. The block pushes a hash of a "Class.nameDesc" key and the key itself. It
 * then lets ASMCommon.emitParameterSetup add argument-capture instructions driven by paramPattern,
 * and finally calls the start hook of the configured type. A label at the head of the block and
 * one appended at the method's end bound the new local.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class AsmCaptureArgs extends AbstractPatch {

  private final Builder builder;
  /**
   * Descriptor of aries.base.Parameter, used as the declared type of the new local.
   */
  private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));

  public static class Builder implements IBuilder {
    private final String nameKey;
    private final BCI_TYPE.IType.Type bciType;

    public Builder(String nameKey, BCI_TYPE.IType.Type bciType) {
      this.nameKey = nameKey;
      this.bciType = bciType;
    }

    @Override
    public AsmCaptureArgs build() {
      return new AsmCaptureArgs(this);
    }
  }

  private AsmCaptureArgs(Builder builder) {
    this.builder = builder;
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw, String paramPattern) {
    if (!ASMUtil.checkTargetWithInner(mw.method)) {
      return false;
    }

    return addCaptureArgs(wrapper.getClassName(), mw.method, paramPattern);
  }

  private boolean addCaptureArgs(String className, MethodNode node, String paramPattern) {
    LabelNode startLabel = new LabelNode();
    LabelNode endLabel = new LabelNode();
    LocalVariableNode vn = ASMUtil.addNewLocalVariable(node, nameWithPrefixB(this.builder.nameKey), parameterType,
        startLabel, endLabel);

    InsnList il = node.instructions;
    InsnList in = buildCaptureArgsInsns(className, node, vn, paramPattern);
    // The start label leads the injected block, so the local's range covers the setup code that
    // may write to it.
    in.insertBefore(in.getFirst(), startLabel);
    il.insertBefore(il.getFirst(), in);

    // Appended after the last original instruction so the local stays in scope for the whole body.
    il.add(endLabel);

    return true;
  }

  private InsnList buildCaptureArgsInsns(String className, MethodNode node, LocalVariableNode vn, String paramPattern) {
    String key = buildCallKey(className, node);

    InsnList instructions = new InsnList();
    // The hash is computed once at instrumentation time and pushed as a constant; hash, key and
    // parameter setup must appear in the order the start signature expects.
    instructions.add(ASMUtil.createPushNode(HashUtil.hash(key)));
    instructions.add(ASMUtil.createPushNode(key));

    ASMCommon.emitParameterSetup(instructions, node, vn, paramPattern);

    instructions.add(
        ASMUtil.createINVOKESTATIC(
            this.builder.bciType.getClassName(),
            this.builder.bciType.start(),
            this.builder.bciType.startSignature()
        )
    );

    return instructions;
  }

  /**
   * Class "Foo", method "bar" and descriptor "(I)V" give "Foo.bar(I)V"; for
   * EXTERNAL_CALL_NAMING_PARAMETER, "+" and the lowercased type string are appended.
   */
  private String buildCallKey(String className, MethodNode m) {
    StringBuilder sb = new StringBuilder();
    sb.append(className);
    sb.append(".");
    sb.append(m.name);
    sb.append(m.desc);

    if (this.builder.bciType.equals(BCI_TYPE.IType.Type.EXTERNAL_CALL_NAMING_PARAMETER)) {
      return sb.toString() + "+" + this.builder.bciType.toString().toLowerCase();
    }

    return sb.toString();
  }

}
