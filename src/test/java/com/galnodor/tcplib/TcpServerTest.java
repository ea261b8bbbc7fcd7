package com.galnodor.tcplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpServerTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ClientCallback callback = new ClientCallback() {
        @Override
        public void onClientConnected(String address) {
            events.add("connected " + address);
        }

        @Override
        public void onReceiverData(boolean received, String msg) {
            events.add(received + " " + msg);
        }
    };

    @After
    public void tearDown() {
        TcpServer.shutDown();
    }

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void servesClientAndListensAgainAfterShutDown() throws Exception {
        TcpServer.ServerThread server = TcpServer.startServer(callback);
        assertFalse(server.isExit);
        try (Socket client = new Socket("127.0.0.1", TcpServer.PORT)) {
            String address = "127.0.0.1:" + client.getLocalPort();
            assertEquals("connected " + address, next());
            client.getOutputStream().write("{\"api\":\"OTA_START\"}\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("true {\"api\":\"OTA_START\"}", next());
            TcpServer.sendMessage(address, "reply");
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("reply", reader.readLine());
            TcpServer.shutDown();
            assertTrue(server.isExit);
            assertNull(reader.readLine());
        }
        assertFalse(TcpServer.startServer(callback).isExit);
        try (Socket client = new Socket("127.0.0.1", TcpServer.PORT)) {
            assertEquals("connected 127.0.0.1:" + client.getLocalPort(), next());
        }
    }

    @Test
    public void isExitWhenPortIsTaken() throws Exception {
        try (ServerSocket ignored = new ServerSocket(TcpServer.PORT)) {
            assertTrue(TcpServer.startServer(callback).isExit);
        }
    }
}
