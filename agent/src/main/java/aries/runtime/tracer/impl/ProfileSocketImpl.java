/*
 * Records socket activity as PiSocket entries in the current thread's transaction. before and
 * after bracket an operation: before pushes an entry onto the transaction's profile stack and
 * returns it as a token, and after pops that same token. afterConnect, getInSocket and
 * getOutSocket add one-off entries of type 8, 3 and 4. The stream methods may return a
 * PlatformObjectCounter wrapper in place of the stream. The input-stream hook and close can also
 * register and release the active socket with the meter. The naming overloads build labels and
 * fall back to fixed text on null or failure.
 */
package aries.runtime.tracer.impl;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSocket;
import aries.lang.profile.PiSocket;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class ProfileSocketImpl implements IProfileSocket {

    private ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    @Override
    public Object before(Object socketOrChannel, SocketAddress socketAddress) {
        try {
            ActiveObject parent = activeObjectMeter.getOrNull();
            if (parent == null) {
                return null;
            }
            final PiSocket profileSocket = new PiSocket((byte) 8, naming(socketAddress), ProfileUtil.calculateStartTime(parent.startTime));
            parent.pushProfile(profileSocket);
            return profileSocket;
        } catch (Exception exception) {
            // Errors are reported and null is returned, so the socket operation goes ahead
            // untraced.
            ActiveObjectErrorRaiser.whenOccurThrowable(exception);
            return null;
        }
    }

    @Override
    public void after(Object stat, Throwable throwable) {
        // A null token means before skipped or failed, so there is nothing to pop.
        if (stat == null) {
            return;
        }
        try {
            ActiveObject parent = activeObjectMeter.getOrNull();
            // If no transaction is active at this point, the pushed entry is not popped.
            if (parent == null) {
                return;
            }
            PiSocket profile = (PiSocket)stat;
            parent.popProfile(profile);
        } catch (Exception exception) {
            ActiveObjectErrorRaiser.whenOccurThrowable(exception);
        }
    }

    @Override
    public void afterConnect(Object socketOrChannel, SocketAddress socketAddress) {
        final ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject == null) {
            return;
        }
        // Here the Object overload of naming is used, so a channel label also lists its valid
        // operations.
        ProfileUtil.addProfile(activeObject, new PiSocket((byte) 8, naming(socketOrChannel), ProfileUtil.calculateStartTime(activeObject.startTime)));
    }

    @Override
    public InputStream getInSocket(InputStream inputStream, Socket socket) {
        final ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            ProfileUtil.addProfile(activeObject, new PiSocket((byte) 3, naming(socket), ProfileUtil.calculateStartTime(activeObject.startTime)));
        }
        // Only input streams register the socket with the meter. close releases it without passing
        // the socket.
        if (ConfigCache.getBoolean("enable_thread_kill_with_socket_close")) {
            activeObjectMeter.openActiveSocket(socket);
        }
        // With enable_socket_wrapper off, the caller gets its own stream back unchanged.
        return ConfigCache.getBoolean("enable_socket_wrapper") ? PlatformObjectCounter.getInSocket(inputStream, socket) : inputStream;
    }

    @Override
    public OutputStream getOutSocket(OutputStream outputStream, Socket socket) {
        final ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            ProfileUtil.addProfile(activeObject, new PiSocket((byte) 4, naming(socket), ProfileUtil.calculateStartTime(activeObject.startTime)));
        }
        return ConfigCache.getBoolean("enable_socket_wrapper") ? PlatformObjectCounter.getOutSocket(outputStream, socket) : outputStream;
    }

    @Override
    public void close(Socket socket) {
        if (ConfigCache.getBoolean("enable_thread_kill_with_socket_close")) {
            activeObjectMeter.closeActiveSocket();
        }
    }

    /**
     * Chosen when the argument's static type is Socket; toString failures are logged and replaced
     * by fixed text.
     */
    private String naming(Socket socket) {
        if (socket == null) {
            return "Socket[unconnected]";
        }
        try {
            return socket.toString();
        } catch (Exception exception) {
            Logger.info("I001", exception);
            return "Socket[unknown]";
        }
    }

    /**
     * Channels get their toString plus the operation letters; other objects use plain toString.
     */
    private String naming(Object socketOrChannel) {
        if (socketOrChannel instanceof SocketChannel) {
            SocketChannel socketChannel = (SocketChannel) socketOrChannel;
            return naming(socketChannel.toString(), socketChannel.validOps());
        }
        return socketOrChannel != null ? socketOrChannel.toString() : "SocketOrChannel is null";
    }

    /**
     * For example, validOps containing read, write and connect adds ", Operation [RWC]"; an empty
     * set adds ", Operation []".
     */
    private String naming(String value, int validOps) {
        final StringBuilder sb = new StringBuilder(", Operation [");
        if ((validOps & SelectionKey.OP_READ) != 0) sb.append("R");
        if ((validOps & SelectionKey.OP_WRITE) != 0) sb.append("W");
        if ((validOps & SelectionKey.OP_CONNECT) != 0) sb.append("C");
        sb.append("]");
        return value + sb.toString();
    }

    /**
     * Labels the target of before; a null address is shown as unconnected.
     */
    private String naming(SocketAddress socketAddress) {
        if (socketAddress == null) {
            return "SocketAddress[unconnected]";
        }
        try {
            return socketAddress.toString();
        } catch (Exception exception) {
            Logger.info("I001", exception);
            return "SocketAddress[unknown]";
        }
    }
}
