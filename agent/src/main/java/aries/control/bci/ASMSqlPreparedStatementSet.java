/*
 * Injects, at the very start of a qualifying parameter-setting method, a static call to one of the
 * "set" overloads on the configured helper class. The call passes the receiver, an object read
 * from a field of the receiver, the first argument as a key, and the value argument.
 * insertParameterSetter first gates on ASMUtil's target and static check, then requires either the
 * name setNull or at least two arguments. It then resolves the field and prepends the instructions
 * from buildSetterInstructions. The key kind (int index or String name) and the value's sort
 * together pick the helper descriptor.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMSqlPreparedStatementSet extends AbstractPatch {

  /**
   * Internal name of the class that owns the static "set" overloads targeted by every injected
   * call.
   */
  private String helperClass;
  /**
   * When true the field is obtained with ensureField; otherwise a public Object field template is
   * built and passed to findField.
   */
  private boolean useParameterName;
  private String parameterName;

  public ASMSqlPreparedStatementSet(String helperClass, boolean useParameterName, String parameterName) {
    this.helperClass = helperClass;
    this.useParameterName = useParameterName;
    this.parameterName = parameterName;
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
    return insertParameterSetter(wrapper, mw.method);
  }

  private boolean insertParameterSetter(ClassWrapper wrapper, MethodNode node) {
    // Methods rejected by ASMUtil's target and static check are left unchanged, and false tells
    // the caller nothing was patched.
    if (!ASMUtil.checkTargetAndStaticWithInner(node)) {
      return false;
    }

    // Taken from the descriptor, so "(ILjava/lang/String;)V" yields the types int and String.
    Type[] types = Type.getArgumentTypes(node.desc);

    if (!isSetterCandidate(node, types)) {
      return false;
    }

    FieldNode field;
    // parameterName names the field on the patched class whose value becomes the helper's second
    // argument.
    if (this.useParameterName) {
      field = ASMUtil.ensureField(wrapper, this.parameterName);
    } else {
      FieldNode fn = ASMUtil.createPublicObjectField(this.parameterName);
      field = ASMUtil.findField(wrapper, this.parameterName, fn);
    }

    InsnList il = node.instructions;
    InsnList in = buildSetterInstructions(wrapper, node, types, field);

    // Prepending makes the helper run before the original body, while the argument locals still
    // hold the caller's values.
    il.insertBefore(il.getFirst(), in);

    return true;
  }

  /**
   * setNull qualifies with any argument count; every other method needs at least a key and a value
   * argument.
   */
  private boolean isSetterCandidate(MethodNode node, Type[] types) {
    return "setNull".equals(node.name) || types.length >= 2;
  }

  private InsnList buildSetterInstructions(ClassWrapper wrapper, MethodNode node, Type[] types, FieldNode field) {

    // Entry 0 is loaded as the object whose field is read, entry 1 as the key and entry 2 as the
    // value.
    int[] varIndices = ASMUtil.getFixedArgumentIndices(node);
    boolean useParameterName1 = useParameterNameFor(types[0]);

    InsnList instructions = new InsnList();

    // Loaded twice: one copy stays as the helper's first argument, and the other is consumed by
    // GETFIELD, leaving the field value as the second.
    instructions.add(ASMUtil.createALOAD(varIndices[0]));
    instructions.add(ASMUtil.createALOAD(varIndices[0]));

    instructions.add(ASMUtil.createGETFIELD(wrapper, field));

    // The load opcode must match the key type in the descriptor chosen later: ALOAD for a String
    // name, ILOAD for an int index.
    instructions.add(useParameterName1 ? ASMUtil.createALOAD(varIndices[1]) : ASMUtil.createILOAD(varIndices[1]));

    if (node.name.equals("setNull")) {
      addNullSetCall(instructions, useParameterName1);
    } else {
      addValueSetCall(instructions, types, varIndices, useParameterName1);
    }

    return instructions;
  }

  private void addNullSetCall(InsnList instructions, boolean useParameterName1) {
    // For setNull, a null constant is pushed as the String value argument and the method's
    // remaining arguments are not forwarded.
    instructions.add(ASMUtil.createPushNode(null));
    MethodInsnNode mi = createSetCall(getKeyDescriptor(useParameterName1), "Ljava/lang/String;)V");
    instructions.add(mi);
  }

  private void addValueSetCall(InsnList instructions, Type[] types, int[] varIndices, boolean useParameterName1) {

    // The value's sort picks both the load opcode and the overload; for setLong(int, long) this
    // gives LLOAD of entry 2 and the descriptor ending "IJ)V".
    switch (types[1].getSort()) {
      case Type.BOOLEAN:
        instructions.add(ASMUtil.createILOAD(varIndices[2]));
        if (useParameterName1) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Z)V"));
        } else {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;IZ)V"));
        }
        break;
      // Short, byte, char and int values are all held as ints in locals, so all four share ILOAD
      // and the int overload.
      case Type.SHORT:
      case Type.BYTE:
      case Type.CHAR:
      case Type.INT:
        instructions.add(ASMUtil.createILOAD(varIndices[2]));
        if (useParameterName1) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;I)V"));
        } else {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;II)V"));
        }
        break;
      case Type.FLOAT:
        instructions.add(ASMUtil.createFLOAD(varIndices[2]));
        if (useParameterName1) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;F)V"));
        } else {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;IF)V"));
        }
        break;
      case Type.LONG:
        instructions.add(ASMUtil.createLLOAD(varIndices[2]));
        if (useParameterName1) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;J)V"));
        } else {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;IJ)V"));
        }
        break;
      case Type.DOUBLE:
        instructions.add(ASMUtil.createDLOAD(varIndices[2]));
        if (useParameterName1) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;D)V"));
        } else {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;ID)V"));
        }
        break;
      // Only a String value gets a String-typed overload; arrays and any other reference type go
      // to the Object overload.
      case Type.ARRAY:
      case Type.OBJECT:
        instructions.add(ASMUtil.createALOAD(varIndices[2]));
        if (useParameterName1 && types[1].getDescriptor().equals("Ljava/lang/String;")) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V"));
        } else if (types[1].getDescriptor().equals("Ljava/lang/String;")) {
          instructions.add(ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/String;)V"));
        } else {
          MethodInsnNode mi = createSetCall(getKeyDescriptor(useParameterName1), "Ljava/lang/Object;)V");
          instructions.add(mi);
        }
        break;
      case Type.VOID:
      default:
        // Other sorts push a text label built from an argument type's descriptor in place of the
        // value and use the String overload.
        instructions.add(ASMUtil.createPushNode("unknown " + types[2].getDescriptor()));

        MethodInsnNode mi = createSetCall(getKeyDescriptor(useParameterName1), "Ljava/lang/String;)V");
        instructions.add(mi);
    }
  }

  private String getKeyDescriptor(boolean useParameterName1) {
    return useParameterName1 ? "Ljava/lang/String;" : "I";
  }

  /**
   * For example, keyType "I" and rest "Ljava/lang/Object;)V" give
   * "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;)V".
   */
  private MethodInsnNode createSetCall(String keyType, String rest) {
    return ASMUtil.createINVOKESTATIC(this.helperClass, "set", "(Ljava/lang/Object;Ljava/lang/Object;" + keyType + rest);
  }

  /**
   * A named key is used only when the use_callablestatement_parameter_name setting is on and the
   * first argument's type is String.
   */
  private boolean useParameterNameFor(Type type) {
    return ConfigCache.getBoolean("use_callablestatement_parameter_name") && "Ljava/lang/String;".equals(type.getDescriptor());
  }
}
