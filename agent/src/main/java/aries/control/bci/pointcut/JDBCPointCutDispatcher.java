/*
 * Routes each JDBC class to the one pointcut that should weave it. It holds one generic SQL
 * pointcut and ten vendor-specific pointcuts. performOrNull picks the first vendor pointcut whose
 * class match succeeds, in a fixed order, and falls back to the generic one. perform then
 * delegates to the chosen pointcut. When enable_sql_pointcut is false, nothing is chosen and
 * perform returns false. isTargetAll applies the same vendor-first, generic-fallback idea to class
 * names.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.IPointCut;
import aries.control.PointCutMatcher;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class JDBCPointCutDispatcher implements IPointCut {
    private IPointCut sqlPointCut;
    private IPointCut oraclePointCut;
    private IPointCut postgreSQLPointCut;
    private IPointCut db2PointCut;
    private IPointCut cubridPointCut;
    private IPointCut mariaPointCut;
    private IPointCut mysqlPointCut;
    private IPointCut tiberoPointCut;
    private IPointCut coldFusionPointCut;
    private IPointCut macroMediaPointCut;
    private IPointCut ghostPointCut;

    public JDBCPointCutDispatcher() {
        this.sqlPointCut = new SqlPointCut();
        this.oraclePointCut = new OracleSQLPointCut();
        this.postgreSQLPointCut = new PostgreSQLPointCut();
        this.db2PointCut = new DB2SQLPointCut();
        this.cubridPointCut = new CubridSQLPointCut();
        this.mariaPointCut = new MariaSQLPointCut();
        this.mysqlPointCut = new MysqlSQLPointCut();
        this.tiberoPointCut = new TiberoSQLPointCut();
        this.coldFusionPointCut = new ColdFusionPointCut();
        this.macroMediaPointCut = new MacroMediaPointCut();
        this.ghostPointCut = new GhostSQLPointCut();
    }

    public IPointCut performOrNull(ClassLoader loader, Class cls, byte[] classfileBuffer, ClassWrapper cw) {
        // The flag defaults to true, so a missing setting keeps SQL instrumentation on.
        if(!ConfigCache.getBoolean("enable_sql_pointcut", true)) {
            return null;
        }

        // The array order sets precedence. For example, a class matched by both the Oracle and the
        // Ghost pointcuts goes to Oracle, because Oracle is tested first.
        final IPointCut[] otherPointCuts = new IPointCut[] { this.oraclePointCut,
                this.postgreSQLPointCut, this.db2PointCut, this.cubridPointCut
                , this.mariaPointCut, this.mysqlPointCut
                , this.tiberoPointCut, this.coldFusionPointCut
                , this.macroMediaPointCut, this.ghostPointCut};

        for (IPointCut cut : otherPointCuts) {
            if(this.findMatchingCut(cw, cut) != null) {
                return cut;
            }
        }
        // No vendor matched, so the generic pointcut is returned; for this reason null only ever
        // comes from the disabled flag.
        return this.sqlPointCut;
    }

    private IPointCut findMatchingCut(ClassWrapper cw, IPointCut cut) {
        return PointCutMatcher.matchesClass(cw, cut) ? cut : null;
    }

    @Override
    public boolean perform(ClassLoader loader, Class cls, byte[] classfileBuffer, ClassWrapper cw) {
        // The loader, class and buffer are ignored by performOrNull and are only forwarded to the
        // chosen pointcut.
        IPointCut cut = this.performOrNull(loader, cls, classfileBuffer, cw);
        if(cut == null) return false;

        return cut.perform(loader, cls, classfileBuffer, cw);
    }

    @Override
    public void refresh() {
        this.oraclePointCut.refresh();
        this.postgreSQLPointCut.refresh();
        this.db2PointCut.refresh();
        this.cubridPointCut.refresh();
        this.mariaPointCut.refresh();
        this.mysqlPointCut.refresh();
        this.tiberoPointCut.refresh();
        this.coldFusionPointCut.refresh();
        this.macroMediaPointCut.refresh();
        this.ghostPointCut.refresh();
        this.sqlPointCut.refresh();
    }

    @Override
    public ClassFilter filter() {
        // The dispatcher has no class filter of its own; filtering happens in each delegated
        // pointcut's perform.
        return null;
    }

    @Override
    public boolean isTarget(String s) {
        // Always true, so callers using isTarget treat every class as a candidate. isTargetAll
        // gives the narrower answer.
        return true;
    }

    @Override
    public String getPackageOrNull() {
        return null;
    }

    @Override
    public boolean isType(Object obj) {
        return obj instanceof JDBCPointCutDispatcher;
    }

    /**
     * Returns false when SQL pointcuts are disabled. Otherwise it returns true if any vendor
     * pointcut matched the name and one of them also reports the name as a target. Failing that,
     * it falls back to the generic pointcut's isTarget.
     */
    public boolean isTargetAll(String s) {
        if(!ConfigCache.getBoolean("enable_sql_pointcut", true))
            return false;

        // A single combined flag: true if any vendor pointcut matches the name.
        boolean isTarget = PointCutMatcher.matchesName(s, this.oraclePointCut)
                || PointCutMatcher.matchesName(s, this.postgreSQLPointCut)
                || PointCutMatcher.matchesName(s, this.db2PointCut)
                || PointCutMatcher.matchesName(s, this.cubridPointCut)
                || PointCutMatcher.matchesName(s, this.mariaPointCut)
                || PointCutMatcher.matchesName(s, this.mysqlPointCut)
                || PointCutMatcher.matchesName(s, this.tiberoPointCut)
                || PointCutMatcher.matchesName(s, this.coldFusionPointCut)
                || PointCutMatcher.matchesName(s, this.macroMediaPointCut)
                || PointCutMatcher.matchesName(s, this.ghostPointCut);

        // Because the flag is shared, each vendor's isTarget is consulted whenever any vendor
        // matched the name, not only the vendor that matched.
        if(this.isTargetIfMatched(isTarget, this.oraclePointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.postgreSQLPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.db2PointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.cubridPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.mariaPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.mysqlPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.tiberoPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.coldFusionPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.macroMediaPointCut, s)) return true;
        if(this.isTargetIfMatched(isTarget, this.ghostPointCut, s)) return true;

        return this.sqlPointCut.isTarget(s);
    }

    /**
     * Short-circuits, so cut.isTarget is not called when isMatched is false.
     */
    private boolean isTargetIfMatched(boolean isMatched, IPointCut cut, String s) {
        return isMatched && cut.isTarget(s);
    }
}
