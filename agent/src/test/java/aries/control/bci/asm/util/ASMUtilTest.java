package aries.control.bci.asm.util;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ASMUtilTest {

    @Test
    void argumentSlotsCountThisAndTwoSlotValues() {
        MethodNode instance = new MethodNode(Opcodes.ACC_PUBLIC, "m", "(JILjava/lang/String;D)V", null, null);
        MethodNode statik = new MethodNode(Opcodes.ACC_STATIC, "m", "(JILjava/lang/String;D)V", null, null);

        assertArrayEquals(new int[] { 0, 1, 3, 4, 5 }, ASMUtil.getFixedArgumentIndices(instance));
        assertArrayEquals(new int[] { 0, 0, 2, 3, 4 }, ASMUtil.getFixedArgumentIndices(statik));
        assertEquals(0, ASMUtil.getArgumentIndex(instance, 0));
        assertEquals(3, ASMUtil.getArgumentIndex(instance, 2));
        assertEquals(2, ASMUtil.getArgumentIndex(statik, 1));
        assertEquals(4, ASMUtil.findFirstArgumentTypes(instance, "Ljava/lang/String;"));
        assertEquals(-1, ASMUtil.findFirstArgumentTypes(instance, "F"));
    }

    @Test
    void codeIsInsertedBeforeEveryReturn() {
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC, "m", "()V", null, null);
        method.instructions.add(new InsnNode(Opcodes.RETURN));
        method.instructions.add(new InsnNode(Opcodes.NOP));
        method.instructions.add(new InsnNode(Opcodes.RETURN));
        ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
            public InsnList create() {
                InsnList list = new InsnList();
                list.add(new InsnNode(Opcodes.ACONST_NULL));
                list.add(new InsnNode(Opcodes.POP));
                return list;
            }
        });
        int[] opcodes = new int[method.instructions.size()];
        for (int i = 0; i < opcodes.length; i++) {
            opcodes[i] = method.instructions.get(i).getOpcode();
        }
        assertArrayEquals(new int[] { Opcodes.ACONST_NULL, Opcodes.POP, Opcodes.RETURN, Opcodes.NOP, Opcodes.ACONST_NULL,
                Opcodes.POP, Opcodes.RETURN }, opcodes);
        assertTrue(ASMUtil.checkTargetWithInner(method));
        assertFalse(ASMUtil.checkTargetAndStaticWithInner(new MethodNode(Opcodes.ACC_STATIC, "s", "()V", null, null)));
    }

    @Test
    void servletServiceSignaturesAreHttp() {
        assertTrue(ASMUtil.isHttp("(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V"));
        assertTrue(ASMUtil.isHttp("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V"));
        assertFalse(ASMUtil.isHttp("(Ljava/lang/String;)V"));
    }
}
