/*
 * Socket hooks: before returns an Object for a connect to an endpoint, after gets any error, and
 * the remaining hooks take the socket.
 */
package aries.base.profile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

public interface IProfileSocket {
    Object before(Object instance, SocketAddress epoint);
    void after(Object instance, Throwable error);
    void afterConnect(Object socket, SocketAddress endpoint);
    /**
     * Both stream hooks take the original stream with its socket and return an InputStream or
     * OutputStream.
     */
    InputStream getInSocket(InputStream original, Socket instance);
    OutputStream getOutSocket(OutputStream original, Socket instance);
    void close(Socket instance);
}
