/*
 * Static helpers shared by the bytecode patches. Two name-to-code tables, filled through the
 * public put methods, hold category codes; a lookup of an unknown name returns 0 for external
 * calls and 21 for DB calls. emitParameterSetup builds an aries.base.Parameter holding the
 * method's receiver and arguments and leaves it on the stack. emitResultStore and
 * emitNamedResultStore copy the return value on the stack into a new local and push a boxed Object
 * copy for a following call.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.StringKeyHashtable;

public class ASMCommon {
    /**
     * Owner class for every NEW, constructor call, set call and toObject call emitted in this
     * class.
     */
    static final String PARAMETER_CLASS_NAME = "aries.base.Parameter";

    /**
     * These tables are static, so every patch in the process shares them; a later put for the same
     * name replaces the earlier code.
     */
    private final static StringKeyHashtable externalCallTypes = new StringKeyHashtable();
    private final static StringKeyHashtable dbCallTypes = new StringKeyHashtable();

    public static void putExternalCallType(String categoryName, byte code) {
        externalCallTypes.put(categoryName, code);
    }

    /**
     * An unregistered category yields 0; the stored value is read back as a Number and narrowed to
     * a byte.
     */
    static byte getExternalCallType(String categoryName) {
        Number number = (Number) externalCallTypes.get(categoryName);
        if (number != null)
            return number.byteValue();
        return 0;
    }

    public static void putDBCallType(String categoryName, byte code) {
        dbCallTypes.put(categoryName, code);
    }

    /**
     * An unregistered category yields 21, not 0, so a class name that was never registered still
     * gets a DB call code.
     */
    static byte getDBCallType(String categoryName) {
        Number number = (Number) dbCallTypes.get(categoryName);
        if (number != null)
            return number.byteValue();
        return 21;
    }

    /**
     * Parameter 객체를 생성하고 지역변수에 assign한다.
     *
     * @param il
     *            nodes are added to this InstructionsList
     */
    static void emitParameterSetup(InsnList il, MethodNode mn, LocalVariableNode pt, String paramOrder) throws IllegalAccessError {
        // The stack ends holding exactly one reference. A static method with no arguments gets
        // null and pt is never written; any other method gets a Parameter sized to its argument
        // count, not counting 'this', which is stored in pt and then reloaded. For example, an
        // instance method (String a, long b, String c) emits setThis, then setFirstString(0, a),
        // set(1, b) as J, and set(2, c) as Object.
        Type[] arguments = Type.getArgumentTypes(mn.desc);
        // An instance method with no arguments still builds Parameter(0), so that setThis can
        // record the receiver.
        if (arguments.length == 0 && ASMUtil.isStatic(mn)) {
            il.add(new InsnNode(Opcodes.ACONST_NULL));
            return;
        }

        // create Parameter instance and store it to pt node.
        il.add( ASMUtil.createNewNode(PARAMETER_CLASS_NAME));
        // DUP keeps one reference for the constructor call to consume and one for ASTORE.
        il.add(new InsnNode(Opcodes.DUP));
        il.add(ASMUtil.createPushNode(arguments.length));

        il.add( ASMUtil.createMethodInsn(Opcodes.INVOKESPECIAL, PARAMETER_CLASS_NAME, "<init>",
                Type.getMethodDescriptor(Type.VOID_TYPE, new Type[] { Type.INT_TYPE })));
        il.add(ASMUtil.createASTORE(pt));

        // idx counts logical positions including 'this' and is mapped to slots by
        // getArgumentIndex, while i is the index inside Parameter, which excludes 'this'.
        int idx = 0;
        // set objects, first argument is the 'this' argument in non-static methods
        if (!ASMUtil.isStatic(mn)) {
            il.add( ASMUtil.createALOAD(pt));
            il.add(ASMUtil.createALOAD(ASMUtil.getArgumentIndex(mn, idx)));
            il.add(ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "setThis", "(Ljava/lang/Object;)V"));
            idx++;
        }

        boolean firstString = true;
        for (int i = 0; i < arguments.length; i++) {
            Type t= arguments[i];
            String pname= null;
            switch (t.getSort()) {
                case Type.FLOAT:
                    il.add( ASMUtil.createALOAD(pt));
                    il.add(ASMUtil.createPushNode(i));

                    il.add( ASMUtil.createFLOAD(ASMUtil.getArgumentIndex(mn, idx)));
                    il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "set", "(IF)V"));
                    break;
                case Type.LONG:
                    il.add( ASMUtil.createALOAD(pt));
                    il.add(ASMUtil.createPushNode(i));

                    il.add( ASMUtil.createLLOAD(ASMUtil.getArgumentIndex(mn, idx)));
                    il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "set", "(IJ)V"));
                    break;
                case Type.DOUBLE:
                    il.add( ASMUtil.createALOAD(pt));
                    il.add(ASMUtil.createPushNode(i));

                    il.add(ASMUtil.createDLOAD(ASMUtil.getArgumentIndex(mn, idx)));
                    il.add(ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "set", "(ID)V"));
                    break;
                case Type.INT:
                case Type.BYTE:
                case Type.SHORT:
                case Type.CHAR:
                case Type.BOOLEAN:
                    il.add( ASMUtil.createALOAD(pt));
                    il.add(ASMUtil.createPushNode(i));

                    il.add(ASMUtil.createILOAD(ASMUtil.getArgumentIndex(mn, idx)));
                    // Each narrow int type selects the Parameter.set overload whose descriptor
                    // matches it; the default branch never runs, because the outer cases list only
                    // these five sorts.
                    switch (t.getSort()) {
                        case Type.BOOLEAN:
                            pname = "(IZ)V";
                            break;
                        case Type.CHAR:
                            pname = "(IC)V";
                            break;
                        case Type.BYTE:
                            pname = "(IB)V";
                            break;
                        case Type.SHORT:
                            pname = "(IS)V";
                            break;
                        case Type.INT:
                            pname = "(II)V";
                            break;
                        default:
                            break;
                    }
                    il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "set", pname));
                    break;
                case Type.ARRAY:
                case Type.OBJECT:
                    il.add( ASMUtil.createALOAD(pt));
                    il.add(ASMUtil.createPushNode(i));

                    il.add(ASMUtil.createALOAD(ASMUtil.getArgumentIndex(mn, idx)));
                    // Only the first String-typed argument goes to setFirstString; every later
                    // String, every array and every other object goes through set(int, Object).
                    if (!firstString || !t.getDescriptor().equals("Ljava/lang/String;")) {
                        il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "set", "(ILjava/lang/Object;)V"));
                    } else {
                        il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "setFirstString",
                                "(ILjava/lang/String;)V"));
                        firstString = false;
                    }
                    break;
                default:
                    // Any other sort aborts emission with an error, leaving il partly filled.
                    throw new IllegalAccessError("Unknown type.." + t);
            }
            idx++;
        }

        // A null paramOrder skips setParamOrder entirely.
        if (paramOrder != null) {
            il.add( ASMUtil.createALOAD(pt));
            il.add(ASMUtil.createPushNode(paramOrder));
            il.add( ASMUtil.createINVOKEVIRTUAL(PARAMETER_CLASS_NAME, "setParamOrder",
                    "(Ljava/lang/String;)V"));
        }

        il.add(ASMUtil.createALOAD(pt));
        return;
    }

    /**
     * 반환값을 저장할 지역변수를 method mn에 선언하고, 스택의 반환값을 그 변수에 저장한 뒤
     * 다시 stack에 올리는 IL을 생성하여 il에 추가한다.
     */
    static void emitResultStore(InsnList il, MethodNode mn, String var, LabelNode startLbl, LabelNode endLbl) {
        // The return value must already be on the stack; afterwards the stack holds the value,
        // then the Object form. For an int 5 the stack goes from [5] through ISTORE to [5, boxed
        // 5].
        Type result_type = Type.getReturnType(mn.desc);
        emitResultStoreByType(il, mn, result_type, null, var, startLbl, endLbl);
    }

    /**
     * Same as emitResultStore, but func is pushed between the original value and the Object form,
     * as in [5, func, boxed 5].
     */
    static void emitNamedResultStore(InsnList il, MethodNode mn, String func, String var,
                                     LabelNode startLbl, LabelNode endLbl) {
        Type result_type = Type.getReturnType(mn.desc);
        emitResultStoreByType(il, mn, result_type, func, var, startLbl, endLbl);
    }

    private static void emitResultStoreByType(InsnList il, MethodNode mn, Type t, String func,
                                              String name, LabelNode startLbl, LabelNode endLbl) {
        switch (t.getSort()) {
            case Type.ARRAY:
            case Type.OBJECT:
                // Arrays and objects are kept in a local declared as Object, and they are pushed
                // again as they are with no boxing call.
                LocalVariableNode oresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.getType(Object.class),
                        startLbl, endLbl);
                il.add( ASMUtil.createASTORE(oresult_lv_node));
                il.add(ASMUtil.createALOAD(oresult_lv_node));
                pushOptionalString(il, func);
                il.add(ASMUtil.createALOAD(oresult_lv_node));
                break;
            case Type.FLOAT:
                LocalVariableNode fresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.FLOAT_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createFSTORE(fresult_lv_node));
                il.add(ASMUtil.createFLOAD(fresult_lv_node));
                pushOptionalString(il, func);
                il.add(ASMUtil.createFLOAD(fresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(F)Ljava/lang/Object;"));
                break;
            case Type.DOUBLE:
                LocalVariableNode dresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.DOUBLE_TYPE, startLbl,
                        endLbl);
                il.add(ASMUtil.createDSTORE(dresult_lv_node));
                il.add( ASMUtil.createDLOAD(dresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createDLOAD(dresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(D)Ljava/lang/Object;"));
                break;
            case Type.BOOLEAN:
                LocalVariableNode bresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.BOOLEAN_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createISTORE(bresult_lv_node));
                il.add( ASMUtil.createILOAD(bresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createILOAD(bresult_lv_node));
                il.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, PARAMETER_CLASS_NAME, "toObject",
                        "(Z)Ljava/lang/Object;"));
                break;
            case Type.CHAR:
                LocalVariableNode cresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.CHAR_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createISTORE(cresult_lv_node));
                il.add( ASMUtil.createILOAD(cresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createILOAD(cresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(C)Ljava/lang/Object;"));
                break;
            case Type.BYTE:
                LocalVariableNode byresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.BYTE_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createISTORE(byresult_lv_node));
                il.add( ASMUtil.createILOAD(byresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createILOAD(byresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(B)Ljava/lang/Object;"));
                break;
            case Type.SHORT:
                LocalVariableNode sresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.SHORT_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createISTORE(sresult_lv_node));
                il.add( ASMUtil.createILOAD(sresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createILOAD(sresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(S)Ljava/lang/Object;"));
                break;
            case Type.INT:
                LocalVariableNode iresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.INT_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createISTORE(iresult_lv_node));
                il.add( ASMUtil.createILOAD(iresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createILOAD(iresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(I)Ljava/lang/Object;"));
                break;
            case Type.LONG:
                LocalVariableNode lresult_lv_node = ASMUtil.addNewLocalVariable(mn, name, Type.LONG_TYPE, startLbl,
                        endLbl);
                il.add( ASMUtil.createLSTORE(lresult_lv_node));
                il.add( ASMUtil.createLLOAD(lresult_lv_node));
                pushOptionalString(il, func);
                il.add( ASMUtil.createLLOAD(lresult_lv_node));
                il.add( ASMUtil.createINVOKESTATIC(PARAMETER_CLASS_NAME, "toObject", "(J)Ljava/lang/Object;"));
                break;
            // A void method has nothing on the stack, so no local is allocated and name is unused;
            // the result is the optional func followed by null.
            case Type.VOID:
            default:
                pushOptionalString(il, func);
                il.add( ASMUtil.createACONST_NULL());
                break;
        }
    }

    static String getMethodInsnName( MethodInsnNode min) {
        return min.name;
    }

    /**
     * A null string pushes nothing, so the stack shape depends on whether func was given, and the
     * descriptor of the call that follows must match it.
     */
    private static void pushOptionalString(InsnList il, String str) {
        if (str != null) {
            il.add( ASMUtil.createPushNode(str));
        }
    }
}
