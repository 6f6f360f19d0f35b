/*
 * Reads the start offset and the duration of a profile record by switching on its type code and
 * casting to the matching Pi class. CallTreeConstructor uses these values to place nodes and find
 * gaps. Codes not listed throw with the record's class name.
 */
package com.aries.view.component;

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
import com.aries.data.lang.profile.PiMethodParameter;
import com.aries.data.lang.profile.PiMethodReturn;
import com.aries.data.lang.profile.PiSocket;
import com.aries.data.lang.profile.PiSql;
import com.aries.data.lang.profile.PiSqlFetch;
import com.aries.data.lang.profile.PiThread;

class ProfileTimeExtractor {
    static int getDuration(PiData p) {
        // For types 1 and 96 an elapsed value of -1 is returned as 0, so a missing time gives a
        // zero-length span rather than a negative one.
        switch (p.type) {
            // profile types without a duration of their own
            case -128:
            case -112:
            case -96:
            case -80:
            case -48:
            case -32:
            case 2:
            case 64:
            case 80:
            case 112:
                return 0;
            case -64:
                // Code -64 has no duration here and throws, as it also does in getStartTime.
                throw new RuntimeException();
            case 48:
                return ((PiSql) (p)).time;
            case 32:
                return ((PiExternalCall) (p)).time;
            case 16:
                return ((PiMethod) (p)).time;
            case 3:
                return (int) ((PiBatch) (Object) p).getTime().getElapsedOrN1();
            case 1:
                int errorTime = ((PiError) (p)).timeInfo.getElapsedOrN1();
                return errorTime == -1 ? 0 : errorTime;
            case 96:
                int timeOrN1 = ((PiDBMessage) p).getElapsedTimeOrN1();
                return timeOrN1 == -1 ? 0 : timeOrN1;
            default:
                throw new RuntimeException(p.getClass().getSimpleName());
        }
    }

    static int getStartTime(PiData p) {
        // The types with zero duration still have a start here, so the caller can place them as
        // points.
        switch (p.type) {
            case 16:
                return ((PiMethod) (p)).stime;
            case 32:
                return ((PiExternalCall) (p)).stime;
            case 48:
                return ((PiSql) (p)).stime;
            case 64:
                return ((PiSqlFetch) (p)).stime;
            case -128:
                return ((PiFile) (p)).stime;
            case -112:
                return ((PiSocket) (p)).stime;
            case -64:
                // Breaking out reaches the throw after the switch.
                break;
            case 2:
                // Async-call and batch records keep their start in a time object, narrowed to int
                // here.
                return (int) ((PiAsyncCall) (Object) p).getTime().start;
            case 1:
                return ((PiError) p).timeInfo.getStart();
            case 3:
                return (int) ((PiBatch) (Object) p).getTime().start;
            case 80:
                return ((PiMessage) p).stime;
            case -80:
                return ((PiThread) p).stime;
            case -96:
                return ((PiException) p).stime;
            case -32:
                return ((PiMethodReturn) (p)).stime;
            case -48:
                return ((PiMethodParameter) (p)).stime;
            case 96:
                return ((PiDBMessage) p).getStartOffset();
            default:
                throw new RuntimeException(p.getClass().getSimpleName());
        }
        throw new RuntimeException();
    }
}
