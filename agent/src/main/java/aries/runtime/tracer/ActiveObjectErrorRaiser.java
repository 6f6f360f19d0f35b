/*
 * Records errors against a transaction's active object, either as an error event queued through
 * ErrorSender or as an entry in its profile. The error text is hashed and registered with
 * AgentText under that hash, and only the hash travels with the event or profile entry. The
 * object's error type is set by the first error and is overwritten later only when the caller asks
 * for highest priority. Overloads that take no active object use the current thread's object from
 * ActiveObjectMeter; raise does nothing when the thread has none.
 */
package aries.runtime.tracer;

import aries.annotaion.UnveilClass;
import aries.base.ErrorSender;
import aries.base.InternalResourceMonitor;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.PiError;
import aries.util.HashUtil;

@UnveilClass
public class ActiveObjectErrorRaiser {

    public static void raise(ActiveObject activeObject, short type, Throwable throwable, String detailMessageOrNull, boolean highestPriority) {
        // A throwable with no message falls back to its toString; if both are null, nothing is
        // raised.
        if (throwable != null && detailMessageOrNull == null) {
            detailMessageOrNull = throwable.toString();
        }

        if (detailMessageOrNull != null) {
            raise(activeObject, type, detailMessageOrNull, highestPriority);
        }
    }

    public static void raise(short type, String detailMessageOrNull, boolean highestPriority) {
        raise(ActiveObjectMeter.getInstance().getOrNull(), type, detailMessageOrNull, highestPriority);
    }

    public static void raise(ActiveObject activeObject, short type, String detailMessageOrNull, boolean highestPriority) {
        if (activeObject == null) {
            return;
        }

        // A null message gives hash 0 and registers no text, but the event is still queued with
        // hash 0.
        int hashOrZero = sendMessage(detailMessageOrNull);

        // Highest priority overwrites an earlier error type; otherwise only the first type is
        // kept. Example: with 1012 already set, a plain raise of 1020 leaves 1012, while a
        // highest-priority raise sets 1020.
        if (highestPriority) {
            activeObject.errorTypeOrZero = type;
        } else if (activeObject.errorTypeOrZero == 0) {
            activeObject.errorTypeOrZero = type;
        }

        markOutOfMemory(type);
        ErrorSender.enqueueSending(type, hashOrZero, activeObject.txid, activeObject.serviceHash);
    }

    private static void markOutOfMemory(short type) {
        // Only type 1003 is passed on to InternalResourceMonitor.
        if (1003 == type) {
            InternalResourceMonitor.getInstance().setErrorType(type);
        }
    }

    private static int sendMessage(String detailMessageOrNull) {
        int hashOrZero = detailMessageOrNull == null ? 0 : HashUtil.hash(detailMessageOrNull);
        // Hash 0 is taken to mean there is no message, so no text is registered for it.
        if (hashOrZero != 0) {
            AgentText.addError(hashOrZero, detailMessageOrNull);
        }
        return hashOrZero;
    }

    /**
     * Unlike raise, this queues no ErrorSender event. It keeps any existing error type and adds a
     * PiError entry whose start and CPU values are derived from the transaction's start time and
     * start CPU.
     */
    public static void addProfileError(ActiveObject activeObject, String detailMessageOrNull, short errorType) {
        if (activeObject == null) {
            return;
        }

        int hashOrZero = sendMessage(detailMessageOrNull);

        if (activeObject.errorTypeOrZero == 0) {
            activeObject.errorTypeOrZero = errorType;
        }

        activeObject.addProfile(new PiError(ProfileUtil.calculateStartTime(activeObject.startTime), ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu), errorType, hashOrZero));
    }

    public static void raiseEventOrProfileWhenOccurThrowable(ActiveObject activeObject, Throwable throwable, String message, boolean raiseEvent) {
        // Uses 1012 as the default error type.
        raiseEventOrProfileWhenOccurThrowable(activeObject, throwable, (short) 1012, message, raiseEvent);
    }

    public static void raiseEventOrProfileWhenOccurThrowable(ActiveObject activeObject, Throwable throwable, short errorType, String message, boolean raiseEvent) {
        if (throwable == null) {
            return;
        }

        // A null message is replaced with the throwable's toString before the ignore filter is
        // applied.
        if (message == null) {
            message = throwable.toString();
        }

        raiseEventOrProfileWhenOccur(activeObject, errorType, message, raiseEvent);
    }

    public static void raiseEventOrProfileWhenOccur(short errorType, String message, boolean raiseEvent) {
        raiseEventOrProfileWhenOccur(ActiveObjectMeter.getInstance().getOrNull(), errorType, message, raiseEvent);
    }

    public static void raiseEventOrProfileWhenOccur(ActiveObject activeObject, short errorType, String message, boolean raiseEvent) {

        // For type 1020 only, a message that contains any configured ignore text is dropped before
        // anything is recorded.
        if (ignoreSqlExceptionMessage(errorType, message)) {
            return;
        }

        // When raiseEvent is true, a PiError profile entry is recorded and the error type is set;
        // when it is false, the message only goes to ProfileUtil.addProfile.
        if (raiseEvent) {
            ActiveObjectErrorRaiser.addProfileError(activeObject, message, errorType);
        } else {
            ProfileUtil.addProfile(activeObject, message);
        }
    }

    private static boolean ignoreSqlExceptionMessage(short errorType, String message) {
        if (errorType != 1020) {
            return false;
        }

        for (String msg : ConfigCache.getValues("ignore_sql_exception_message")) {
            if (message.contains(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the four-argument form, this skips the ignore filter, and when raiseEvent is true it
     * queues an ErrorSender event through raise.
     */
    public static void raiseEventOrProfileWhenOccur(ActiveObject activeObject, short errorType, String message, boolean raiseEvent, boolean highestPriority) {
        if (raiseEvent) {
            ActiveObjectErrorRaiser.raise(activeObject, errorType, message, highestPriority);
        } else {
            ProfileUtil.addProfile(activeObject, message);
        }
    }

    public static void whenOccurThrowable(Throwable throwable) {
        whenOccurThrowable(null, throwable);
    }

    /**
     * Only logs and touches no active object: the message at info level and the full throwable at
     * debug level.
     */
    public static void whenOccurThrowable(String code, Throwable throwable) {
        if (throwable != null) {
            Logger.info(code, throwable.toString());
            Logger.debug(code, throwable);
        }
    }
}
