package com.garvonia.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IpCheckerTest {

    private static String check(String greeting) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(greeting.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            PrintStream saved = System.out;
            ByteArrayOutputStream captured = new ByteArrayOutputStream();
            System.setOut(new PrintStream(captured, true, "UTF-8"));
            try {
                IpChecker.main(new String[]{"127.0.0.1", String.valueOf(server.getLocalPort())});
            } finally {
                System.setOut(saved);
            }
            peer.join(5000);
            return captured.toString("UTF-8");
        }
    }

    @Test
    void reportsAPortThatGreetsWithTheProtocolFace() throws Exception {
        String out = check("Jennifer5Protocol");
        assertTrue(out.contains("Connected to Jennifer5 Server (127.0.0.1:"), out);
    }

    @Test
    void saysNothingOfTheServerWhenThePortGreetsOtherwise() throws Exception {
        String out = check("SSH-2.0-OpenSSH");
        assertTrue(out.contains("Trying 127.0.0.1"), out);
        assertFalse(out.contains("Connected to"), out);
    }

    @Test
    void givesUpOnAPortThatAcceptsButNeverGreets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> IpChecker.main(new String[]{"127.0.0.1", String.valueOf(server.getLocalPort())}));
        }
    }
}
