/*
 * Weaves SQL hooks into the CUBRID JDBC driver. refresh builds the statement, prepared-statement
 * and result-set sets from configuration. When enable_reserved_sql_pointcut is on, it also adds
 * the driver's CUBRIDStatement, CUBRIDPreparedStatement and CUBRIDResultSet. perform then tries
 * statement, prepared-statement and result-set weaving in that order, stopping at the first that
 * succeeds.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.PieceInCode;
import aries.control.bci.WeaverUtils;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * CUBRID JDBCアクセスのBCIをはる
 */
class CubridSQLPointCut extends AbstractProfileSqlPointCut {

    private static final String vendorPackagePrefix = "cubrid.jdbc.";

    CubridSQLPointCut() {
        packagePrefix = vendorPackagePrefix;
        refresh();
    }

    public boolean isType(Object target) {
        return target instanceof CubridSQLPointCut;
    }

    public void refresh() {
        beginRefresh();
        loadConfiguredClasses();

        if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
            registerClassNames();
        }

        endRefresh();
    }

    public boolean perform(ClassLoader cl, Class clazz, byte[] data/*unused*/, ClassWrapper classWrapper) {
        // Short-circuits: weaving runs only for classes the filter allows and isTarget accepts;
        // the raw bytes are not used.
        return filter().allow(classWrapper) && isTarget(classWrapper) && weaveJdbcClasses(classWrapper);
    }

    private boolean weaveJdbcClasses(final ClassWrapper classWrapper) {
        // Because of ||, a class already woven as a Statement is never tried as a
        // PreparedStatement or ResultSet.
        return WeaverUtils.weaveStatement(statementClasses, classWrapper)
                || WeaverUtils.weave(preparedStatementClasses, classWrapper, new PieceInCode() {
                    public boolean code() {
                        // The prepared-statement hook is deferred in a PieceInCode handed to
                        // WeaverUtils.weave along with preparedStatementClasses. It passes a
                        // UStatement type descriptor and the name sql_stmt to
                        // PrepareStatementHelper.
                        return PrepareStatementHelper.hook(classWrapper, "Lcubrid/jdbc/jci/UStatement;", "sql_stmt", hookOptions.forClass(classWrapper));
                    }
                })
                || WeaverUtils.weaveResultSet(resultSetClasses, classWrapper);
    }
    
    private void registerClassNames() {
        statementClasses.put("cubrid.jdbc.driver.CUBRIDStatement");
        preparedStatementClasses.put("cubrid.jdbc.driver.CUBRIDPreparedStatement");

        resultSetClasses.put("cubrid.jdbc.driver.CUBRIDResultSet");
    }
}
