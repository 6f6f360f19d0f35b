/*
 * Weaves the methods listed in the transaction_client_ip_parameter table by delegating to a
 * PerformExecutor built from this pointcut, its patch executor and an ordered callback. refresh
 * reads the table once and shares it between ipSelector and the callback, keeping both aligned.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

public class TransactionClientIpParameterPointCut extends AbstractPointCut {
	
	private final PatchCallbackWithOrder callbackWithOrder;
	private final PerformExecutor ipExecutor;
	private ClassPointCutMap ipSelector; 
	
	public TransactionClientIpParameterPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.TRANSACTION_CLIENT_IP_PARAMETER);
		// Must exist before refresh calls setParameter and before ipExecutor is built from it.
		this.callbackWithOrder = new PatchCallbackWithOrder(this.pointCutFilter);
		this.ipExecutor = new PerformExecutor(this, this.patchExecutor, this.callbackWithOrder);
		
		refresh();
	}
	
	@Override
	public void refresh() {
		StringKeyHashtable parameter = ConfigCache.getHashtableForValues("transaction_client_ip_parameter");
		this.ipSelector = ClassPointCutMap.fromTable(parameter);
		this.callbackWithOrder.setParameter(parameter);
		filter().refresh();
	}

	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, 
			byte[] classfileBuffer, ClassWrapper classWrapper) {
		// The current ipSelector is read on each call, so a refresh takes effect for the next
		// class.
		return ipExecutor.perform(classWrapper, this.ipSelector);
	}

}
