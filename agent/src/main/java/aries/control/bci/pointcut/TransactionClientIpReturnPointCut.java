/*
 * Patches the methods configured under transaction_client_ip_return. perform checks the pointcut
 * filter and looks up a selector by exact class name. When one is found, it passes the selector to
 * the patch executor together with a basic callback built from the pointcut filter.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class TransactionClientIpReturnPointCut extends AbstractPointCut {
	
	private ClassPointCutMap ipReturnSelector;
	private PatchCallback ipReturnCallback;
	
	public TransactionClientIpReturnPointCut() {
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.TRANSACTION_CLIENT_IP_RETURN);
		// Built once, before refresh; refresh replaces only ipReturnSelector.
		this.ipReturnCallback = new PatchCallbackBasic(this.pointCutFilter);
		refresh();
	}
	
	@Override
	public void refresh() {
		ipReturnSelector = ClassPointCutMap.fromSpecs(ConfigCache.getValues("transaction_client_ip_return"));
		filter().refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, 
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		if(!filter().allow(classWrapper)) {
			return false;
		}
		
		final MethodPointCut2 selector = ipReturnSelector.getPointCut(classWrapper.getClassName());
		
		// Short-circuits: with no selector the result is false and no patch is attempted.
		return (selector != null) && patchIpReturn(classWrapper, selector);
	}
	
	private boolean patchIpReturn(ClassWrapper classWrapper,
			MethodPointCut2 methodPointCut) {
		return patchExecutor.patch(classWrapper, methodPointCut, this.ipReturnCallback);
	}
}
