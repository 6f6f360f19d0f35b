/*
 * Patches JDBC connection classes: constructors, the no-argument close method and
 * nativeSQL(String). perform rejects filtered or ignored classes. It then runs the DB2 check,
 * which can register the class in connectionCuts, before looking up the class's method pointcut.
 * Patching only proceeds when the class declares nativeSQL with the exact String-to-String
 * descriptor. A successful patch enables ConnectionTrace and triggers BootClassPointCut.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.base.sql.ConnectionTrace;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

import java.util.List;

public class JDBCConnectionPointCut extends AbstractConnectionPointCut {

    private static final String DB2_PACKAGE = "com.ibm.db2.jcc";
    private static final String DB2_CONNECTION_CLASS = DB2_PACKAGE + ".DB2Connection";

    private final Patch constructPatch;
    private final Patch closePatch;
    private final Patch nativeSqlPatch;

    public JDBCConnectionPointCut() {
        this.constructPatch = BCIFactory.create(BCI_TYPE.CONSTRUCT_JDBC);
        this.closePatch = BCIFactory.create(BCI_TYPE.CLOSE_JDBC);
        this.nativeSqlPatch = BCIFactory.create(BCI_TYPE.NATIVE_SQL);

        this.refresh();
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        // checkDb2Connection runs before isConnectionClass because it may add the current DB2
        // class to connectionCuts. That lets the lookup below find it on this same call.
        if(!filter().allow(cw) || isIgnoredClass(cw.getClassName()))
            return false;
        else if(!checkDb2Connection(cw))
            return false;

        boolean ret = false;

        if(isConnectionClass(cw.getClassName())) {
            final MethodPointCut2 pointCut = connectionCuts.getPointCut(cw.getClassName());
            if(pointCut != null) ret = this.patchConnectionClass(cw, pointCut);
        }

        // The trigger fires only when at least one method of the class was actually patched.
        if(ret) BootClassPointCut.trigger();
        return ret;
    }

    /**
     * Non-DB2 classes pass straight through. A class in the DB2 package with no interfaces is
     * rejected. One that implements DB2Connection is registered as a connection class. Any other
     * DB2 class still passes, but is only patched if connectionCuts already lists it.
     */
    private boolean checkDb2Connection(final ClassWrapper cw) {
        if(!cw.getClassName().startsWith(DB2_PACKAGE))
            return true;

        StringSet cur = StringSet.createStraingSet(cw.getInterfaceNames());
        if(cur == null || cur.isEmpty()) return false;
        else if(cur.contains(DB2_CONNECTION_CLASS)) connectionCuts.addSpec(cw.getClassName());
        return true;
    }

    private boolean patchConnectionClass(ClassWrapper cw, MethodPointCut2 pointCut) {
        boolean exists = false;
        // First pass is a presence check: without a
        // nativeSQL(Ljava/lang/String;)Ljava/lang/String; method the class is skipped entirely,
        // and even its constructors and close stay unpatched.
        for(final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            if ("nativeSQL".equals(mw.method.name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(mw.method.desc)) {
                exists = true;
                break;
            }
        }

        if(!exists) return false;

        boolean ret = false;
        for(final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            // A method is skipped only when both tests fail. It is kept if either MethodFilter
            // reports it not overridden or it matches the pointcut.
            if(!MethodFilter.isNotOverridden(cw, mw) && !ASMPointCutUtil.isMethodOk(mw, pointCut))
                continue;

            if ("<init>".equals(mw.method.name)) {
                if(this.isConstructorPatchable(cw, mw))
                    ret |= this.constructPatch.patch(cw, mw);
            } else if ("close".equals(mw.method.name) && "()V".equals(mw.method.desc)) {
                ret |= this.closePatch.patch(cw, mw);
            } else if ("nativeSQL".equals(mw.method.name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(mw.method.desc)) {
                ret |= this.nativeSqlPatch.patch(cw, mw);
                // Tracing is switched on as soon as a nativeSQL method is reached, whether or not
                // the patch succeeded.
                ConnectionTrace.setEnabled(true);
            }
        }

        if(ret && Logger.isInfo() && ConnectionTrace.enabled()) {
            Logger.info("I001", "INF " + cw.getClassName() + " is a JDBC Connection");
            Logger.info("I001", "[BCI JDBCConnectionPointCut] " + cw.getClassName(), (byte) 1);
        }

        return ret;
    }

    /**
     * Blocks only the no-argument constructor of oracle.jdbc.driver.PhysicalConnection. Every
     * other class, and any constructor with a null or different descriptor, is patchable.
     */
    private boolean isConstructorPatchable(ClassWrapper cw, MethodWrapper mw) {
        return !cw.getClassName().equals("oracle.jdbc.driver.PhysicalConnection")
                || mw.method.desc == null || !mw.method.desc.equals("()V");
    }
}
