/*
 * Hands all weaving to a PointCutFactory built with the RMI_RECEIVE_GUID patch and an
 * RmiReceiveGuidFilter. perform forwards every argument to it, so only that inner filter decides
 * which classes are patched.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.filter.RmiReceiveGuidFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class RmiReceiveGuidPointCut extends AbstractDefaultPointCut {

	private final IPointCut receiveGuidCut;

	public RmiReceiveGuidPointCut() {
		this.receiveGuidCut = new PointCutFactory(BCI_TYPE.RMI_RECEIVE_GUID, new RmiReceiveGuidFilter());
		this.refresh();
	}
	
	@Override
	public boolean perform(ClassLoader classLoader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		return receiveGuidCut.perform(classLoader, classType, classBytes, classWrapper);
	}
}
