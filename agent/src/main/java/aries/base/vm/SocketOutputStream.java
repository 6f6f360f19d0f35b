/*
 * Wraps a socket's output stream, passing every write to the inner stream and counting bytes. It
 * can capture a call stack at construction or on the next write. Config flags can send written
 * bytes to ProfileTopology and hex-dump them to the log.
 */
package aries.base.vm;

import aries.base.StrictAssociateBaseConfigValue;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.base.profile.ProfileTopology;
import aries.util.HexDump;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketOutputStream extends OutputStream implements SocketStream {

    /**
     * When this is set true, the next write captures the current stack and resets the flag, giving
     * one capture per setting.
     */
    public boolean newStack;

    public StackTraceElement[] stack;

    public Socket socket;

    /**
     * The running count of bytes handed to the inner stream. It grows only after the inner write
     * returns, so a write that throws is not counted.
     */
    public long bytes;

    private boolean closed;

    private final OutputStream inner;

    public SocketOutputStream(Socket socket, OutputStream out, boolean newStack) {
        this.inner = out;
        this.socket = socket;
        // The constructor argument captures a stack right away. It does not set the newStack
        // field.
        if (newStack) {
            this.stack = ThreadStack.getStack(4);
        }
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void write(int b) throws IOException {
        if (newStack) {
            this.newStack = false;
            this.stack = ThreadStack.getStack(1);
        }

        this.inner.write(b);

        // A single-byte write adds one to the count.
        this.bytes++;
        if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
            ProfileTopology.write(this.socket, b);
        }
        if (StrictAssociateBaseConfigValue.dumpSocketWrite()) {
            Logger.info("I001", HexDump.dump(b));
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Delegates to the three-argument write, so counting and the hooks run once per call.
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (newStack) {
            this.newStack = false;
            this.stack = ThreadStack.getStack(1);
        }

        inner.write(b, off, len);

        this.bytes += len;
        if (StrictAssociateBaseConfigValue.enableTopologyMode()) {
            ProfileTopology.write(this.socket, b, off, len);
        }
        if (StrictAssociateBaseConfigValue.dumpSocketWrite()) {
            Logger.info("I001", HexDump.dump(b, len));
        }
    }

    @Override
    public void flush() throws IOException {
        inner.flush();
    }

    @Override
    public void close() throws IOException {
        // closed is set before the inner close, so isClosed reports true even if closing throws.
        this.closed = true;
        inner.close();
    }

}
