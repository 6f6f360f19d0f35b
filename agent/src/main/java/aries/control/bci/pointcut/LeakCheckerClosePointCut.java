/*
 * Weaves the close side of object leak checking into classes listed under
 * parsed_object_leak_checker_close. The constructor builds a LEAK_CHECKER_CLOSE patch executor and
 * wraps it, with a basic callback, in a PerformExecutor before calling refresh. perform hands the
 * class and the current class-pointcut map to that executor.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;

//object leak check용 포인트 컷
public class LeakCheckerClosePointCut extends AbstractPointCut {

    private final PerformExecutor performExecutor;

    public LeakCheckerClosePointCut(){
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.LEAK_CHECKER_CLOSE);
        this.performExecutor = new PerformExecutor(this, this.patchExecutor, new PatchCallbackBasic(this.pointCutFilter));

        this.refresh();
    }

    @Override
    public void refresh() {
        // The map is rebuilt from configuration on each refresh rather than updated, so entries
        // removed from the configuration no longer apply.
        this.classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("parsed_object_leak_checker_close"));
        this.filter().refresh();
    }

    @Override
    public boolean perform(ClassLoader loader, Class cls , byte[] classfileBuffer, ClassWrapper cw){
        return this.performExecutor.perform(cw, this.classPointCuts);
    }
}
