/*
 * Instruments a statement-execution method with an entry hook and an exit hook. On entry, a
 * configured hook receives the receiver, a byte chosen from the method name and the first
 * argument. The Object it returns is stored in a new local. That local is passed to the error hook
 * before every normal return (with a null Throwable), and from a catch-all handler (with the
 * caught Throwable). instrumentStatement adds the return hooks and the try/catch wrap first, then
 * prepends the entry call, then prepends the start label and appends the end label that bound the
 * new local.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMSqlStatementExec extends AbstractPatch {

  /**
   * Receiver, execution-type byte and first argument in; the returned Object is what later gets
   * passed to the error hook.
   */
  private static final String EXEC_DESCRIPTOR = "(Ljava/lang/Object;BLjava/lang/String;)Ljava/lang/Object;";
  /**
   * Takes the stored entry result and a Throwable, which is null on the normal-return path.
   */
  private static final String ERROR_DESCRIPTOR = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

  /**
   * Base for the generated local names, combined with the _c, _d and _z prefixes from
   * AbstractPatch.
   */
  private final String varKey;
  private final String hookClass;
  private final String execHookMethod;
  private final String errorHookMethod;

  public ASMSqlStatementExec(String varKey, String hookClass, String execHookMethod, String errorHookMethod) {
    this.varKey = varKey;
    this.hookClass = hookClass;
    this.execHookMethod = execHookMethod;
    this.errorHookMethod = errorHookMethod;
  }

  @Override
  public boolean patch(MethodWrapper mw) {
    return instrumentStatement(mw.method);
  }

  private boolean instrumentStatement(MethodNode node) {
    if (!ASMUtil.checkTargetWithInner(node)) {
      return false;
    }

    LabelNode startLabel = new LabelNode();
    LabelNode endLabel = new LabelNode();

    // For varKey "sql" the local is named "_csql_" and is typed Object, matching the entry hook's
    // return type.
    final LocalVariableNode vn = ASMUtil.addNewLocalVariable(node, nameWithPrefixC(this.varKey), Type.getType(Object.class), startLabel, endLabel);

    // The factory is invoked per return site, so each site gets its own InsnList; an ASM
    // instruction node can sit in only one list.
    ASMUtil.insertBeforeAllReturnInstrument(node.instructions, new InstructionFactory() {

      @Override
      public InsnList create() {
        return buildReturnHook(vn);
      }

    });

    ASMUtil.wrapTryCatchThrowableAndPropagate(node, nameWithPrefixD(this.varKey), nameWithPrefixZ(this.varKey), new CatchBlockInstructionFactory() {

      @Override
      public InsnList create(LocalVariableNode vnException) {
        return buildThrowHook(vn, vnException);
      }
    });

    // Prepended after the wrapping, so the entry call and its ASTORE end up at the head of the
    // instruction list.
    ASMUtil.insertBefore(node.instructions, buildExecCall(node, vn));

    // The start label goes in front of everything inserted so far, so the local's range covers the
    // store into it.
    ASMUtil.insertBefore(node.instructions, startLabel);
    node.instructions.add(endLabel);

    return true;
  }

  private InsnList buildExecCall(MethodNode node, LocalVariableNode vn) {
    int[] arg = ASMUtil.getFixedArgumentIndices(node);

    InsnList instructions = new InsnList();
    instructions.add(ASMUtil.createALOAD(arg[0]));
    instructions.add(ASMUtil.createPushNode(getExecType(node.name)));
    // The first argument is passed where EXEC_DESCRIPTOR expects a String.
    instructions.add(ASMUtil.createALOAD(arg[1]));
    instructions.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.execHookMethod, EXEC_DESCRIPTOR));
    instructions.add(ASMUtil.createASTORE(vn));

    return instructions;
  }

  /**
   * Maps executeQuery to 1, executeUpdate to 2, execute to 3 and executeBatch to 4; any other name
   * also gets 3.
   */
  private byte getExecType(String name) {
    if ("execute".equals(name)) {
      return 3;
    }
    if ("executeQuery".equals(name)) {
      return 1;
    }
    if ("executeUpdate".equals(name)) {
      return 2;
    }
    if ("executeBatch".equals(name)) {
      return 4;
    }

    return 3;
  }

  private InsnList buildReturnHook(LocalVariableNode vn) {
    InsnList instructions = new InsnList();
    instructions.add(ASMUtil.createALOAD(vn));
    instructions.add(ASMUtil.createACONST_NULL());
    instructions.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.errorHookMethod, ERROR_DESCRIPTOR));

    return instructions;
  }

  private InsnList buildThrowHook(LocalVariableNode vn, LocalVariableNode vnException) {
    InsnList instructions = new InsnList();
    instructions.add(ASMUtil.createALOAD(vn));
    instructions.add(ASMUtil.createALOAD(vnException));
    instructions.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.errorHookMethod, ERROR_DESCRIPTOR));

    return instructions;
  }

}
