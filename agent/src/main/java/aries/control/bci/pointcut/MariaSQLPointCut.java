/*
 * Instruments MariaDB JDBC classes under the org.mariadb. prefix. refresh clears the class sets
 * and prefixes, then fills statement, prepared, callable and result-set sets from a fixed list
 * when enable_reserved_sql_pointcut is on. It then adds configured classes. perform requires the
 * filter, then the target check, then a successful weave. The weave's boolean flag is false for a
 * small set of prepared-statement class names and true otherwise.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.WeaverUtils;
import aries.org.objectweb.asm.extend.ClassWrapper;

class MariaSQLPointCut extends AbstractProfileSqlPointCut {

    private static final String mariaDbPrefix = "org.mariadb.";
    MariaSQLPointCut() {
        this.packagePrefix = mariaDbPrefix;
        this.refresh();
    }

    @Override
    public boolean isType(Object obj) {
        return obj instanceof MariaSQLPointCut;
    }

    @Override
    public void refresh() {
        this.clearClassSets();
        this.clearPrefixes();

        // Like the other SQL pointcuts, the fixed list depends on the flag, but addFromConfig
        // always runs.
        if(ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
            this.registerMariaClasses();

        this.addFromConfig();
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        return filter().allow(cw) && isTarget(cw) && weaveMatched(cw);
    }

    private boolean weaveMatched(ClassWrapper cw) {
        return WeaverUtils.weaveAll(this.statementClasses, this.preparedClasses, this.callableClasses, this.resultSetClasses
                , cw, this.isNotMariaPreparedStatement(cw), this.sqlClassMatcher.findMatch(cw));
    }

    /**
     * False for exactly five class names, all of which are registered as prepared classes below;
     * true for every other class, including the other prepared classes. For example,
     * org.mariadb.jdbc.MySQLPreparedStatement yields true.
     */
    private boolean isNotMariaPreparedStatement(ClassWrapper cw) {
        return !cw.getClassName().equals("org.mariadb.jdbc.MariaDbClientPreparedStatement")
                && !cw.getClassName().equals("org.mariadb.jdbc.MariaDbServerPreparedStatement")
                && !cw.getClassName().equals("org.mariadb.jdbc.MariaDbPreparedStatementClient")
                && !cw.getClassName().equals("org.mariadb.jdbc.MariaDbPreparedStatementServer")
                && !cw.getClassName().equals("org.mariadb.jdbc.ClientSidePreparedStatement");
    }

    /**
     * The list mixes several class names per category, and prepared and result-set entries are
     * interleaved. Where an entry goes depends only on which set's put is called, not on its
     * position.
     */
    private void registerMariaClasses() {
        this.statementClasses.put("org.mariadb.jdbc.MySQLStatement");
        this.statementClasses.put("org.mariadb.jdbc.MariaDbStatement");

        this.preparedClasses.put("org.mariadb.jdbc.MySQLPreparedStatement");
        this.preparedClasses.put("org.mariadb.jdbc.AbstractMariaDbPrepareStatement");
        this.preparedClasses.put("org.mariadb.jdbc.AbstractPrepareStatement");
        this.preparedClasses.put("org.mariadb.jdbc.MariaDbClientPreparedStatement");
        this.preparedClasses.put("org.mariadb.jdbc.MariaDbServerPreparedStatement");
        this.resultSetClasses.put("org.mariadb.jdbc.internal.queryresults.resultset.MariaSelectResultSet");
        this.preparedClasses.put("org.mariadb.jdbc.BasePrepareStatement");
        this.preparedClasses.put("org.mariadb.jdbc.MariaDbPreparedStatementClient");
        this.preparedClasses.put("org.mariadb.jdbc.MariaDbPreparedStatementServer");
        this.resultSetClasses.put("org.mariadb.jdbc.internal.com.read.resultset.SelectResultSet");
        this.preparedClasses.put("org.mariadb.jdbc.ClientSidePreparedStatement");

        this.callableClasses.put("org.mariadb.jdbc.MariaDbCallableStatement");

        this.resultSetClasses.put("org.mariadb.jdbc.MySQLResultSet");
        this.resultSetClasses.put("org.mariadb.jdbc.MariaDbResultSet");
    }
}
