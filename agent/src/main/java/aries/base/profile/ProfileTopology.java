package aries.base.profile;

import aries.base.profile.dummy.ProfileTopologyDummy;
import aries.enums.IncomingOutgoing;

import java.net.Socket;

/**
 * Static entry point for topology tracking. It starts as the dummy and set(null) restores it, so
 * profile is never null.
 */
public class ProfileTopology {

    private static IProfileTopology profile = ProfileTopologyDummy.getInstance();

    private ProfileTopology() {

    }

    public static void set(IProfileTopology impl) {
        if (impl == null) {
            profile = ProfileTopologyDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    public static void put(Thread thread, IncomingOutgoing type) {
        profile.put(thread, type);
    }

    public static void put(Thread thread, IncomingOutgoing type, byte kind) {
        profile.put(thread, type, kind);
    }

    public static Object get(long key, IncomingOutgoing type) {
        return profile.get(key, type);
    }

    public static void remove(long key, IncomingOutgoing type) {
        profile.remove(key, type);
    }

    public static void read(Socket socket, int i) {
        profile.read(socket, i);
    }

    public static void read(Socket socket, byte[] b, int off, int len) {
        profile.read(socket, b, off, len);
    }

    public static void write(Socket socket, int b) {
        profile.write(socket, b);
    }

    /**
     * Expands to the whole array with offset 0 and length b.length, so 16 bytes become (0, 16). A
     * null array throws NullPointerException here before the delegate is reached.
     */
    public static void write(Socket socket, byte[] b) {
        profile.write(socket, b, 0, b.length);
    }

    public static void write(Socket socket, byte[] b, int off, int len) {
        profile.write(socket, b, off, len);
    }
}
