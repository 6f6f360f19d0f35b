package aries.org.objectweb.asm.bootstrap.extend;

import aries.base.bci.ASMBootstrapWrapperBuilder;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.commons.ClassRemapper;
import aries.org.objectweb.asm.commons.SimpleRemapper;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MergedWrapperTest {

    @Test
    void wrapperKeepsTheBaseMethodsAndDelegatesTheOthersToInner() throws Exception {
        byte[] base = renamed(WrapperBase.class, "aries/base/wrap/ConnectionJWP");
        byte[] target = renamed(Greeter.class, "sample/Greeter");
        byte[] merged = ASMBootstrapWrapperBuilder.merge(base, target);

        ClassWrapper wrapper = new ClassWrapper();
        new ClassReaderWrapper(merged).accept(wrapper, 0);
        assertEquals("sample/GreeterJWP", wrapper.name);
        assertTrue(wrapper.contains("apply", "(Ljava/lang/Object;)Ljava/lang/Object;"));
        assertTrue(wrapper.contains("size", "()I"));
        assertTrue(wrapper.interfaces.contains("java/util/function/Function"));

        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                byte[] bytes = name.equals("sample.Greeter") ? target : name.equals("sample.GreeterJWP") ? merged : null;
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
        Object inner = loader.loadClass("sample.Greeter").getDeclaredConstructor().newInstance();
        Class<?> type = loader.loadClass("sample.GreeterJWP");
        Object jwp = type.getDeclaredConstructor().newInstance();
        type.getField("inner").set(jwp, inner);

        assertEquals("hello x", ((Function<Object, Object>) jwp).apply("x"));
        assertEquals(-1, type.getMethod("size").invoke(jwp));
    }

    @Test
    void readerWrapperReadsTheClassFileOfAnInstance() {
        ClassWrapper wrapper = new ClassWrapper();
        new ClassReaderWrapper(new Greeter()).accept(wrapper, 0);
        assertEquals(Greeter.class.getName().replace('.', '/'), wrapper.name);
        assertTrue(wrapper.contains("size", "()I"));
        assertEquals("Ljava/lang/Object;", ASMUtility.ensureField(wrapper, "inner").desc);
        assertEquals(1, wrapper.fields.size());
        ASMUtility.ensureField(wrapper, "inner");
        assertEquals(1, wrapper.fields.size());
    }

    private static byte[] renamed(Class<?> type, String newName) throws Exception {
        String resource = type.getName().replace('.', '/') + ".class";
        try (InputStream in = type.getClassLoader().getResourceAsStream(resource)) {
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(in).accept(new ClassRemapper(writer,
                    new SimpleRemapper(type.getName().replace('.', '/'), newName)), 0);
            return writer.toByteArray();
        }
    }

    public abstract static class WrapperBase {
        public Object inner;

        public int size() {
            return -1;
        }
    }

    public static class Greeter implements Function<Object, Object> {
        public Object apply(Object name) {
            return "hello " + name;
        }

        public int size() {
            return 1;
        }
    }
}
