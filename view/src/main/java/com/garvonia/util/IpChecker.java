/*
 * Connects a TCP socket to a host and port given on the command line and reports which local
 * address the operating system picked for that connection. main checks the arguments and calls
 * getLocalAddr, which connects, reads one reply chunk, prints a summary and closes the stream and
 * socket in its finally block. Any failure yields null, so main then prints nothing more.
 */
package com.garvonia.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IpChecker
{
    private static String getLocalAddr(String host, String port) {
        Socket socket = null;
        String localIP = null;
        DataInputStream in = null;
        try {
            System.out.println("Trying " + host + " " + port + "...");
            System.out.println();
            socket = new Socket();
            // A non-numeric port makes parseInt throw, which the catch turns into a null result;
            // the connect gives up after three seconds.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 3000);
            // The read below waits at most three seconds, so a server that accepts but never sends
            // leads to a timeout and a null result.
            socket.setSoTimeout(3000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] buffer = new byte[1024];
            if (-1 != in.read(buffer)) {
                // All 1024 bytes are decoded with the default charset, but startsWith only looks
                // at the prefix, so the unused trailing bytes do not matter.
                String token = new String(buffer);
                if (token.startsWith("Jennifer5Protocol")) {
                    System.out.println("Connected to Jennifer5 Server (" + host + ":" + port + ")");
                }
            }
            localIP = socket.getLocalAddress().getHostAddress();
            
            System.out.println("---------------------------------------------------");
            System.out.println("Local Host Name     = " + InetAddress.getLocalHost().getHostName());
            System.out.println("Local Host Address  = " + localIP);
            System.out.println("Remote Host Address = " + host);
            System.out.println("Remote Host port    = " + port);
            System.out.println("---------------------------------------------------");
            System.out.println();

        } catch (Throwable t) {
            System.err.println(host + " " + port + " " + t.getMessage());
            // localIP may already be set when a later step, such as getLocalHost, throws, so it is
            // cleared here.
            localIP = null;
        } finally {
            close(in);
            close(socket);
        }
        return localIP;
    }

    private static void close(InputStream in) {
        if (null == in) return;
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void close(Socket socket) {
        if (null == socket) return;
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        if (args.length < 2 || args[0] == null) {
            System.out.println("usage : ipchecker.sh [ip] [port]");
            System.out.println("   ex) ipchecker.sh 127.0.0.1 5000");
            return;
        }
        String host = args[0];
        String port = args[1];

        String localIP = getLocalAddr(host, port);

        if (null != localIP && !localIP.startsWith("127.")) {
            System.out.println("Current using Local IP address : " + localIP);
        }
    }
}
