package aries.base.vm;

import aries.base.StrictAssociateBaseConfigValue;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.base.profile.ProfileTopology;
import aries.util.HexDump;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The traced input stream of a socket: counts the bytes read, keeps the stack that opened (or first read)
 * it, and hands the bytes to the topology tracer.
 */
public class SocketInputStream extends InputStream implements SocketStream {

    public boolean newStack;

    public StackTraceElement[] stack;

    public Socket socket;

    public long bytes;

    private boolean closed;

    private final InputStream inner;

    public SocketInputStream(Socket socket, InputStream in, boolean newStack) {
        this.inner = in;
        this.socket = socket;
        this.newStack = newStack;
        if (newStack) {
            this.stack = ThreadStack.getStack(4);
        }
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    private void firstRead() {
        if (newStack) {
            this.newStack = false;
            this.stack = ThreadStack.getStack(2);
        }
    }

    @Override
    public int read() throws IOException {
        firstRead();
        int b = inner.read();
        if (b < 0) {
            return b;
        }
        this.bytes++;
        if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
            ProfileTopology.read(this.socket, b);
        }
        if (StrictAssociateBaseConfigValue.dumpSocketRead()) {
            Logger.info("I001", HexDump.dump(b));
        }
        return b;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        firstRead();
        int n = inner.read(b, off, len);
        if (n <= 0) {
            return n;
        }
        this.bytes += n;
        if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
            ProfileTopology.read(this.socket, b, off, n);
        }
        if (StrictAssociateBaseConfigValue.dumpSocketRead()) {
            Logger.info("I001", HexDump.dump(b, n));
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        return inner.skip(n);
    }

    @Override
    public int available() throws IOException {
        return inner.available();
    }

    @Override
    public void close() throws IOException {
        this.closed = true;
        inner.close();
    }
}
