/*
 * Makes every constructor report the Throwable's cause field to a static hook just before
 * returning. patch(byte[]) parses the class, skips constructors that isOverMethodBytes flags for
 * the hook owner, instruments the rest and serializes the class. The field is looked up by the
 * name cause with a null descriptor argument.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

public class AsmThrowable extends AbstractPatch{
    /**
     * Hook descriptor: one Throwable argument and a void result, so the call leaves the stack as
     * it found it.
     */
    private static final String THROWABLE_DESC = "(Ljava/lang/Throwable;)V";

    /**
     * Used both as the hook's owner class and as the key for the isOverMethodBytes skip check.
     */
    private final String hookOwner;
    private final String hookName;

    public AsmThrowable(String hookOwner, String hookName){
        this.hookOwner = hookOwner;
        this.hookName = hookName;
    }

    private InsnList createCauseCall(ClassWrapper cw, FieldNode causeField) {
        InsnList list = new InsnList();
        list.add(ASMUtil.createALOAD(0));
        // Reads this.cause after the constructor body has run, so the hook sees whatever value the
        // constructor left in the field.
        list.add(ASMUtil.createGETFIELD(cw, causeField));
        list.add(ASMUtil.createINVOKESTATIC(hookOwner, hookName, THROWABLE_DESC));

        return list;
    }


    @Override
    public byte[] patch(byte[] classBytes) {
        final ClassWrapper cw = ASMUtil.parse(classBytes);
        for (MethodWrapper m : (List<MethodWrapper>) cw.methodWrappers) {
            if(m.method.name.equals("<init>")){
                if(HookingUtil.isOverMethodBytes(hookOwner, m)) continue;

                instrumentConstructors(cw, m.method);
            }
        }

        return ASMUtil.toBytes(cw);
    }

    private void instrumentConstructors(ClassWrapper cw, MethodNode m) {
        // A constructor failing the target check is left unchanged.
        if(!ASMUtil.checkTargetWithInner(m)) return;

        // Resolved once per constructor and reused for every inserted call.
        FieldNode causeField = ASMUtil.findField(cw, "cause", null);

        InsnList list = m.instructions;
        AbstractInsnNode current = null;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            current = (AbstractInsnNode) iter.next();

            if(!ASMUtil.isReturnNode(current)){
                continue;
            }

            list.insertBefore(current, createCauseCall(cw, causeField));
        }
    }
}
