/*
 * Lets callers ask whether a wrapped socket stream has been closed.
 */
package aries.base.vm;

public interface SocketStream {
    boolean isClosed();
}
