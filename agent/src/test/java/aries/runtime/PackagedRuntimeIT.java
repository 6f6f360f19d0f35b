package aries.runtime;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.IModuleMain;
import aries.base.Java9;
import aries.base.Parameter;
import aries.base.ProductConstants;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.profile.ProfileService;
import aries.base.util.CommonUtils;
import aries.config.AgentConfigValueDef;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A3 under the packaged agent's class path layout on this JVM (Java 9+), in a JVM of its own: what the agent jar's
 * manifest puts on the boot class path, on the system class path the agent jar and the module jars premain adds
 * there (CommonUtils.geModules), the runtime module loaded from it as RuntimeModuleRunnable does, in debug mode.
 * A DataSource connection goes through the woven calls (WrapperFactory.open, wrap) and its query shows in the
 * service's profile.
 */
class PackagedRuntimeIT {
    private static final File AGENT_DIR = new File("target/jennifer");

    @Test
    void connectionIsWrappedAndItsQueryProfiled() throws Exception {
        File agentJar = new File(AGENT_DIR, "jennifer.jar");
        List<String> bootJars = new ArrayList<String>();
        try (JarFile jar = new JarFile(agentJar)) {
            for (String name : jar.getManifest().getMainAttributes().getValue("Boot-Class-Path").split(" ")) {
                bootJars.add(new File(AGENT_DIR, name).getAbsolutePath());
            }
        }
        List<String> classPath = new ArrayList<String>();
        classPath.add(agentJar.getAbsolutePath());
        try (URLClassLoader base = new URLClassLoader(new URL[] { agentJar.toURI().toURL() }, Java9.getPlatformClassLoaderOrNull())) {
            Method modules = base.loadClass(CommonUtils.class.getName()).getMethod("geModules", boolean.class, boolean.class);
            classPath.addAll(Arrays.asList((String[]) modules.invoke(null, false, true)));
        }
        classPath.add(location(JdbcDataSource.class));
        classPath.add(location(Application.class));
        File output = File.createTempFile("application", ".out");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xbootclasspath/a:" + String.join(File.pathSeparator, bootJars),
                "-cp", String.join(File.pathSeparator, classPath), Application.class.getName()).redirectErrorStream(true).redirectOutput(output).start();
        int exit = process.waitFor();
        String out = new String(Files.readAllBytes(output.toPath()));
        assertEquals(0, exit, out);
        // the thread, connection open, SQL, fetch, connection close
        assertTrue(out.contains("profile steps [80, 96, 48, 64, 96]"), out);
    }

    private static String location(Class<?> clazz) throws Exception {
        return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** The monitored application, in the JVM the test starts. */
    public static class Application {
        public static void main(String[] args) throws Exception {
            ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
            ConfigCache.initialize();
            ConfigCache.put("log_dir", Files.createTempDirectory("agent-logs").toString());
            ConfigCache.put("enable_jdbc_wrapper", "true");
            ConfigCache.put("debug_mode", "true");
            List<byte[]> profiles = new ArrayList<byte[]>();
            AgentDataSenderKeeper.set(new IAgentDataSender() {
                public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] recordArray) {
                    return true;
                }

                public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] array) {
                    if (ByteBuffer.wrap(array).getInt() == 7) {
                        synchronized (profiles) {
                            profiles.add(array);
                        }
                    }
                    return true;
                }

                public void sendRawData(AgentSendPriority priority, byte[] array) {
                    enqueueSendingRawDataAndGetResult(priority, array);
                }
            });
            IModuleMain module = (IModuleMain) Class.forName(ProductConstants.RUNTIME_MODULE_MAIN, true,
                    ClassLoader.getSystemClassLoader()).newInstance();
            module.start();

            Object service = ProfileService.start(0, "com.example.Job.run()V", 1, "com.example.Job.run()V", new Parameter(0));
            JdbcDataSource dataSource = new JdbcDataSource();
            dataSource.setURL("jdbc:h2:mem:packaged");
            Object open = WrapperFactory.open("jdbc/h2", dataSource.getURL());
            try (Connection connection = WrapperFactory.wrap(dataSource.getConnection(), open, null);
                 Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 3)")) {
                while (rs.next()) {
                }
            }
            ProfileService.end(null, service, null);

            List<Byte> steps = new ArrayList<Byte>();
            synchronized (profiles) {
                for (byte[] profile : profiles) {
                    for (byte[] item : ModuleMainTest.varLengthList(ModuleMainTest.varLengthList(profile, 4).get(2), 0)) {
                        byte type = ModuleMainTest.varLengthList(item, 0).get(0)[0];
                        if (type != 16) {
                            steps.add(type);
                        }
                    }
                }
            }
            System.out.println("profile steps " + steps);
            module.stop();
            System.exit(0);
        }
    }
}
