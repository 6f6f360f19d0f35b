/*
 * Adds a field to a class node being built: the field is public and transient, takes the type's
 * descriptor, and has no generic signature or initial value.
 */
package aries.base.bci;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.bootstrap.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.FieldNode;

public class ASMField {

    public void addField(ClassWrapper classNode, String fieldName, Type type) {
	addField(classNode, fieldName, Opcodes.ACC_PUBLIC + Opcodes.ACC_TRANSIENT, type);
    }

    private void addField(ClassWrapper classNode, String fieldName, int access, Type type) {
	classNode.fields.add(new FieldNode(access, fieldName, type.getDescriptor(), null, null));
    }
}
