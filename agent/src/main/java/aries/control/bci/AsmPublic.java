/*
 * Widens access across a whole class: selected fields and methods, the class itself and its
 * inner-class entries lose private and protected and gain public. Each change is logged under
 * I001. Fields and methods are chosen by PublicFilter, while the class and inner classes are
 * widened whenever they are not public yet. Abstract and native methods are logged as failures and
 * left alone.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.filter.PublicFilter;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InnerClassNode;

import java.util.List;

public class AsmPublic extends AbstractPatch {
    private final PublicFilter publicFilter;

    public AsmPublic() {
        this.publicFilter = new PublicFilter();
    }

    @Override
    public boolean patch(ClassWrapper classWrapper) {
        makeFieldsPublic(classWrapper);
        makeMethodsPublic(classWrapper);
        makeClassPublic(classWrapper);
        makeInnerClassesPublic(classWrapper);
        return true;
    }

    private void makeFieldsPublic(ClassWrapper classWrapper) {
        for (FieldNode field : (List<FieldNode>) (List) classWrapper.fields) {
            if (ASMUtil.isPublic(field)) continue;
            if (!this.publicFilter.isA(classWrapper, field.name)) continue;

            field.access = toPublic(field.access);
            Logger.info("I001", "do public : " + classWrapper.getClassName() + "." + field.name);
        }
    }

    private void makeMethodsPublic(ClassWrapper classWrapper) {
        for (MethodWrapper methodWrapper : (List<MethodWrapper>) classWrapper.methodWrappers) {
            if (ASMUtil.isPublic(methodWrapper.method)) continue;
            if (ASMUtil.isPublic(methodWrapper.method)) continue;
            if (!this.publicFilter.isA(classWrapper, methodWrapper.method.name)) continue;

            if (ASMUtil.isAbstract(methodWrapper.method) || ASMUtil.isNative(methodWrapper.method)) {
                Logger.info("I001", "do public : " + classWrapper.getClassName() + "." + methodWrapper.method.name + "() is fail");
                continue;
            }

            // Methods for which isOverMethodBytes holds are skipped silently, without a log line.
            if (HookingUtil.isOverMethodBytes(classWrapper.getClassName(), methodWrapper)) continue;

            methodWrapper.method.access = toPublic(methodWrapper.method.access);
            Logger.info("I001", "do public : " + classWrapper.getClassName() + "." + methodWrapper.method.name + "()");
        }
    }

    private void makeClassPublic(ClassWrapper classWrapper) {
        if (ASMUtil.isPublic(classWrapper)) return;

        classWrapper.access = toPublic(classWrapper.access);
        Logger.info("I001", "do public class : " + classWrapper.getClassName());
    }

    private void makeInnerClassesPublic(ClassWrapper classWrapper) {

        // When _ignore_anonymous_class is set, no inner-class entry is touched, but the class and
        // its members are still widened.
        if (ConfigCache.getBoolean("_ignore_anonymous_class")) return;

        for (InnerClassNode icn : (List<InnerClassNode>) (List) classWrapper.innerClasses) {
            if (ASMUtil.isPublic(icn)) continue;

            icn.access = toPublic(icn.access);
            Logger.info("I001", "do public inner class : " + ASMUtil.convertForAgent(icn.name));
        }
    }

    /**
     * Clears ACC_PRIVATE and ACC_PROTECTED, keeps every other bit and sets ACC_PUBLIC: private
     * final 0x12 becomes 0x10, then 0x11.
     */
    private static int toPublic(int access) {
        return (access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
    }
}
