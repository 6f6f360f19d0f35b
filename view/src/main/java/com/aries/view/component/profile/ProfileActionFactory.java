/*
 * Picks the ProfileAction for a profile entry by switching on its numeric type code and casting
 * the entry to the matching profile class. Any code not listed throws, so a new profile type needs
 * a case here before it can appear in the call tree. Codes 112, -48 and -32 get actions created
 * without the entry.
 */
package com.aries.view.component.profile;

import com.aries.data.lang.profile.PiAsyncCall;
import com.aries.data.lang.profile.PiBatch;
import com.aries.data.lang.profile.PiDBMessage;
import com.aries.data.lang.profile.PiData;
import com.aries.data.lang.profile.PiError;
import com.aries.data.lang.profile.PiException;
import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.lang.profile.PiFile;
import com.aries.data.lang.profile.PiMessage;
import com.aries.data.lang.profile.PiMethod;
import com.aries.data.lang.profile.PiSocket;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.lang.profile.PiSqlFetch;
import com.aries.data.lang.profile.PiThread;

public class ProfileActionFactory {
	public static ProfileAction create(PiData profile) {
		switch (profile.type) {
		// SPECIAL
		case 112:
			return PiSectionAction.create();
		case 3:
			// Casting through Object lets the cast compile whatever the declared relation between
			// PiData and the target class. An entry of the wrong class still fails at run time
			// with ClassCastException.
			return PiBatchAction.INSTANCE.create((PiBatch) (Object) profile);
		case -80:
			return PiThreadAction.create((PiThread) profile);
		case 2:
			return PiAsyncCallAction.create((PiAsyncCall) (Object) profile);
		// no action exists for this type
		case -64:
			// Code -64 is matched but has no action, so it throws an exception with no message
			// instead of the descriptive default one.
			throw new RuntimeException();

		// EXCEPTION
		case 1:
			return PiErrorAction.create((PiError) profile);
		case -96:
			return PiExceptionAction.create((PiException) profile);

		// METHOD
		case 16:
			return PiMethodAction.create((PiMethod) profile);
		case -48:
			return PiMethodParamAction.create();
		case -32:
			return PiMethodReturnAction.create();

		// SQL
		case 48:
			return PiSqlAction.create((PiSql) profile);
		case 64:
			return PiSqlFetchAction.create((PiSqlFetch) profile);

		// I/O
		case -112:
			return PiSocketAction.create((PiSocket) profile);
		case 32:
			return PiExternalCallAction.create((PiExternalCall) profile);
		case -128:
			return PiFileAction.create((PiFile) profile);

		// MESSAGE
		case 80:
			return PiMessageAction.create((PiMessage) profile);
		case 96:
			return PiDbMessageAction.create((PiDBMessage) profile);
		default:
			throw new RuntimeException("Action is not defined for profile. type=" + profile.type + ", class=" + profile.getClass().getSimpleName());
		}
	}
}
