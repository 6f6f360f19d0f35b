package aries.base.util;

import aries.base.Java9;
import aries.base.JavaAgent;
import aries.base.ProductConstants;
import aries.base.Version;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The packaged agent (target/jennifer, made in the package phase), read by the product's own code. */
class PackagedAgentIT {
    private static final File AGENT_DIR = new File("target/jennifer");

    @Test
    void theBaseFindsItsControlAndRuntimeModulesBesideTheAgentJar() throws Exception {
        File agentJar = new File(AGENT_DIR, "jennifer.jar");
        String control = new File(AGENT_DIR, "jennifer.impl-" + Version.IMPLEMENTATION_VERSION + ".jar").getAbsolutePath();
        String runtime = new File(AGENT_DIR, "jennifer.rt-" + Version.IMPLEMENTATION_VERSION + ".jar").getAbsolutePath();
        String jdbc = new File(AGENT_DIR, "jennifer.jdbc-" + Version.IMPLEMENTATION_VERSION + ".jar").getAbsolutePath();
        // the base as loaded from the agent jar (BaseConfigureUtils.getAgentPath() is the jar's folder); the module
        // lists as ModuleManager.startControlModule asks for them
        try (URLClassLoader base = new URLClassLoader(new URL[] { agentJar.toURI().toURL() }, Java9.getPlatformClassLoaderOrNull())) {
            Class<?> commonUtils = base.loadClass(CommonUtils.class.getName());
            String[] controlModules = (String[]) commonUtils.getMethod("geModules", boolean.class, boolean.class).invoke(null, true, false);
            String[] runtimeModules = (String[]) commonUtils.getMethod("geModules", boolean.class, boolean.class).invoke(null, false, true);
            assertEquals(Collections.singleton(control), new HashSet<>(Arrays.asList(controlModules)));
            // the runtime module sees the control module's classes and the base's java.sql part too
            assertEquals(new HashSet<>(Arrays.asList(control, runtime, jdbc)), new HashSet<>(Arrays.asList(runtimeModules)));

            // each module's main class, through the module loader ModuleManager makes before Java 9
            ClassLoader controlModule = assertModuleMain(base, commonUtils, controlModules, ProductConstants.CONTROL_MODULE_MAIN);
            assertModuleMain(base, commonUtils, runtimeModules, ProductConstants.RUNTIME_MODULE_MAIN);

            // A7: the control module's build, as its monitors are made (MonitorManager), passes their version gates
            Object build = controlModule.loadClass("aries.control.monitor.VersionUtil").getMethod("getVersion").invoke(null);
            for (String monitor : new String[] { "aries.control.keyed.KeyedReporter", "aries.control.filecheck.DotConfigChecker" }) {
                Object callback = controlModule.loadClass(monitor).getConstructor(String.class).newInstance(build);
                assertEquals(true, callback.getClass().getMethod("isEnabled").invoke(callback), monitor + " at " + build);
            }
        }
        try (JarFile jar = new JarFile(agentJar)) {
            Attributes manifest = jar.getManifest().getMainAttributes();
            assertEquals(JavaAgent.class.getName(), manifest.getValue("Premain-Class"));
            assertEquals(Version.SPECIFICATION_VERSION, manifest.getValue("Specification-Version"));
            for (String bootJar : manifest.getValue("Boot-Class-Path").split(" ")) {
                assertTrue(new File(AGENT_DIR, bootJar).isFile(), bootJar);
            }
        }
    }

    private static ClassLoader assertModuleMain(ClassLoader base, Class<?> commonUtils, String[] modules, String mainClass) throws Exception {
        String classPath = (String) commonUtils.getMethod("makeClassPath", String[].class).invoke(null, (Object) modules);
        ClassLoader moduleLoader = (ClassLoader) base.loadClass("aries.base.AgentClassLoader")
                .getConstructor(String.class, ClassLoader.class).newInstance(classPath, base);
        Class<?> main = Class.forName(mainClass, false, moduleLoader);
        assertEquals(moduleLoader, main.getClassLoader());
        assertEquals(base, main.getInterfaces()[0].getClassLoader());
        return moduleLoader;
    }
}
