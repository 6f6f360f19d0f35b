/*
 * Static helpers that read a class file from a stream and return its bytecode rewritten for one
 * kind of tracing: XML parsers, file streams, sockets, methods named lookup, maps, collections and
 * threads. Most of them go through patchStream, which applies a Patch from BCIFactory or BCI_TYPE
 * to the bytes. The others build Asm* patchers directly, or parse the class into a ClassWrapper
 * and patch selected methods.
 */
package aries.control.util;

import aries.base.log.Logger;
import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileSocket;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.async.AsmContext;
import aries.control.bci.async.AsmFileClose;
import aries.control.bci.async.AsmFileOpen;
import aries.control.bci.async.AsmIbmThread;
import aries.control.bci.async.AsmSocketStream;
import aries.control.bci.async.AsmThread;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.PointCutUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.SystemProperty;

import java.io.InputStream;
import java.util.List;

public class LWSTUtil {
    public static byte[] patchForXmlDomParser(InputStream v) {
        return patchStream(BCIFactory.create(BCI_TYPE.XML_DOM_PARSER), v);
    }

    public static byte[] patchForXmlSaxParser(InputStream v) {
        return patchStream(BCIFactory.create(BCI_TYPE.XML_SAX_PARSER), v);
    }

    public static byte[] patchForFileInputStream(InputStream v, boolean append) {
        AsmFileOpen open = new AsmFileOpen(ProfileFile.class.getName(), "openFile");
        AsmFileClose close = new AsmFileClose(ProfileFile.class.getName(), "closeFile");

        byte[] bytes = PointCutUtil.getByteCodeOrNull(v);
        // The close patch works on the output of the open patch, so both changes end up in the
        // returned bytes.
        byte[] bytes2 = open.patchForLwst(bytes, append);
        byte[] bytes3 = close.patchForLwst(bytes2);
        return bytes3;
    }

    public static byte[] patchForSocket(InputStream v) {
        AsmSocketStream in = new AsmSocketStream("Ljava/io/InputStream;", ProfileSocket.class.getName(), "getInSocket");
        AsmSocketStream out = new AsmSocketStream("Ljava/io/OutputStream;", ProfileSocket.class.getName(), "getOutSocket");

        byte[] bytes = PointCutUtil.getByteCodeOrNull(v);
        // The input-stream and output-stream patches are applied one after the other to the same
        // bytes, each named by the method getInputStream or getOutputStream.
        bytes = in.patchForLwst(bytes, "getInputStream");
        bytes = out.patchForLwst(bytes, "getOutputStream");
        return bytes;
    }

    public static byte[] patchForContext(InputStream v) {
        AsmContext context = (AsmContext) BCI_TYPE.CONTEXT.create();
        ClassWrapper classWrapper = ASMUtil.parse(PointCutUtil.getByteCodeOrNull(v));

        // Only methods named lookup that MethodFilter.matchesMethodName accepts are passed to the
        // context patch.
        for (MethodWrapper m : (List<MethodWrapper>) classWrapper.methodWrappers) {
            if (MethodFilter.matchesMethodName(classWrapper, m, "lookup")) {
                context.patchForLwst(m);
            }
        }
        return ASMUtil.toBytes(classWrapper);
    }

    public static byte[] patchForMap(InputStream v) {
        return patchStream(BCIFactory.create(BCI_TYPE.MAP), v);
    }

    public static byte[] patchForCollection(InputStream v) {
        return patchStream(BCI_TYPE.COLLECTION.create(), v);
    }

    public static byte[] patchForThread(InputStream v) {
        // The IBM VM gets its own thread patch; in both branches a null patch from the factory
        // yields an empty byte array instead of the original class.
        if (SystemProperty.IBM_VM) {
            AsmIbmThread threadV2 = (AsmIbmThread) BCIFactory.create(BCI_TYPE.PROFILE_THREAD_FOR_IBM);

            byte[] result;
            if (threadV2 != null) {
                // With a null patch, patchStream returns the unmodified bytes, which patchBytes
                // then parses and patches.
                result = patchStream(null, v);
                result = patchBytes(threadV2, result);
            }
            else {
                result = new byte[0];
            }
            return result;
        }
        else {
            AsmThread exec = (AsmThread) BCIFactory.create(BCI_TYPE.PROFILE_THREAD);

            byte[] result;
            if (exec != null) {
                result = patchStream(null, v);
                result = patchBytes(exec, result);
            }
            else {
                result = new byte[0];
            }
            return result;
        }
    }

    private static byte[] patchStream(Patch patch, InputStream v) {
        // A null patch returns the bytes read from the stream as they are.
        if (patch != null)
            return patch.patch(PointCutUtil.getByteCodeOrNull(v));
        else
            return PointCutUtil.getByteCodeOrNull(v);
    }

    private static byte[] patchBytes(Patch patch, byte[] v) {
        try {
            ClassWrapper classWrapper = ASMUtil.parse(v);

            patch.patch(classWrapper);
            // Patching changes the parsed ClassWrapper in place; any failure in parsing, patching
            // or writing is logged and the input bytes are returned unchanged.
            return ASMUtil.toBytes(classWrapper, false, true);
        }
        catch (Exception e) {
            Logger.info(e);
            return v;
        }
    }
}
