/*
 * Fully qualified class names of application-server internals, grouped by server, for code that
 * refers to those classes by name; the private constructor blocks instantiation.
 */
package aries.control.deploy.trace;

public final class ServerClassNames {
    public static final String hostConfigClass = "org.apache.catalina.startup.HostConfig";
    public static final String contextNameClass = "org.apache.catalina.util.ContextName";

    public static final String deploymentAdminClass = "jeus.deploy.deployer.DeploymentAdministrator";

    public static final String baseDeploymentClass = "weblogic.application.internal.BaseDeployment";
    public static final String earDeploymentClass = "weblogic.application.internal.EarDeployment";
    public static final String warDeploymentClass = "weblogic.servlet.internal.WarDeployment";

    public static final String appManagerClass = "com.ibm.ws.runtime.component.ApplicationMgrImpl";

    private ServerClassNames() {
    }
}
