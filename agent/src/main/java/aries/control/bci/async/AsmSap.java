/*
 * Before each return of a method, passes the name of the AbapFunction receiver to a static hook.
 * patch(ClassWrapper, MethodWrapper) screens the method with ASMUtil.checkTarget. Then
 * instrumentMethod inserts the calls through ASMUtil.insertBeforeAllReturnInstrument, whose
 * factory asks createExitCall for a new list at each return. The hook class, name and descriptor
 * come from the BCI_TYPE in the Builder.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * 各returnの直前でAbapFunctionの名前をフックに渡します
 */
public class AsmSap extends AbstractPatch {

  private final Builder builder;

  private AsmSap(final Builder builder) {
    this.builder = builder;
  }

  public static class Builder implements IBuilder {

    private final BCI_TYPE type;

    public Builder(final BCI_TYPE type) {
      super();
      this.type = type;
    }

    @Override
    public AsmSap build() {
      return new AsmSap(this);
    }
  }

  @Override
  public boolean patch(final ClassWrapper cw, final MethodWrapper mw) {
    if (!ASMUtil.checkTarget(mw.method)) {
      return false;
    }
    return this.instrumentMethod(mw.method);
  }

  private boolean instrumentMethod(final MethodNode method) {
    final LabelNode startLabel = new LabelNode();
    ASMUtil.insertBefore(method.instructions, startLabel);
    // A factory is passed rather than a single list because ASM nodes cannot be shared, so each
    // return needs its own instructions.
    ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {

      @Override
      public InsnList create() {
        return AsmSap.this.createExitCall(method);
      }
    });
    return true;
  }

  private InsnList createExitCall(final MethodNode method) {
    final InsnList instructionList = new InsnList();
    instructionList.add(ASMUtil.createALOAD(0));
    // The String returned by getName is left on the stack as the hook's argument.
    instructionList.add(ASMUtil.createINVOKEVIRTUAL("com/sap/conn/jco/rt/AbapFunction", //
        "getName", "()Ljava/lang/String;"));
    instructionList.add(ASMUtil.createINVOKESTATIC(this.builder.type.getClassName(),
        this.builder.type.start(), this.builder.type.startSignature()));
    return instructionList;
  }
}
