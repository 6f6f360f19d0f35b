package aries.control.deploy.trace;

import aries.base.log.Logger;
import aries.control.util.FileVisitor;
import aries.lang.record.DeployEvent;

/**
 * 배포 이벤트가 발생했지만 관련된 정보를 아직 알 수 없는 경우 사용되는 tracer
 */
public class InfoNeededTracer implements DeployTracer {
    public boolean prepare(DeployContext e) {
        Logger.info("D010", "Deploy tracer need more information for trace");
        Logger.debug("D010", e.toString());
        // Returns true so the deploy goes ahead. trace then does nothing and still reports
        // success.
        return true;
    }

    public boolean trace(DeployEvent e, FileVisitor c, FileFilter2... filters) {
        return true;
    }
}
