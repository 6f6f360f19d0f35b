/*
 * Instruments external calls by patching methods named in the profile_externalcall_* settings,
 * plus a set of reserved targets. refresh rebuilds the class, super, interface and pattern
 * pointcut maps and the access mask from the settings, adds the reserved targets, and records
 * remote call types per class in ASMCommon. perform accepts a class that either the EJB3 filter or
 * the external call filter allows, finds its selector, and patches through patchExecutor. The
 * callback also checks the access mask.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.ASMCommon;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.EJB3Filter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutFacade;
import aries.control.pointcut.WildcardPointCutMap;
import aries.core.RemoteCallTypeDef;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringUtils;

/**
 * <p>
 * Pointcut for external calls, configured by the
 * <code>profile_externalcall_*</code> settings and reserved targets.
 * </p>
 */
public class ExternalCallPointCut extends AbstractPointCut {

	private final EJB3Filter ejb3Filter;

	public ExternalCallPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.EXTERNAL_CALL);
		this.pointCutFilter = new ExternalCallPointCutFilter();
		this.ejb3Filter = new EJB3Filter();

		// Fixed call types go into ASMCommon first, and the first refresh runs at the end of
		// registerExternalCallTypes. The profile_externalcall_type setting read in refresh can
		// then add entries for further classes.
		registerExternalCallTypes();
	}

	private void registerExternalCallTypes() {
		ASMCommon.putExternalCallType("com.ibm.ctg.client.JavaGateway", (byte) 15);
		ASMCommon.putExternalCallType("weblogic.wtc.gwt.TuxedoConnection", (byte) 14);
		ASMCommon.putExternalCallType("tmax.webt.WebtRemoteService", (byte) 14);
		ASMCommon.putExternalCallType("org.apache.http.impl.client.CloseableHttpClient",
				(byte) 12);

		ASMCommon.putExternalCallType("sun.net.www.http.HttpClient",
				(byte) 12);

		ASMCommon.putExternalCallType("sun.net.www.protocol.https.HttpsClient",
				(byte) 12);

		ASMCommon.putExternalCallType("com.sap.conn.jco.rt.AbapFunction",
				(byte) 19);

		refresh();
	}

	private void registerReservedExternalCalls() {
		// Needs classPointCuts and superPointCuts already built by refresh, since
		// ReservedHttpExternalCall is handed both.
		new ReservedHttpExternalCall(classPointCuts, new PointCutFacade(superPointCuts)).register();

		// These targets are added only when enable_reserved_externalcall is true; the default
		// given here is false.
		if (ConfigCache.getBoolean("enable_reserved_externalcall", false)) {
			addTarget("com.ibm.ctg.client.JavaGateway", "flow(Lcom/ibm/ctg/client/GatewayRequest;)I");
			addTarget("weblogic.wtc.gwt.TuxedoConnection",
					"tpcall(Ljava/lang/String;Lweblogic/wtc/jatmi/TypedBuffer;I)Lweblogic/wtc/jatmi/Reply;");
			addTarget("bea.jolt.pool.SessionPool",
					"call(Ljava/lang/String;Lbea/jolt/pool/DataSet;Lbea/jolt/pool/Transaction;)Lbea/jolt/pool/Result;");
			addTarget("tmax.webt.WebtRemoteService",
					"tpcall(Ljava/lang/String;Ltmax/webt/WebtBuffer;Ltmax/webt/WebtAttribute;)Ltmax/webt/WebtBuffer;");
		}

		if (ConfigCache.getBoolean("enable_sap", false)) {
			addTarget("com.sap.conn.jco.rt.AbapFunction",
					"execute(Lcom/sap/conn/jco/JCoDestination;)V");
			addTarget("com.sap.conn.jco.rt.AbapFunction",
					"execute(Lcom/sap/conn/jco/JCoDestination;Ljava/lang/String;)V");
			addTarget("com.sap.conn.jco.rt.AbapFunction",
					"execute(Lcom/sap/conn/jco/JCoDestination;Ljava/lang/String;Ljava/lang/String;)V");
		}
	}

	private void addTarget(String className, String method) {
		classPointCuts.addMethod(className, method);
	}

	@Override
	public void refresh() {
		classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_externalcall_class"));
		superPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_externalcall_super"));
		interfacePointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_externalcall_interface"));
		patternPointCuts = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues("profile_externalcall_pattern"));

		accessMask = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_externalcall_access"));

		// The reserved targets go in after the settings-built maps are created. Registered
		// earlier, they would be lost when refresh replaces those maps.
		registerReservedExternalCalls();

		String[] externalTypes = ConfigCache.getValues("profile_externalcall_type");
		String[] typeInfo;

		// Each entry holds a class name and a remote call type name, split on space, colon,
		// semicolon or hyphen. For example, "com.example.Client:NAME" yields the class and NAME,
		// which RemoteCallTypeDef.names maps to a key. A key of zero, or fewer than two tokens,
		// registers nothing. An exception is logged and the remaining entries are still processed.
		for (int i = 0; externalTypes != null && i < externalTypes.length; i++) {
			try {

				typeInfo = StringUtils.token(externalTypes[i], " :;-");

				if (typeInfo.length >= 2) {
					String className = typeInfo[0];
					byte remoteCallType = (byte) RemoteCallTypeDef.names.getKey(typeInfo[1]);

					if (remoteCallType != 0) {
						ASMCommon.putExternalCallType(className, remoteCallType);
					}
				}
			} catch (Exception e) {
				Logger.info("I001", e);
			}
		}

		pointCutFilter.refresh();
		ejb3Filter.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		// Either filter allowing the class is enough; the class is rejected only when both refuse
		// it.
		if (!(ejb3Filter.allow(classWrapper) || filter().allow(classWrapper))) {
			return false;
		}

		MethodPointCut2 mpc = getSelector(classWrapper);

		return mpc != null && patchExternalCalls(classWrapper, mpc);
	}

	private boolean patchExternalCalls(ClassWrapper classWrapper, MethodPointCut2 mpc) {
		return patchExecutor.patch(classWrapper, mpc, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper,
					MethodPointCut2 methodPointCut) {
				// A method must pass MethodFilter under the external call filter and the access
				// mask built from profile_externalcall_access, and it must also match the
				// selector's method spec.
				return MethodFilter.isHookable(filter(), classWrapper.getClassName(), methodWrapper, accessMask)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, methodPointCut);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}
}
