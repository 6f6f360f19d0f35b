/*
 * Instruments JDBC statement, prepared, callable and result-set classes under the "jdbc." package
 * prefix. The constructor sets the prefix and then calls refresh, which empties the four inherited
 * class sets and prefixes before refilling them. perform short-circuits in a fixed order: the
 * class filter, then the target check, then the weave. A class that fails an earlier test is never
 * woven.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.WeaverUtils;
import aries.org.objectweb.asm.extend.ClassWrapper;

class GhostSQLPointCut extends AbstractProfileSqlPointCut {

    private static final String jdbcPrefix = "jdbc.";

    GhostSQLPointCut() {
        this.packagePrefix = jdbcPrefix;
        this.refresh();
    }

    @Override
    public boolean isType(Object obj) {
        return obj instanceof GhostSQLPointCut;
    }

    @Override
    public void refresh() {
        this.clearClassSets();
        this.clearPrefixes();

        // The fixed class list is added only when enable_reserved_sql_pointcut is on, but
        // addFromConfig runs either way, so configured classes are still woven when the flag is
        // off.
        if(ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
            this.registerGhostClasses();

        this.addFromConfig();
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        return filter().allow(cw) && isTarget(cw) && weaveMatched(cw);
    }

    private boolean weaveMatched(ClassWrapper cw) {
        return WeaverUtils.weaveAll(this.statementClasses, this.preparedClasses, this.callableClasses, this.resultSetClasses
                , cw, this.isNotCallableStatement(cw), this.sqlClassMatcher.findMatch(cw));
    }

    /**
     * True for every class except jdbc.GhostCallableStatement, and this is the boolean flag passed
     * to weaveAll for the class being woven.
     */
    private boolean isNotCallableStatement(ClassWrapper cw) {
        return !cw.getClassName().equals("jdbc.GhostCallableStatement");
    }

    /**
     * Only called from refresh right after the sets are cleared, so each refresh starts this list
     * from empty sets.
     */
    private void registerGhostClasses() {
        this.statementClasses.put("jdbc.GhostStatement");
        this.preparedClasses.put("jdbc.GhostPreparedStatement");
        this.callableClasses.put("jdbc.GhostCallableStatement");
        this.resultSetClasses.put("jdbc.GhostResultSet");

        this.preparedClasses.put("PreparedStatementMock");
        this.callableClasses.put("test.CallableStatementMock");
        this.resultSetClasses.put("test.ResultSetMock");
    }
}
