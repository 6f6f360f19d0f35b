package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.filter.ConnectionFilter;
import aries.control.bci.filter.VendorWrapSuperFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.PointCutFacade;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.Label;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PointCutMatchingTest {
    private static final String[] KEYS = { "profile_method_class", "profile_method_super", "profile_method_pattern",
            "profile_sql_preparedstatement", "db_connection_get", "db_connection_count", "profile_method_param",
            "profile_method_return", "profile_method_ignore_pattern", "profile_service_name_param",
            "profile_service_ignore_pattern", "service_append_naming_param", "service_append_naming_ignore_pattern",
            "profile_externalcall_name_param", "profile_externalcall_ignore_pattern" };

    @BeforeEach
    void defaults() {
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
    }

    @AfterEach
    void clear() {
        for (String key : KEYS) {
            ConfigCache.remove(key);
        }
    }

    @Test
    void methodPointCutSelectsByNamePatternSuperClassAndLoadedClass() throws Exception {
        ConfigCache.put("profile_method_class", "sample.Service run");
        ConfigCache.put("profile_method_super", "java.util.AbstractList");
        ConfigCache.put("profile_method_pattern", "sample.*Dao");
        MethodPointCut pointCut = new MethodPointCut();

        assertNotNull(pointCut.getSelector("sample.Service"));
        assertNotNull(pointCut.getSelector("sample.UserDao"));
        assertNull(pointCut.getSelector("sample.UserDaoImpl"));
        assertNotNull(pointCut.getSelector(ASMUtil.parse(systemClass("java/util/ArrayList"))));
        assertNull(pointCut.getSelector(ASMUtil.parse(systemClass("java/util/HashMap"))));

        assertTrue(pointCut.isTarget("sample.UserDao", null));
        assertTrue(pointCut.isTarget("java.util.LinkedList", LinkedList.class));
        assertFalse(pointCut.isTarget("java.util.HashMap", java.util.HashMap.class));
    }

    @Test
    void parameterAndReturnPointCutsSkipTheMethodsTheirIgnoreSettingNames() {
        ConfigCache.put("profile_method_param", new String[] { "sample.UserDao find{1}", "sample.OrderDao find{1}" });
        ConfigCache.put("profile_method_return", new String[] { "sample.UserDao find", "sample.OrderDao find" });
        ConfigCache.put("profile_method_ignore_pattern", "sample.User* find");
        ConfigCache.put("profile_service_name_param", new String[] { "sample.UserDao find{1}", "sample.OrderDao find{1}" });
        ConfigCache.put("profile_service_ignore_pattern", "sample.User* find");
        ConfigCache.put("service_append_naming_param", new String[] { "sample.UserDao find{1}", "sample.OrderDao find{1}" });
        ConfigCache.put("service_append_naming_ignore_pattern", "sample.User* find");
        ConfigCache.put("profile_externalcall_name_param", new String[] { "sample.UserDao find{1}", "sample.OrderDao find{1}" });
        ConfigCache.put("profile_externalcall_ignore_pattern", "sample.User* find");

        assertAll(
                () -> assertPatchesOnlyTheMethodNotIgnored(new MethodParameterPointCut()),
                () -> assertPatchesOnlyTheMethodNotIgnored(new MethodReturnPointCut()),
                () -> assertPatchesOnlyTheMethodNotIgnored(new ServiceNamingParameterPointCut()),
                () -> assertPatchesOnlyTheMethodNotIgnored(new ServiceAppendNamingParameterPointCut()),
                () -> assertPatchesOnlyTheMethodNotIgnored(new ExternalCallNamingParameterPointCut()));
    }

    private static void assertPatchesOnlyTheMethodNotIgnored(AbstractPointCut pointCut) {
        String name = pointCut.getClass().getSimpleName();
        assertTrue(pointCut.perform(null, null, null, finder("sample/OrderDao")), name + " patches OrderDao.find");
        assertFalse(pointCut.perform(null, null, null, finder("sample/UserDao")), name + " patches UserDao.find");
    }

    private static ClassWrapper finder(String name) {
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        MethodVisitor find = writer.visitMethod(Opcodes.ACC_PUBLIC, "find", "(Ljava/lang/String;)Ljava/lang/String;", null, null);
        find.visitCode();
        find.visitVarInsn(Opcodes.ALOAD, 1);
        find.visitInsn(Opcodes.ARETURN);
        find.visitMaxs(1, 2);
        find.visitEnd();
        writer.visitEnd();
        return ASMUtil.parse(writer.toByteArray());
    }

    @Test
    void accessSettingLimitsTheMethodKinds() {
        byte all = CommonPointCutUtil.makeAccess(new String[0]);
        assertTrue(CommonPointCutUtil.isOkAccess(all, false, true, false));

        byte publicOrPackage = CommonPointCutUtil.makeAccess(new String[] { "public", " Default " });
        assertTrue(CommonPointCutUtil.isOkAccess(publicOrPackage, true, false, false));
        assertTrue(CommonPointCutUtil.isOkAccess(publicOrPackage, false, false, false));
        assertFalse(CommonPointCutUtil.isOkAccess(publicOrPackage, false, true, false));
        assertFalse(CommonPointCutUtil.isOkAccess(publicOrPackage, false, false, true));
    }

    @Test
    void jdbcDispatcherPicksTheDriverPointCutByPackage() {
        JDBCPointCutDispatcher dispatcher = new JDBCPointCutDispatcher();
        ClassWrapper oracle = wrapper("oracle/jdbc/driver/T4CStatement", "java/lang/Object", false);
        ClassWrapper unknown = wrapper("com/acme/jdbc/Statement", "java/lang/Object", false);

        assertTrue(dispatcher.performOrNull(null, null, null, oracle).isType(new OracleSQLPointCut()));
        assertTrue(dispatcher.performOrNull(null, null, null, unknown).isType(new SqlPointCut()));
        assertTrue(dispatcher.isTargetAll("oracle.jdbc.driver.OracleStatement"));
        assertFalse(dispatcher.isTargetAll("com.acme.jdbc.Statement"));
    }

    @Test
    void sqlClassesComeFromSettingsAndClassesFoundByInterfaceAreRecorded() {
        ConfigCache.put("profile_sql_preparedstatement", "com.acme.jdbc.Prepared");
        SqlPointCut pointCut = new SqlPointCut();
        ClassWrapper prepared = wrapper("com/acme/jdbc/Prepared", "java/lang/Object", false);
        ClassWrapper other = wrapper("com/acme/jdbc/Other", "java/lang/Object", false);

        assertTrue(pointCut.isTarget(prepared));
        assertTrue(pointCut.sqlFilter.isProfiled(prepared));
        assertFalse(pointCut.isTarget(other));
        pointCut.statementClasses.markHooked(other);
        assertTrue(pointCut.isTarget(other));
        pointCut.refresh();
        assertFalse(pointCut.isTarget(other));
    }

    @Test
    void everyReturnOfAPreparedStatementConstructorReportsTheOpen() {
        ConfigCache.put("profile_sql_preparedstatement", "com.acme.jdbc.Prepared");
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "com/acme/jdbc/Prepared", null, "java/lang/Object", null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Ljava/lang/String;)V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        Label empty = new Label();
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitJumpInsn(Opcodes.IFNULL, empty);
        init.visitInsn(Opcodes.RETURN);
        init.visitLabel(empty);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 2);
        init.visitEnd();
        writer.visitEnd();
        ClassWrapper prepared = ASMUtil.parse(writer.toByteArray());

        assertTrue(new SqlPointCut().perform(null, null, null, prepared));
        int opens = 0;
        for (MethodNode method : (List<MethodNode>) prepared.methods) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn instanceof MethodInsnNode && "prepare".equals(((MethodInsnNode) insn).name)) {
                    opens++;
                }
            }
        }
        assertEquals(2, opens);
    }

    @Test
    void connectionSettingsDriveTheConnectionFilter() {
        ConfigCache.put("db_connection_get", "com.acme.Pool getConnection");
        ConfigCache.put("db_connection_count", "com.acme.PooledConnection");
        JDBCConnectionPointCut pointCut = new JDBCConnectionPointCut();

        assertTrue(ConnectionFilter.isAGetClass("com.acme.Pool"));
        assertFalse(ConnectionFilter.isACloseClass("com.acme.Pool"));
        assertTrue(pointCut.filter().isA("com.acme.PooledConnection"));
        assertTrue(pointCut.isConnectionClass("com.acme.PooledConnection"));
        assertTrue(pointCut.isIgnoredClass("com.acme.PooledConnectionJWP"));
    }

    @Test
    void vendorWrapperFilterMatchesDirectSubclassesOfVendorClasses() {
        VendorWrapSuperFilter filter = new VendorWrapSuperFilter();
        assertTrue(filter.isA(wrapper("com/acme/MyConnection", "oracle/jdbc/driver/OracleConnection", false)));
        assertFalse(filter.isA(wrapper("com/acme/Plain", "java/lang/Object", false)));
        assertFalse(filter.isA(wrapper("com/acme/Api", "oracle/jdbc/driver/OracleConnection", true)));
        assertFalse(filter.isA("com.acme.MyConnection"));
    }

    @Test
    void pointCutFacadeIsReadyOnceItHoldsAPointCut() {
        PointCutFacade facade = new PointCutFacade(new ClassPointCutMap());
        assertFalse(facade.isReady());

        facade.addMapping("org.apache.http.impl.client.CloseableHttpClient", "doExecute");
        assertTrue(facade.isReady());
    }

    private static ClassWrapper wrapper(String name, String superName, boolean isInterface) {
        ClassWriter writer = new ClassWriter(0);
        int access = Opcodes.ACC_PUBLIC | (isInterface ? Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT : 0);
        writer.visit(Opcodes.V1_8, access, name, null, superName, null);
        writer.visitEnd();
        return ASMUtil.parse(writer.toByteArray());
    }

    private static byte[] systemClass(String internalName) throws Exception {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(internalName + ".class")) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
