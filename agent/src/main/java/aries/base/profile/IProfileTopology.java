/*
 * Per-thread entries that are put, read and removed by IncomingOutgoing direction, plus socket
 * read and write hooks.
 */
package aries.base.profile;

import aries.enums.IncomingOutgoing;

import java.net.Socket;

public interface IProfileTopology {
    void put(Thread thread, IncomingOutgoing type);

    void put(Thread thread, IncomingOutgoing type, byte agentClass);
    /**
     * put takes the Thread itself, while get and remove take a long thread id.
     */
    Object get(long currentThreadId, IncomingOutgoing type);
    void remove(long currentThreadId, IncomingOutgoing type);

    void read(Socket socket, int returnOfRead);
    void read(Socket socket, byte[] data, int off, int returnOfReadData);
    void write(Socket socket, int returnOfWrite);
    void write(Socket socket, byte[] data, int off, int len);
}
