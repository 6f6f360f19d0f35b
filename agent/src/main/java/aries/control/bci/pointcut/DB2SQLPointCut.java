/*
 * Weaves SQL hooks into IBM DB2 JCC driver classes, sorting each class by its interface names.
 * These are checked against the reserved DB2 interfaces, which count only when
 * enable_reserved_sql_pointcut is on, and against the configured class sets. The order is fixed:
 * statement, SQLJ prepared statement, prepared statement, callable statement, result set. The
 * first match marks the class hooked in its set and applies one helper.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.CallableStatementHelper;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.control.bci.asm.util.ResultSetHelper;
import aries.control.bci.asm.util.StatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

import java.util.List;

/**
 * IBM DB2用のBCI
 */
class DB2SQLPointCut extends AbstractProfileSqlPointCut {

    private static final String vendorPackagePrefix = "com.ibm.db2.jcc";

    DB2SQLPointCut() {
        packagePrefix = vendorPackagePrefix;
        refresh();
    }

    public boolean isType(Object target) {
        return target instanceof DB2SQLPointCut;
    }

    public void refresh() {
        beginRefresh();
        loadConfiguredClasses();
        endRefresh();
    }

    // パッケージを問わず全クラスを対象とする
    public boolean isTarget(String classNameWithSlash) {
        // Any package qualifies, so packagePrefix does not narrow matching here; perform does not
        // call isTarget anyway.
        return true;
    }

    public boolean perform(ClassLoader cl, Class clazz, byte[] data/*unused*/, ClassWrapper classWrapper) {
        return filter().allow(classWrapper) && weaveDb2Statement(classWrapper);
    }

    private boolean weaveDb2Statement(ClassWrapper classWrapper) {
        StringSet interfaces = StringSet.createStraingSet(classWrapper.getInterfaceNames());
        // A class with no interface names is rejected at once, even if it is listed in a
        // configured class set.
        if (interfaces.isEmpty()) {
            return false;
        } else if (implementsReserved(interfaces, "com.ibm.db2.jcc.DB2Statement") || statementClasses.matches(classWrapper)) {
            statementClasses.markHooked(classWrapper);
            return StatementHelper.hook(classWrapper);
        } else if (classWrapper.getClassName().startsWith("com.ibm.db2.jcc.sqlj") && implementsReserved(interfaces, "sqlj.runtime.profile.RTStatement")
                || classWrapper.getClassName().startsWith("com.ibm.db2.jcc.sqlj") && preparedStatementClasses.matches(classWrapper)) {
            preparedStatementClasses.markHooked(classWrapper);

            // The SQLJ hook passes the EntryInfo descriptor and the name m_sql, where the plain
            // prepared-statement branch below passes nulls.
            boolean done = PrepareStatementHelper.hook(classWrapper, "Lcom/ibm/db2/jcc/sqlj/EntryInfo;", "m_sql",  hookOptions.forClass(classWrapper));
            return done;
        } else if (implementsReserved(interfaces, "com.ibm.db2.jcc.DB2PreparedStatement") || preparedStatementClasses.matches(classWrapper)) {
            preparedStatementClasses.markHooked(classWrapper);
            return PrepareStatementHelper.hook(classWrapper, null, null, hookOptions.forClass(classWrapper));
        } else if (implementsReserved(interfaces, "com.ibm.db2.jcc.DB2CallableStatement") || callableStatementClasses.matches(classWrapper)) {
            callableStatementClasses.markHooked(classWrapper);
            return CallableStatementHelper.hook(classWrapper, isPlainCallable(classWrapper), hookOptions.forClass(classWrapper));
        } else if (implementsReserved(interfaces, "com.ibm.db2.jcc.DB2ResultSet") || resultSetClasses.matches(classWrapper)) {
            resultSetClasses.markHooked(classWrapper);
            return ResultSetHelper.hook(classWrapper);
        }
        return false;
    }

    private boolean isPlainCallable(ClassWrapper classWrapper) {
        // Returns false if any method's name-with-description starts with "execute". Otherwise it
        // returns true unless the class is DB2CallableStatement itself. Example: a class declaring
        // executeQuery yields false.
        for (MethodWrapper methodWrapper : (List<MethodWrapper>) classWrapper.methodWrappers) {
            if (methodWrapper.getNameWithDescription().startsWith("execute")) {
                return false;
            }
        }
        return !classWrapper.getClassName().equals("com.ibm.db2.jcc.DB2CallableStatement");
    }

    private boolean implementsReserved(StringSet interfaces, String interFaceName) {
        // The reserved DB2 interfaces are honoured only when the flag is on; the configured sets
        // in perform are matched regardless of it.
        return ConfigCache.getBoolean("enable_reserved_sql_pointcut") && interfaces.contains(interFaceName);
    }
}
