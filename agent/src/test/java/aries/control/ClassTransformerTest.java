package aries.control;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.profile.IProfileMethod;
import aries.base.profile.ProfileMethod;
import aries.config.AgentConfigValueDef;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.commons.ClassRemapper;
import aries.org.objectweb.asm.commons.SimpleRemapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ClassTransformerTest {
    private static final List<String> calls = new ArrayList<String>();

    @BeforeAll
    static void registerMethodPointCut() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
        ConfigCache.put("profile_method_class", "sample.Target");
        ClassTransformer.getInstance().getPointCutRegistry()
                .putPointCut(PointCutInfo.PROFILE_METHOD, PointCutUtil.debugFactory(new MethodPointCut()));
        ProfileMethod.set(new IProfileMethod() {
            public Object start(int methodUid, String methodDesc) {
                calls.add("start " + methodDesc);
                return methodDesc;
            }

            public void end(Object stat) {
                calls.add("end " + stat);
            }

            public void end(Object stat, Throwable throwable) {
                calls.add("end " + stat + " " + throwable.getClass().getSimpleName());
            }

            public void capture(int methodUid, String methodDesc, Parameter parameter) {
            }

            public void capture(int methodUid, String methodDesc, Object returnValue) {
            }

            public void stackTrace(String methodDesc) {
            }
        });
    }

    @AfterAll
    static void restore() {
        ProfileMethod.set(null);
        ConfigCache.remove("profile_method_class");
    }

    @Test
    void configuredClassIsWovenAndCallsTheMethodProfile() throws Exception {
        byte[] original = renamed(ProfiledTarget.class, "sample/Target");
        byte[] woven = ClassTransformer.getInstance().transform(null, "sample/Target", null, original);
        assertNotNull(woven);

        Constructor<?> constructor = define("sample.Target", woven).getDeclaredConstructor();
        constructor.setAccessible(true);
        Object target = constructor.newInstance();
        calls.clear();
        assertEquals(42, ((IntSupplier) target).getAsInt());
        assertEquals("[start sample.Target.getAsInt()I, end sample.Target.getAsInt()I]", calls.toString());

        calls.clear();
        IllegalStateException thrown = assertThrows(IllegalStateException.class, ((Runnable) target)::run);
        assertEquals("failed", thrown.getMessage());
        assertEquals("[start sample.Target.run()V, end sample.Target.run()V IllegalStateException]", calls.toString());
    }

    @Test
    void classWithoutPointCutIsLeftAlone() throws Exception {
        byte[] original = renamed(ProfiledTarget.class, "other/Target");
        assertNull(ClassTransformer.getInstance().transform(null, "other/Target", null, original));
        assertNull(ClassTransformer.getInstance().transform(null, "aries/Own", null, original));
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

    private static Class<?> define(final String name, final byte[] bytes) throws Exception {
        Class<?> type = new ClassLoader(ClassTransformerTest.class.getClassLoader()) {
            Class<?> load() {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }.load();
        assertSame(ProfileMethod.class, type.getClassLoader().loadClass(ProfileMethod.class.getName()));
        return type;
    }
}

class ProfiledTarget implements IntSupplier, Runnable {
    public ProfiledTarget() {
    }

    public int getAsInt() {
        return 42;
    }

    public void run() {
        throw new IllegalStateException("failed");
    }
}
