/*
 * Checks that startServer reports isExit when a ServerSocket already holds TcpServer.PORT;
 * tearDown calls the static shutDown after each test.
 */
package com.galnodor.tcplib;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;

public class TcpServerTest {
    /**
     * Empty callback: the test checks only startServer's return value.
     */
    private final ClientCallback callback = new ClientCallback() {
        @Override
        public void onClientConnected(String address) {
        }

        @Override
        public void onReceiverData(boolean received, String msg) {
        }
    };

    @After
    public void tearDown() {
        TcpServer.shutDown();
    }

    @Test
    public void isExitWhenPortIsTaken() throws Exception {
        // The socket stays bound until the assertion has run and is closed when the try block
        // ends.
        try (ServerSocket ignored = new ServerSocket(TcpServer.PORT)) {
            assertTrue(TcpServer.startServer(callback).isExit);
        }
    }
}
