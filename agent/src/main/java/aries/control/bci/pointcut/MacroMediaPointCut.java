/*
 * Instruments statement, prepared and result-set classes under the macromedia.jdbc. prefix.
 * refresh clears the class sets and prefixes, adds a fixed set of three class names only when
 * enable_coldfusion_sql_pointcut is on, and then adds configured classes. perform requires the
 * filter, then the target check, then a successful weave.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.WeaverUtils;
import aries.org.objectweb.asm.extend.ClassWrapper;

class MacroMediaPointCut extends AbstractSqlPointCut {

    private static final String jdbcPrefix = "macromedia.jdbc.";

    MacroMediaPointCut() {
        this.packagePrefix = jdbcPrefix;
        this.refresh();
    }

    @Override
    public boolean isType(Object obj) {
        return obj instanceof MacroMediaPointCut;
    }

    @Override
    public void refresh() {
        this.clearClassSets();
        this.clearPrefixes();

        if(ConfigCache.getBoolean("enable_coldfusion_sql_pointcut"))
            this.registerMacroMediaClasses();

        this.addFromConfig();
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        return filter().allow(cw) && isTarget(cw) && this.weaveMatched(cw);
    }

    private boolean weaveMatched(ClassWrapper cw) {
        // The flag argument is always true here, unlike the Ghost and Maria pointcuts, which
        // compute it per class.
        return WeaverUtils.weaveAll(this.statementClasses, this.preparedClasses, this.callableClasses, this.resultSetClasses
                , cw, true, this.sqlClassMatcher.findMatch(cw));
    }

    /**
     * No callable-statement class is registered, so callableClasses holds only configured entries
     * after a refresh.
     */
    private void registerMacroMediaClasses() {
        this.statementClasses.put("macromedia.jdbc.sqlserverbase.dde7");
        this.preparedClasses.put("macromedia.jdbc.sqlserverbase.ddd2");
        this.resultSetClasses.put("macromedia.jdbc.sqlserverbase.ddea");
    }
}
