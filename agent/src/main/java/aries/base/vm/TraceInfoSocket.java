/*
 * Tracks a socket stream as a traced resource under the socket bucket key and renders it as a
 * readable label. Each call reads the wrapped stream from the inherited reference, so results
 * follow whatever it holds at that moment. getSocket pulls the socket out of an input or output
 * stream, isAlive checks that stream is present and open, and toString joins a cached socket name
 * with the stream direction and byte count.
 */
package aries.base.vm;

import aries.base.log.Logger;

import java.net.InetAddress;
import java.net.Socket;

/**
 * socket资源信息
 */
public class TraceInfoSocket extends TraceInfo
{
    // 套接字名称，避免重复计算
    private String name;

    public TraceInfoSocket(Object res)
    {
        // The key comes from BucketManager.getSocketKey() rather than from the resource itself.
        super(res, BucketManager.getSocketKey());
    }

    public Socket getSocket()
    {
        // A cleared reference or any other object type falls through to null.
        Object temp = this.inner.get();
        if (temp instanceof SocketInputStream)
        {
            return ((SocketInputStream)temp).socket;
        }
        else if (temp instanceof SocketOutputStream)
        {
            return ((SocketOutputStream)temp).socket;
        }
        return null;
    }

    public SocketStream getStream()
    {
        return (SocketStream) this.inner.get();
    }

    @Override
    public boolean isAlive()
    {
        // A cleared reference counts as not alive, just like a closed stream.
        SocketStream temp = (SocketStream) this.inner.get();
        if (temp == null)
        {
            return false;
        }
        return !temp.isClosed();
    }

    @Override
    public String toString()
    {
        Socket socket = this.getSocket();
        if (socket == null)
        {
            // Nothing is cached here, so a socket seen later can still be named.
            return getSocketName(null);
        }

        // Built once from the first socket seen and reused afterwards.
        if (this.name == null)
        {
            this.name = getSocketName(socket);
        }
        Object temp = this.inner.get();
        StringBuilder builder = new StringBuilder();

        builder.append(this.name).append("(");

        if (temp instanceof SocketInputStream)
        {
            SocketInputStream in = (SocketInputStream)temp;
            builder.append("IN ").append(in.isClosed() ? "NaN" : ("" + in.bytes));
        }

        if (temp instanceof SocketOutputStream)
        {
            SocketOutputStream out = (SocketOutputStream)temp;
            builder.append("OUT ").append(out.isClosed() ? "NaN" : ("" + out.bytes));
        }
        builder.append(")");
        return builder.toString();
    }

    private static String getSocketName(Socket socket)
    {
        if (socket == null)
        {
            return "Socket[unconnected]";
        }

        try
        {
            // A null address gets the same label as a missing socket.
            InetAddress address = socket.getInetAddress();

            if (address == null)
            {
                return "Socket[unconnected]";
            }

            StringBuilder builder = new StringBuilder();
            builder.append("Socket[addr=");
            builder.append(address.getHostAddress());
            builder.append(",port=");
            builder.append(socket.getPort());
            builder.append(",localport=");
            builder.append(socket.getLocalPort());
            builder.append("]");
            return builder.toString();
        }
        catch (Exception e)
        {
            // Any exception is logged under I001 and turned into a fallback label instead of being
            // thrown.
            Logger.info("I001", e.getMessage());
            return "Socket[unknown]";
        }
    }
}
