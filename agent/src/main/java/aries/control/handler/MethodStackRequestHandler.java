/*
 * Handles method-stack control commands: editing the list of classes whose method stacks are
 * profiled, creating and removing stacks in MethodStackCache, serializing the cache, and switching
 * trace collection on or off. process routes each sub-command to one private method, and each
 * method answers with a response packet or the cache's bytes. Config edits read the old class list
 * from ConfigCache and restore the classes that were dropped at pointcut 55. They then store the
 * new list and redefine the listed classes at the same pointcut. The two class lists are scratch
 * state that is emptied after each use.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.MethodStackCache;
import aries.base.vm.TraceInfoMethodStack;
import aries.control.AgentBootstrap;
import aries.control.bci.pointcut.BootClassPointCut;
import aries.control.pointcut.PointCutUtil;
import aries.lang.NUMBER;
import aries.lang.NUMBERA;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.util.TypeConverter;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;
import aries.util.LongEnumeration;
import aries.util.LongSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MethodStackRequestHandler implements IRequestHandler {
    /**
     * Scratch lists shared by applyClassConfig and updateProfiledClasses; each run fills them and
     * clears them before the next run, so they must be empty on entry.
     */
    private final List includedClasses;
    private final List excludedClasses;
    public MethodStackRequestHandler() {
        includedClasses = new ArrayList();
        excludedClasses = new ArrayList();
    }
    /**
     * Command group key; process only sees requests whose top-level key is 130.
     */
    public short getKey() {
        return 130;
    }
    /**
     * Sub-command codes 10–15 manage config and stacks, while 30 and 40 switch collection on and
     * off; any other code throws NotAvailableCommandException.
     */
    public byte[] process(final CommandRequest request) throws NotAvailableCommandException {
        switch(request.level2Key) {
            case 10:
                return updateConfig(request.body);
            case 11:
                return getStackBytes();
            case 12:
                return newStackFromRequest(request.body);
            case 13:
                return removeKeyedStacks(request.body);
            case 14:
                return removeStackRequest(request.body);
            case 15:
                return removeAllStacks();
            case 30:
                return setTraceCollection(true);
            case 40:
                return setTraceCollection(false);
        }
        throw new NotAvailableCommandException();
    }
    /**
     * Only entries whose value is a STRINGS list are applied, and other types are skipped
     * silently. OK is returned even when an entry fails, because applyClassConfig logs and
     * swallows its exceptions.
     */
    private byte[] updateConfig(byte[] value) {
        TMAP tMap = (TMAP) TypeUtil.next(value, 0);
        Enumeration e = tMap.keys();
        String configKey = null;
        while(e.hasMoreElements()) {
            configKey = (String) e.nextElement();
            TYPE configValue = tMap.get(configKey);
            if (configValue instanceof STRINGS) {
                applyClassConfig(configKey, TypeConverter.toSTRINGS(configValue));
            }
        }
        ConfigCache.setModified(true);
        ModuleManager.apply();
        return ResponsePacket.OK;
    }
    /**
     * Splits the previous values stored under key into classes missing from the new list (restored
     * at pointcut 55) and classes kept. Example: old {A,B}, new {B,C} restores A only and leaves B
     * in excludedClasses. An absent key or an empty old list does nothing.
     */
    private void excludeConfigValues(String key, STRINGS value) {
        if (ConfigCache.containsKey(key)) {
            String [] configs = ConfigCache.getValues(key);
            if (configs.length == 0) {
                return;
            }
            for (final String config : configs) {
                if (config != null) {
                    if (!value.containValue(config)) {
                        includedClasses.add(config);
                    } else {
                        excludedClasses.add(config);
                    }
                }
            }
            // The key is removed before the restore so the restored classes are no longer listed
            // as profiled.
            ConfigCache.remove(key);
            PointCutUtil.restore((String [])includedClasses.toArray(new String[0]), 55);
        }
    }
    /**
     * Registers each new class name in MethodStackCache if it is not there yet, then stores the
     * whole new list under key, replacing any earlier value.
     */
    private void registerConfigValues(String key, String[] value) {
        for (final String element : value) {
            if (!excludedClasses.contains(element))
                includedClasses.add(element);
            if (MethodStackCache.getInstance().contain(element) == false)
                MethodStackCache.getInstance().put(element);
        }
        ConfigCache.put(key, TypeConverter.toSTRINGS(value));
    }
    /**
     * The order matters: excludeConfigValues must read the old list before registerConfigValues
     * overwrites it. The finally block empties both scratch lists even after a failure.
     */
    private void applyClassConfig(String key, STRINGS value) {
        try {
            excludeConfigValues(key, value);
            registerConfigValues(key, value.value);
            redefineProfiledClasses();
        } catch(Exception ex) {
            Logger.info("I001", ex);
        } finally {
            includedClasses.clear() ;
            excludedClasses.clear() ;
        }
    }
    /**
     * Always redefines the classes under profile_method_stack_class, whichever key was just
     * updated.
     */
    private void redefineProfiledClasses() {
        String [] values = ConfigCache.getValues("profile_method_stack_class");
        PointCutUtil.redefine(values, 55);
    }
    private byte[] getStackBytes() {
        return MethodStackCache.getInstance().toBytes();
    }
    /**
     * The "keys" entry may be one number or a number array; any other type makes toKeySet throw,
     * and that is answered with FAIL.
     */
    private byte[] newStackFromRequest(byte[] value) {
        TYPE v = ((TMAP)TypeUtil.next(value, 0)).get("keys");
        try {
            LongSet longSet = toKeySet(v);
            MethodStackCache.getInstance().newStack(longSet);
            return ResponsePacket.OK;
        } catch(RuntimeException re) {
            Logger.debug("I001", re.getMessage());
            return ResponsePacket.FAIL;
        }
    }
    private byte[] removeKeyedStacks(byte[] value) {
        TYPE v = ((TMAP)TypeUtil.next(value, 0)).get("keys");
        try {
            LongSet longSet = toKeySet(v);
            // Runs before the removal, because updateProfiledClasses looks each key up in the
            // cache to find the class name.
            updateProfiledClasses(longSet);
            MethodStackCache.getInstance().remove(longSet);
            return ResponsePacket.OK;
        } catch(RuntimeException re) {
            Logger.debug("I001", re.getMessage());
            return ResponsePacket.FAIL;
        }
    }
    /**
     * For each stack key, finds the stack's class name and restores that class at pointcut 55. The
     * config is then rewritten without it. Example: config {A,B,C} and a stack named B restore B
     * and store {A,C}. Keys with no cached stack, or an empty config, are skipped.
     */
    private void updateProfiledClasses(LongSet stacks) {
        String [] values = null;
        try {
            LongEnumeration keys = stacks.elements();
            while(keys.hasMoreLong() == true) {
                // Re-read on every key because the previous iteration rewrote the list.
                values = ConfigCache.getValues("profile_method_stack_class");
                TraceInfoMethodStack tims =  MethodStackCache.getInstance().get(keys.nextLong());
                if (values.length == 0 || tims == null) {
                    continue;
                }
                String value = tims.getName();
                for(String className : values) {
                    if (className != null && className.equals(value)) {
                        includedClasses.add(className);
                    } else {
                        excludedClasses.add(className);
                    }
                }
                ConfigCache.remove("profile_method_stack_class");
                PointCutUtil.restore((String [])includedClasses.toArray(new String[0]), 55);
                ConfigCache.put("profile_method_stack_class", TypeConverter.toSTRINGS((String [])excludedClasses.toArray(new String[0])));
                redefineProfiledClasses();
                // Cleared per key so classes from one key do not leak into the next.
                includedClasses.clear() ;
                excludedClasses.clear() ;
            }
        } catch(Exception ex) {
            Logger.info("I001", ex);
        }
    }
    private byte[] removeStackRequest(byte[] value) {
        TYPE v = ((TMAP)TypeUtil.next(value, 0)).get("keys");
        try {
            LongSet longSet = toKeySet(v);
            MethodStackCache.getInstance().removeStack(longSet);
            return ResponsePacket.OK;
        } catch(RuntimeException re) {
            Logger.debug("I001", re.getMessage());
            return ResponsePacket.FAIL;
        }
    }
    private byte[] removeAllStacks() {
        MethodStackCache.getInstance().removeAllStack();
        return ResponsePacket.OK;
    }
    /**
     * Switches collection, records the mode under trace_collection and marks the config modified,
     * then calls isActive on the agent bootstrap.
     */
    private byte[] setTraceCollection(boolean mode) {
        BootClassPointCut.turnOnCollection(mode);
        ConfigCache.put("trace_collection", mode);
        ConfigCache.setModified(true);
        AgentBootstrap.getInstance().isActive();
        return ResponsePacket.OK;
    }
    /**
     * A single NUMBER gives one key and a NUMBERA gives one key per element. Anything else,
     * including null, throws a RuntimeException that the callers turn into FAIL.
     */
    private LongSet toKeySet(TYPE v) {
        LongSet result = new LongSet(100, 1);
        if (v instanceof NUMBER) {
            result.put(((NUMBER)v).longValue());
        } else if (v instanceof NUMBERA) {
            NUMBERA arr = (NUMBERA)v;
            for(int inx = 0; inx < arr.length(); inx++) {
                result.put(arr.longValue(inx));
            }
        } else {
            throw new RuntimeException();
        }
        return result;
    }
}
