package aries.control;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.profile.IProfileMethod;
import aries.base.profile.ProfileMethod;
import aries.config.AgentConfigValueDef;
import aries.control.bci.pointcut.ExternalCallPointCut;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.commons.ClassRemapper;
import aries.org.objectweb.asm.commons.SimpleRemapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.ClassNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ClassTransformerTest {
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

    @Test
    void servletRequestAndResponseInterfacesTakeOnTheBaseOnes() throws Exception {
        Class<?> request = defineTransformed(javax.servlet.http.HttpServletRequest.class);
        Class<?> response = defineTransformed(javax.servlet.http.HttpServletResponse.class);
        assertTrue(aries.base.HttpServletRequest.class.isAssignableFrom(request));
        assertTrue(aries.base.HttpServletResponse.class.isAssignableFrom(response));

        // a container's request, as the runtime reads it (ProfileServiceImpl)
        Object containerRequest = Proxy.newProxyInstance(request.getClassLoader(), new Class<?>[] { request },
                (proxy, method, args) -> "getRequestURI".equals(method.getName()) ? "/page" : null);
        assertEquals("/page", ((aries.base.HttpServletRequest) containerRequest).getRequestURI());
    }

    @Test
    void jdkHttpClientIsWovenAtItsRequestAndResponseStages() throws Exception {
        ClassTransformer.getInstance().getPointCutRegistry()
                .putPointCut(PointCutInfo.EXTERNALCALL, PointCutUtil.debugFactory(new ExternalCallPointCut()));
        byte[] original = PointCutUtil.getByteCode(Class.forName("sun.net.www.http.HttpClient"));
        byte[] woven = ClassTransformer.getInstance().transform(null, "sun/net/www/http/HttpClient", null, original);
        assertNotNull(woven);

        List<String> calls = calls(woven, "aries/base/profile/ProfileExternalCall");
        assertTrue(calls.contains("writeRequestsV start") && calls.contains("writeRequestsV end"), calls.toString());
        assertTrue(calls.contains("parseHTTPZ start") && calls.contains("parseHTTPZ end"), calls.toString());
    }

    /** The calls a woven class makes to the owner's methods, as "method+return type called". */
    public static List<String> calls(byte[] woven, String owner) {
        ClassNode type = new ClassNode();
        new ClassReader(woven).accept(type, 0);
        List<String> calls = new ArrayList<String>();
        for (MethodNode method : type.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals(owner)) {
                    calls.add(method.name + method.desc.substring(method.desc.lastIndexOf(')') + 1) + " " + ((MethodInsnNode) insn).name);
                }
            }
        }
        return calls;
    }

    private static Class<?> defineTransformed(Class<?> type) throws Exception {
        byte[] woven = ClassTransformer.getInstance().transform(null, type.getName().replace('.', '/'), null,
                PointCutUtil.getByteCode(type));
        return define(type.getName(), woven);
    }

    public static byte[] renamed(Class<?> type, String newName) throws Exception {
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
