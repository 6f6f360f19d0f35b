/*
 * Weaves SQL hooks into ColdFusion's JDBC statement wrapper classes. refresh rebuilds the class
 * sets from configuration between beginRefresh and endRefresh. It adds the built-in names under
 * coldfusion.sql.imq and coldfusion.server.j2ee.sql only when enable_coldfusion_sql_pointcut is
 * on. perform weaves only classes that pass both the filter and isTarget.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.WeaverUtils;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * ColdFusion JDBCアクセスのBCIをはる
 */
class ColdFusionPointCut extends AbstractSqlPointCut {

    private static final String vendorPackagePrefix = "coldfusion.sql.imq.";

    ColdFusionPointCut() {
        // The prefix is assigned before the first refresh, which the constructor runs so that the
        // class sets are filled as soon as the pointcut exists.
        packagePrefix = vendorPackagePrefix;
        refresh();
    }

    public boolean isType(Object target) {
        return target instanceof ColdFusionPointCut;
    }

    public void refresh() {
        beginRefresh();
        loadConfiguredClasses();

        if (ConfigCache.getBoolean("enable_coldfusion_sql_pointcut")) {
            registerClassNames();
        }

        endRefresh();
    }

    public boolean perform(ClassLoader cl, Class clazz, byte[] data/*unused*/, ClassWrapper classWrapper) {
        // The checks short-circuit in order: a class rejected by the filter is never tested with
        // isTarget, and nothing is woven unless both pass. The raw bytes are ignored because the
        // ClassWrapper already holds the parsed class.
        return filter().allow(classWrapper) && isTarget(classWrapper) && weaveStatements(classWrapper);
    }

    private boolean weaveStatements(ClassWrapper classWrapper) {
        // All four class sets go into one weaveAll call, with per-class hook options taken from
        // hookOptions.
        return WeaverUtils.weaveAll(statementClasses, preparedStatementClasses, callableStatementClasses, resultSetClasses, classWrapper, true, hookOptions.forClass(classWrapper));
    }

    private void registerClassNames() {
        // Registers three families of names: the jdbc* pair and the JRun trio under
        // coldfusion.sql.imq, plus the JRun trio under coldfusion.server.j2ee.sql. No result-set
        // class is added here.
        statementClasses.put("coldfusion.sql.imq.jdbcStatement");
        preparedStatementClasses.put("coldfusion.sql.imq.jdbcPreparedStatement");

        statementClasses.put("coldfusion.sql.imq.JRunStatement");
        preparedStatementClasses.put("coldfusion.sql.imq.JRunPreparedStatement");
        callableStatementClasses.put("coldfusion.sql.imq.JRunCallableStatement");

        statementClasses.put("coldfusion.server.j2ee.sql.JRunStatement");
        preparedStatementClasses.put("coldfusion.server.j2ee.sql.JRunPreparedStatement");
        callableStatementClasses.put("coldfusion.server.j2ee.sql.JRunCallableStatement");
    }
}
