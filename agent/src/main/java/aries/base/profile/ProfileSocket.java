package aries.base.profile;

import aries.base.profile.dummy.ProfileSocketDummy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Static entry point for socket profiling. profile is never null because the field starts as the
 * dummy and set(null) puts it back.
 */
public class ProfileSocket {

    public static final String BEFORE = "before";
    /**
     * These descriptors must match before, after and afterConnect below exactly. The three names
     * after them carry no descriptor.
     */
    public static final String BEFORE_SIGNATURE = "(Ljava/lang/Object;Ljava/net/SocketAddress;)Ljava/lang/Object;";
    public static final String AFTER = "after";
    public static final String AFTER_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
    public static final String AFTER_CONNECT = "afterConnect";
    public static final String AFTER_CONNECT_SIGNATURE = "(Ljava/lang/Object;Ljava/net/SocketAddress;)V";

    public static final String METHOD_NAME_GET_IN_SOCKET = "getInSocket";
    public static final String METHOD_NAME_GET_OUT_SOCKET = "getOutSocket";
    public static final String METHOD_NAME_CLOSE = "close";

    private static IProfileSocket profile = ProfileSocketDummy.getInstance();

    private ProfileSocket() {

    }

    public static void set(IProfileSocket impl) {
        profile = impl == null ? ProfileSocketDummy.getInstance() : impl;
    }

    public static Object before(Object socketOrChannel, SocketAddress socketAddress) {
        return profile.before(socketOrChannel, socketAddress);
    }

    public static void after(Object stat, Throwable thr) {
        profile.after(stat, thr);
    }

    public static void afterConnect(Object socketOrChannel, SocketAddress socketAddress) {
        profile.afterConnect(socketOrChannel, socketAddress);
    }

    public static InputStream getInSocket(InputStream is, Socket socket) {
        return profile.getInSocket(is, socket);
    }

    public static OutputStream getOutSocket(OutputStream os, Socket socket) {
        return profile.getOutSocket(os, socket);
    }

    public static void close(Socket socket) {
        profile.close(socket);
    }
}
