/*
 * Patches a method by prepending bytecode that Instructions.objectClose builds from the Builder's
 * field name and BCI_TYPE, and patch returns true only after inserting it.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.Instructions;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

public class AsmJdbcObjectClose extends AbstractPatch {
    private final Builder builder;

    private AsmJdbcObjectClose(Builder builder) {
        this.builder = builder;
    }

    /**
     * Holds the two values patch reads; build passes itself to the private constructor.
     */
    public static class Builder implements IBuilder {
        private final BCI_TYPE type;
        private final String fieldName;

        public Builder(String fieldName, BCI_TYPE type) {
            this.type = type;
            this.fieldName = fieldName;
        }

        @Override
        public AsmJdbcObjectClose build() {
            return new AsmJdbcObjectClose(this);
        }
    }

    @Override
    public boolean patch(ClassWrapper classWrapper, MethodWrapper methodWrapper) {

        // When the check fails, patch returns false before the field is looked up, so the class is
        // left unchanged.
        if (!ASMUtil.checkTargetWithInner(methodWrapper.method)) return false;

        String targetField = this.builder.fieldName;

        FieldNode field = ASMUtil.ensureField(classWrapper, targetField);

        InsnList il = methodWrapper.method.instructions;

        // Inserting before the first instruction makes the added code run at method entry, ahead
        // of the original body.
        il.insertBefore(il.getFirst(), Instructions.objectClose(this.builder.type, classWrapper, field));
        return true;
    }
}
