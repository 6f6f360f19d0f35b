/*
 * Carries a transaction identity across Java RMI calls and records each outgoing call as an
 * external-call profile. On the calling side, sendGuid pushes a PiExternalCall onto the active
 * object. In topology mode it then reflectively calls a setGuid(String, long, short, int) method
 * on the remote object and keeps the returned string in ACTIVE_REMOTE_AGENT_INFO. sendGuidEnd
 * closes the timing, pops the profile and parses that string into remote-call link data. On the
 * called side, receiveGuid stores the incoming values in thread-locals and answers with the
 * caller's key plus its own domain and agent ids, while invokeSetGuidRemoteMethod sends only the
 * guid through the object's RemoteRef.
 */
package aries.runtime.tracer.impl;

import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileRmi;
import aries.base.profile.ProfileTopology;
import aries.control.pointcut.PointCutUtil;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.ProfileUtil;
import aries.util.IdGen;
import aries.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileRmiImpl implements IProfileRmi {
    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
    /**
     * Set by receiveGuid for the thread serving an incoming call, one thread-local per received
     * value.
     */
    public final static ThreadLocal<String> ACTIVE_GUID = new ThreadLocal<String>();
    public final static ThreadLocal<Long> ACTIVE_OUT_GOING_KEY = new ThreadLocal<Long>();
    public final static ThreadLocal<Short> ACTIVE_DOMAIN_ID = new ThreadLocal<Short>();
    public final static ThreadLocal<Integer> ACTIVE_AGENT_ID = new ThreadLocal<Integer>();
    /**
     * Holds the reply of the remote setGuid for the calling thread, read back by endTopology; it
     * is null when the reflective call failed.
     */
    public final static ThreadLocal<String> ACTIVE_REMOTE_AGENT_INFO = new ThreadLocal<String>();

    /**
     * Thread that started the current external call; it is set in startExternalCall and read as
     * the topology key in startTopology and endTopology.
     */
    public final static ThreadLocal<Thread> CURRENT_THREAD = new ThreadLocal<Thread>();

    /**
     * Caches the reflective setGuid lookup per remote object instance, not per class, so each new
     * remote object costs one getDeclaredMethod call.
     */
    private final Map<Object, Method> setGuidMethodOfEachRemoteObject = new ConcurrentHashMap<Object, Method>();

    public void sendGuid(Object rmiRemoteObject, int originHash, String originFullDescriptor, int hash, String name) {
        try {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            if (activeObject != null) {
                // The external call must start first because it sets CURRENT_THREAD, which
                // startTopology reads.
                startExternalCall(originHash, originFullDescriptor, activeObject, hash, name);
                startTopology(rmiRemoteObject, activeObject);
            }
        } catch (Exception e) {
            // Failures are only logged at debug level, so the exception never reaches the traced
            // caller.
            Logger.debug("I001", e);
        }
    }

    private void startTopology(Object rmiRemoteObject, ActiveObject activeObject) {
        if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
            ProfileTopology.put(CURRENT_THREAD.get(), IncomingOutgoing.OUTGOING);
            activeObject.outgoingType = IncomingOutgoing.OUTGOING;
            // A fresh key for each outgoing call; it is passed to the remote setGuid and echoed
            // back in the reply, which links both sides.
            activeObject.outgoingKey = IdGen.nextLong();
            activeObject.outgoingSid = ConfigCache.getShort("domain_id");
            activeObject.outgoingAgentId = ConfigCache.getInt("agent_id");

            ACTIVE_REMOTE_AGENT_INFO.set(invokeSetGuidMethod(rmiRemoteObject, activeObject));
        }
    }

    private void startExternalCall(int originHash, String originFullDescriptor, ActiveObject activeObject, int hash, String name) {
        AgentText.addMethod(originHash, originFullDescriptor);

        PiExternalCall profileExternalCall = new PiExternalCall(
                ProfileUtil.calculateStartTime(activeObject.startTime),
                ProfileUtil.calculateProfileExternalCallCpuTime(activeObject.startCpu)
        );
        profileExternalCall.methodDescriptionHash = originHash;
        profileExternalCall.namingHash = hash;
        // The same type value 16 goes into the profile, into the active object's call type and
        // into the remote-call info built in endTopology.
        profileExternalCall.xtype = 16;

        activeObject.externalCallName = name;
        AgentText.addExternalCallName(profileExternalCall.namingHash, activeObject.externalCallName);
        activeObject.externalCallType = 16;

        activeObject.externalCallStarted = true;
        // Status 70 marks the active object as inside an external call, and endExternalCall sets
        // 71 when the call returns.
        activeObject.activeServiceStatusCode = 70;
        activeObject.externalCall = profileExternalCall;
        activeObject.pushProfile(profileExternalCall);
        CURRENT_THREAD.set(Thread.currentThread());
    }


    /**
     * Needs an earlier matching sendGuid on the same active object, because endExternalCall reads
     * the activeObject.externalCall that startExternalCall set.
     */
    public void sendGuidEnd(Object rmiRemoteObject) {
        ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            PiExternalCall profileExternalCall = endExternalCall(activeObject);
            if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
                endTopology(activeObject, profileExternalCall);
            }
        }
    }

    private void endTopology(ActiveObject activeObject, PiExternalCall profileExternalCall) {
        if (ACTIVE_REMOTE_AGENT_INFO.get() != null) {
            // Splits the reply built by receiveGuid; for example "42:1:5" gives outgoing key 42,
            // domain 1 and agent 5.
            StringTokenizer tok = new StringTokenizer(ACTIVE_REMOTE_AGENT_INFO.get(), ":");
            String outgoingKey = tok.nextToken();
            String domainId = tok.nextToken();
            String agentId = tok.nextToken();
            profileExternalCall.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteCallKeyConnectible((byte) 16, Long.parseLong(outgoingKey), Short.parseShort(domainId), Integer.parseInt(agentId));
        } else {
            Logger.trace("D011", "Agent GUID is not configured!", 30);
        }
        ProfileTopology.remove(CURRENT_THREAD.get().getId(), activeObject.outgoingType);
    }

    private PiExternalCall endExternalCall(ActiveObject activeObject) {
        final PiExternalCall profileExternalCall = activeObject.externalCall;

        // Elapsed time and CPU are the current offsets minus the ones stored at start; for example
        // a start offset of 120 ms and an end offset of 170 ms give time 50.
        profileExternalCall.time = ProfileUtil.calculateStartTime(activeObject.startTime) - profileExternalCall.stime;
        profileExternalCall.cpu = ProfileUtil.calculateProfileExternalCallCpuTime(activeObject.startCpu) - profileExternalCall.scpu;

        activeObject.externalCallStarted = false;
        activeObject.externalCallCount += 1;
        activeObject.externalCallTime += activeObject.externalCall.time;

        activeObject.outgoingType = IncomingOutgoing.NONE;
        activeObject.externalCall = null;

        activeObject.activeServiceStatusCode = 71;
        // Pops the same profile that startExternalCall pushed, which keeps the profile stack
        // balanced.
        activeObject.popProfile(profileExternalCall);
        return profileExternalCall;
    }

    private String invokeSetGuidMethod(Object rmiRemoteObject, ActiveObject activeObject) {
        try {
            Method setGuidMethod = setGuidMethodOfEachRemoteObject.get(rmiRemoteObject);
            if (setGuidMethod == null) {
                setGuidMethod = rmiRemoteObject.getClass().getDeclaredMethod("setGuid",
                        String.class, long.class, short.class, int.class);
                synchronized (setGuidMethodOfEachRemoteObject) {
                    setGuidMethodOfEachRemoteObject.put(rmiRemoteObject, setGuidMethod);
                }
            }

            if (setGuidMethod == null) {
                return null;
            }

            // When the active object has no guid, the literal marker "only_link_mode" is sent
            // instead, so the remote side still gets the key and ids for linking; receiveGuid uses
            // the marker only to skip its trace log.
            boolean onlyLinkMode = false;
            if (StringUtils.isNone(activeObject.guid)) {
                onlyLinkMode = true;
            }

            // The result is cast to String and expected in the "key:domain:agent" form that
            // receiveGuid returns.
            String remoteJenniferInfo = (String) setGuidMethod.invoke(rmiRemoteObject,
                    onlyLinkMode ? "only_link_mode" : activeObject.guid, // 1st parameter guid
                    activeObject.outgoingKey, // 2nd parameter outgoing key
                    ConfigCache.getShort("domain_id"), // 3rd parameter domain id
                    ConfigCache.getInt("agent_id")); // 4th parameter agent id

            if (!onlyLinkMode) {
                Logger.trace("I019", "send guid: " + activeObject.guid);
            }
            return remoteJenniferInfo;
        } catch (Throwable th) {
            Logger.debug("I001", th);
            return null;
        }
    }

    /**
     * A null or none guid leaves ACTIVE_GUID untouched, while the key, domain and agent ids are
     * still stored.
     */
    public String receiveGuid(String guid, long outGoingKey, short domainId, int agentId) {
        try {
            if (StringUtils.isNotNone(guid)) {
                ACTIVE_GUID.set(guid);
                if (Logger.isTrace() && !"only_link_mode".equals(guid)) {
                    Logger.trace("I019", "receive guid: " + guid);
                }
            }
            ACTIVE_OUT_GOING_KEY.set(outGoingKey);
            ACTIVE_DOMAIN_ID.set(domainId);
            ACTIVE_AGENT_ID.set(agentId);
        } catch (Exception e) {
            Logger.debug("D011", e, 30);
        }

        // Replies with the caller's own outgoing key plus this agent's ids; for example key 42
        // with local domain 1 and agent 5 gives "42:1:5".
        return outGoingKey + ":" + ConfigCache.getShort("domain_id") + ":" + ConfigCache.getInt("agent_id");
    }

    /**
     * Sends only the guid through a one-argument setGuid(String) on the object's remote interface,
     * using the low-level RemoteRef.invoke instead of a typed stub call. An empty guid is sent
     * when there is no active object, and every Throwable is swallowed.
     */
    public void invokeSetGuidRemoteMethod(Object thisClass) {
        try {
            if (!(thisClass instanceof RemoteObject)) {
                Logger.debug("D011", thisClass + " is not instance of java.rmi.server.RemoteObject");
                return;
            }
            RemoteObject remoteObject = (RemoteObject) thisClass;
            Class targetInterface = findTargetClass(thisClass);
            if (targetInterface == null) {
                Logger.debug("D011", "Could not find remote interface");
                return;
            }
            Method m = targetInterface.getDeclaredMethod("setGuid", String.class);
            if (m == null) {
                Logger.debug("D011", "Not exist setGuid method in remote object and interface");
                return;
            }

            ActiveObject o = activeObjectMeter.getOrNull();
            String guid = "";
            if (o != null) {
                guid = ConstraintOptions.guidMaxLength(o.guid);
            } else {
                Logger.debug("D011", "Active object is null");
            }
            remoteObject.getRef().invoke((Remote) thisClass, m, new Object[]{guid}, computeMethodHash(m));
            Logger.debug("I019", "invoke remote set guid:" + guid);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns the first interface the class declares directly whose own direct superinterfaces
     * include java.rmi.Remote. Superclass interfaces and deeper levels are not searched, and null
     * means none matched.
     */
    private static Class findTargetClass(Object thisClass) {
        Class[] interfaces = thisClass.getClass().getInterfaces();
        for (Class inter : interfaces) {
            Class[] insideInterfaces = inter.getInterfaces();
            for (Class insideInterface : insideInterfaces) {
                if ("java.rmi.Remote".equals(insideInterface.getName())) {
                    return inter;
                }
            }
        }
        return null;
    }

    /**
     * Builds the long that RemoteRef.invoke receives to identify the method: the
     * name-and-descriptor string is written with writeUTF through a SHA digest stream, and the
     * first eight digest bytes are combined little-endian.
     */
    private static long computeMethodHash(Method m) {
        long hash = 0;
        ByteArrayOutputStream sink = new ByteArrayOutputStream(127);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            DataOutputStream out = new DataOutputStream(new DigestOutputStream(sink, md));
            String s = getMethodNameAndDescriptor(m);
            out.writeUTF(s);
            out.flush();

            byte[] hashArray = md.digest();
            for (int i = 0; i < Math.min(8, hashArray.length); i++) {
                // Byte i fills bits i*8 to i*8+7, so a digest starting 0x01, 0x02 followed by six
                // zero bytes gives 0x0201, which is 513; the 0xFF mask stops negative bytes from
                // sign-extending.
                hash += ((long) (hashArray[i] & 0xFF)) << (i * 8);
            }

        } catch (IOException ignore) {
            // A value of -1 signals a write failure, while a missing SHA algorithm is rethrown as
            // SecurityException instead.
            hash = -1;

        } catch (NoSuchAlgorithmException complain) {
            throw new SecurityException(complain.getMessage());
        }
        return hash;
    }

    /**
     * Produces name(parameterDescriptors)returnDescriptor, where void is written as V and every
     * other type comes from PointCutUtil.getDescriptor.
     */
    private static String getMethodNameAndDescriptor(Method m) {
        StringBuilder desc = new StringBuilder(m.getName());
        desc.append('(');
        Class[] paramTypes = m.getParameterTypes();
        for (Class paramType : paramTypes) {
            desc.append(PointCutUtil.getDescriptor(paramType));
        }
        desc.append(')');

        Class returnType = m.getReturnType();
        if (returnType == void.class) {
            desc.append('V');
        } else {
            desc.append(PointCutUtil.getDescriptor(returnType));
        }
        return desc.toString();
    }


}
