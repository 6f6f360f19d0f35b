/*
 * Decides which loaded classes count as request entry points and weaves their service methods.
 * refresh rebuilds the selectors from configuration (exact classes plus application start points,
 * superclasses, interfaces, wildcard patterns and an access mask) and can add built-in servlet
 * entry methods. perform passes a class through the pointcut filter. weaveServiceClass then finds
 * its selector and patches methods with an HTTP signature through one executor, or other matching
 * methods through a second. A successful patch triggers BootClassPointCut and may start the trace
 * thread, and servlet classes are also marked in the shared hook registry.
 */
package aries.control.bci.pointcut;

import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.util.ArrayUtils;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.filter.EJB3Filter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.bci.filter.ServletFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.WildcardPointCutMap;
import aries.control.util.HookRegistry;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ServicePointCut extends AbstractPointCut {
	/**
	 * Each class constant below is paired with an entry method in registerReservedServices, and
	 * the pairs are added only when enable_reserved_service is set.
	 */
	private static final String HTTP_SERVLET_CLASS = "javax.servlet.http.HttpServlet";
	private static final String ALLAIRE_JSP_SERVLET_CLASS = "allaire.jrun.jsp.HttpJSPServlet";
	private static final String JRUN_JSP_SERVLET_CLASS = "jrun.jsp.runtime.HttpJSPServlet";
	private static final String IBM_REST_SERVLET_CLASS = "com.ibm.websphere.jaxrs.server.IBMRestServlet";
	private static final String CAUCHO_JSP_PAGE_CLASS = "com.caucho.jsp.JavaPage";
	private static final String EVERMIND_JSP_SERVLET_CLASS = "com.evermind.server.http.JSPServlet";
	private static final String JASPER_JSP_SERVLET_CLASS = "org.apache.jasper.servlet.JspServlet";

	private static final String WEBLOGIC_SERVLET_STUB_CLASS = "weblogic.servlet.internal.ServletStubImpl";
	
	/**
	 * The method name is followed by its JVM descriptor: service taking a ServletRequest and a
	 * ServletResponse and returning void.
	 */
	private static final String SERVICE_METHOD_DESC = "service(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";
	
	/**
	 * Uses the same name-plus-descriptor form for execute, which takes a third FilterChainImpl
	 * argument; only the servlet stub class uses it.
	 */
	private static final String EXECUTE_METHOD_DESC = "execute(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Lweblogic/servlet/internal/FilterChainImpl;)V";
	
	/**
	 * Shared registry; perform marks a class hooked for its loader only when the class passes the
	 * servlet check and weaving returned true.
	 */
	private final HookRegistry serviceClassRegistry = HookRegistry.getInstance();
	
	private final EJB3Filter ejbFilter;
	private final ServletFilter servletFilter;
	/**
	 * A second executor, tagged SERVICE, is used for methods without an HTTP signature; the
	 * inherited patchExecutor is tagged HTTP_SERVICE.
	 */
	private final PatchExecutor servicePatchExecutor;
	
	public ServicePointCut() {
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.HTTP_SERVICE);
		servicePatchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE);
		pointCutFilter = new ServicePointCutFilter();
		ejbFilter = new EJB3Filter();
        servletFilter = new ServletFilter();
        
		// refresh runs last because it calls refresh on filter(), ejbFilter and servletFilter,
		// which must already exist.
		refresh();
	}

	@Override
	public void refresh() {
		// Explicit service classes and application start points are merged into one exact-name
		// map.
		classPointCuts = ClassPointCutMap.fromSpecs((String[]) ArrayUtils.concatenate(ConfigCache.getValues("profile_service_class"), ConfigCache.getValues("application_start_point")));
		superPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_service_super"));
		interfacePointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_service_interface"));
		patternPointCuts = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues("profile_service_pattern"));
		
		// The mask built here is applied by MethodFilter.isHookable in both patch conditions.
		accessMask = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_service_access"));
		
		// Must follow the rebuild of classPointCuts, because each refresh creates a new map and
		// the reserved entries have to land in that new one.
		registerReservedServices();
		filter().refresh();
		ejbFilter.refresh();
		servletFilter.refresh();
	}

	@Override
	public boolean isTarget(String targetClassName) {
		// A class is a target when getSelector returns a selector for its name.
		return getSelector(targetClassName) != null;
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined,
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		if(!filter().allow(classWrapper)) {
			return false;
		}
		
		// Classes accepted by the EJB filter are woven without touching the registry.
		if(ejbFilter.access(classWrapper)) {
			return weaveServiceClass(loader, classfileBuffer, classWrapper);
		}
		
		// Servlet classes, checked against the loader, are also recorded in serviceClassRegistry
		// when weaving succeeds; every other class falls through to a plain weave.
		if(servletFilter.isA(classWrapper.getClassName(), loader)) {
			boolean push = weaveServiceClass(loader, classfileBuffer, classWrapper);
			if(push) {
				serviceClassRegistry.setHooked(classWrapper.getClassName(), loader, true);
			}
			return push;
		}

		return weaveServiceClass(loader, classfileBuffer, classWrapper);
	}

	private boolean weaveServiceClass(ClassLoader loader, byte[] classfileBuffer, ClassWrapper classWrapper) {
		final MethodPointCut2 selector = getSelector(classWrapper);
		if(selector == null) {
			return false;
		}
		// Methods with an HTTP signature are tried first, and the generic SERVICE patch runs only
		// when that returned false. For example, a servlet whose service method passes isHttp
		// never reaches patchServiceMethods.
		boolean push = patchHttpServiceMethods(classWrapper, selector);
		if(!push) {
			push = patchServiceMethods(classWrapper, selector);
		}
		
		// Runs whether or not anything was patched, as long as a selector exists; only the four
		// dispatcher classes are excluded.
		if(isSupportedClass(classWrapper)) {
			ModuleManager.startRuntimeModule(loader);
		}
		
		// Trace startup follows only a successful patch.
		if(push) {
			BootClassPointCut.trigger();
			turnOnTraceThread();
		}
		return push;
	}
	
	private void turnOnTraceThread() {
		// With lazy_trace_thread set, nothing starts here; otherwise trace_thread is the argument,
		// and any exception from starting is ignored so the weave result stands.
		if(ConfigCache.getBoolean("lazy_trace_thread")) {
			return;
		}
		
		try {
			BootClassPointCut.turnOnThread(ConfigCache.getBoolean("trace_thread"));
		} catch(Exception ex) {
		}
	}

	// remote EJB/RMI dispatchers are woven but do not start the runtime module
	private boolean isSupportedClass(ClassWrapper classWrapper) {
		return !"com.ibm.CORBA.iiop.ServerDelegate".equals(classWrapper.getClassName()) && !"weblogic.rmi.internal.BasicServerRef".equals(classWrapper.getClassName()) && !"jeus.ejb.baseimpl.RemoteInvokerServer".equals(classWrapper.getClassName()) && !"org.jboss.as.ejb3.remote.protocol.versionone.MethodInvocationMessageHandler".equals(classWrapper.getClassName());
	}

	private boolean patchHttpServiceMethods(final ClassWrapper classWrapper,
			final MethodPointCut2 selector) {
		return patchExecutor.patch(
				classWrapper, 
				selector, 
				new PatchCallback() {

					@Override
					public boolean condition(MethodWrapper target, ClassWrapper classWrapper, 
							MethodPointCut2 methodPointCut) {
						// A method qualifies when it passes the filter and access mask, matches
						// the selector, and has a descriptor that ASMUtil.isHttp accepts.
						return MethodFilter.isHookable(filter(), classWrapper.getClassName(), target, accessMask)
										&& ASMPointCutUtil.isMethodOk(target, methodPointCut)
										&& ASMUtil.isHttp(target.method.desc);
					}

					@Override
					public boolean patch(MethodWrapper target, Patch patch, ClassWrapper classWrapper) {
						return patch.patch(classWrapper, target);
					}
					
				}
		);
	}
	
	private boolean patchServiceMethods(final ClassWrapper classWrapper,
			final MethodPointCut2 selector) {
		return servicePatchExecutor.patch(
				classWrapper, 
				selector, 
				new PatchCallback() {

					@Override
					public boolean condition(MethodWrapper target, ClassWrapper classWrapper, 
							MethodPointCut2 methodPointCut) {
						// Same test as the HTTP callback but without the descriptor check, so any
						// selected hookable method qualifies.
						return MethodFilter.isHookable(filter(), classWrapper.getClassName(), target, accessMask)
								&& ASMPointCutUtil.isMethodOk(target, methodPointCut);
					}

					@Override
					public boolean patch(MethodWrapper target, Patch patch, ClassWrapper classWrapper) {
						return patch.patch(classWrapper, target);
					}
					
				}
		);
	}

	private void registerReservedServices() {
		// Each call maps one class name to one entry method; every class except the servlet stub
		// uses SERVICE_METHOD_DESC.
		if(ConfigCache.getBoolean("enable_reserved_service")) {
			classPointCuts.addMethod(HTTP_SERVLET_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(ALLAIRE_JSP_SERVLET_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(JRUN_JSP_SERVLET_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(IBM_REST_SERVLET_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(CAUCHO_JSP_PAGE_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(EVERMIND_JSP_SERVLET_CLASS, SERVICE_METHOD_DESC);
			classPointCuts.addMethod(WEBLOGIC_SERVLET_STUB_CLASS, EXECUTE_METHOD_DESC);
			classPointCuts.addMethod(JASPER_JSP_SERVLET_CLASS, SERVICE_METHOD_DESC);
		}
	}

	boolean isServiceMethod(ClassWrapper classWrapper, MethodWrapper methodWrapper) {
		// Tests one method against the selector found for its class.
		return ASMPointCutUtil.isMethodOk(methodWrapper, getSelector(classWrapper));
	}

}
