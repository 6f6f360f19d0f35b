/*
 * Picks classes for external-call naming by parameters, using settings read from configuration,
 * and hands the matching ones to a shared executor. The constructor wires a patch executor, an
 * ordered callback and a perform executor, then loads the settings through refresh.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.bci.filter.ExternalCallNamingParameterFilter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

/**
 * Pointcut for external call naming by method parameters, configured by
 * <code>profile_externalcall_name_param</code>.
 */
public class ExternalCallNamingParameterPointCut extends AbstractDefaultPointCut {

	private final PatchCallbackWithOrder orderedCallback;

	private final ClassFilter parameterFilter;

	private final PerformExecutor performExecutor;

	private ClassPointCutMap namingParameters;

	public ExternalCallNamingParameterPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(),
				BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER);

		this.pointCutFilter = new ExternalCallPointCutFilter();
		// The callback is built from the pointcut filter, so that filter must be assigned first.
		this.orderedCallback = new PatchCallbackWithOrder(pointCutFilter);
		this.performExecutor = new PerformExecutor(this, patchExecutor, orderedCallback);
		this.parameterFilter = new ExternalCallNamingParameterFilter();

		// This sets namingParameters before any perform call can read it.
		refresh();
	}

	@Override
	public void refresh() {
		StringKeyHashtable values = ConfigCache.getHashtableForValues("profile_externalcall_name_param");

		namingParameters = ClassPointCutMap.fromTable(values);
		// The same table goes to the callback and to the map, so both work from one snapshot of
		// the settings.
		this.orderedCallback.setParameter(values);

		filter().refresh();
		parameterFilter.refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {
		// Classes rejected here are left unchanged, and false reports that nothing was patched.
		if (!parameterFilter.isA(classWrapper)) {
			return false;
		}

		return performExecutor.perform(classWrapper, namingParameters);
	}
}
