/*
 * Sets the active object's external call name, asking the profile adapter first and then falling
 * back to the call's own values. The changed flag is set whether or not a name was found.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.adapter.ProfileAdapter;

class ExternalCallNaming {

	void namingUseParameter(ActiveObject activeObject, String fullDescriptor, Parameter parameter) {
		String externalCallName = null;

		try {
			externalCallName = ProfileAdapter.getExternalCall().changeNameByParameter(fullDescriptor,
					new ParameterWrapper(parameter));
		} catch (Throwable adapterThrowable) {
			Logger.info("B009", adapterThrowable, 10);
		}

		if (externalCallName != null) {
			activeObject.externalCallName = externalCallName;
		} else {
			// The fallback order is the parameter's first string, then the full descriptor, so the
			// name is never left null here.
			externalCallName = (parameter != null) ? parameter.getFirstString() : null;
			activeObject.externalCallName = (externalCallName != null) ? externalCallName : fullDescriptor;
		}

		activeObject.externalCallNameChanged = true;
	}

	void namingUseReturn(ActiveObject activeObject, String fullDescriptor, Object returnValue) {
		String name = null;

		try {
			name = ProfileAdapter.getExternalCall().changeNameByReturn(fullDescriptor, returnValue);
		} catch (Throwable adapterThrowable) {
			Logger.info("B009", adapterThrowable, 10);
		}

		if (name != null) {
			activeObject.externalCallName = name;
		} else if (returnValue instanceof String) {
			activeObject.externalCallName = (String) returnValue;
		}

		activeObject.externalCallNameChanged = true;
	}
}
