/*
 * Hooks the methods that deploy a web application on several application servers, so the
 * DEPLOY_WAR patch runs there. refresh rebuilds a fixed classPointCuts map. isTarget reports a
 * class only when that map holds its exact name. perform patches the listed methods of an allowed
 * class through patchExecutor.
 */
package aries.control.bci.pointcut;

import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DeployWarFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * A pointcut that detects loading of a Web application archive (WAR file).
 */
public class DeployWarPointCut extends AbstractPointCut {

	/**
	 * The DeployWarFilter is set before refresh, which refreshes it.
	 */
	public DeployWarPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.DEPLOY_WAR));
		this.pointCutFilter = new DeployWarFilter();

		refresh();
	}

	@Override
	public void refresh() {
		this.classPointCuts = new ClassPointCutMap();

		// Entries with a full JVM descriptor pin one overload, as with the two deployWAR
		// signatures. distribute and prepare are given by name only.
		this.classPointCuts.addMethod("org.apache.catalina.startup.HostConfig",
				"deployWAR(Ljava/lang/String;Ljava/io/File;Ljava/lang/String;)V");
		this.classPointCuts.addMethod("org.apache.catalina.startup.HostConfig",
				"deployWAR(Lorg/apache/catalina/util/ContextName;Ljava/io/File;)V");
		this.classPointCuts.addMethod("jeus.deploy.deployer.DeploymentAdministrator", "distribute");
		this.classPointCuts.addMethod("weblogic.application.internal.BaseDeployment", "prepare");
		this.classPointCuts.addMethod("com.ibm.ws.runtime.component.ApplicationMgrImpl",
				"initializeApplication(Ljava/lang/String;Ljava/lang/String;ZZ)Lcom/ibm/ws/runtime/component/DeployedApplicationImpl;");

		filter().refresh();
	}

	@Override
	public boolean isTarget(String className) {
		// Looks up the exact class name only; no super or interface matching happens here.
		return classPointCuts.getPointCut(className) != null;
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		if (!filter().allow(classWrapper)) {
			return false;
		}

		MethodPointCut2 mpc = classPointCuts.getPointCut(classWrapper.getClassName());

		return mpc != null && patchDeployWar(classWrapper, mpc);
	}

	private boolean patchDeployWar(ClassWrapper classWrapper, MethodPointCut2 mpc) {
		return patchExecutor.patch(classWrapper, mpc, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				// This condition does not consult MethodFilter, so only the pointcut's method
				// match decides.
				return ASMPointCutUtil.isMethodOk(methodWrapper, methodPointCut);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}
}
