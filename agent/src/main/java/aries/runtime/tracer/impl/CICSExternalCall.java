/*
 * Builds an external call name from the Transid and Program fields of the first parameter, falling
 * back to a fixed placeholder.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.util.ClassUtility;

class CICSExternalCall {
	String getCICSName(Parameter parameter) {
		String externalCallName = "Undefined_Transid/Program";

		if (parameter == null || parameter.isEmpty()) {
			return externalCallName;
		}

		Object obj = parameter.get(0);

		if (obj == null) {
			return externalCallName;
		}

		String transid = (String) ClassUtility.getFieldValue(obj, "Transid");
		String program = (String) ClassUtility.getFieldValue(obj, "Program");

		// Example: Transid AB with Program P1 gives AB/P1, Program P1 alone gives P1, and both
		// empty leave the placeholder.
		if (transid != null && transid.length() > 0) {
			externalCallName = transid;

			if (program != null && program.length() > 0) {
				externalCallName += "/" + program;
			}
		} else if (program != null && program.length() > 0) {
			externalCallName = program;
		}

		return externalCallName;
	}
}
