package com.galnodor.tcplib;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A line-based TCP server on PORT. Clients are known by "host:port"; each line they send goes to
 * the callback.
 */
public class TcpServer {
    public static final int PORT = 8888;
    private static final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private static ServerThread serverThread;

    /** Shuts down any running server, then starts a new one (its isExit is true if PORT could not be bound). */
    public static synchronized ServerThread startServer(ClientCallback callback) {
        shutDown();
        serverThread = new ServerThread(callback);
        serverThread.start();
        return serverThread;
    }

    /** Closes the server and waits for its thread to end, then closes and forgets every client. */
    public static synchronized void shutDown() {
        if (serverThread != null) {
            serverThread.close();
            try {
                serverThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            serverThread = null;
        }
        for (Socket socket : clients.values()) {
            close(socket);
        }
        clients.clear();
    }

    /** Writes text and a newline (UTF-8) to the client at address; a failed write drops and closes it. */
    public static void sendMessage(String address, String text) {
        Socket socket = clients.get(address);
        if (socket == null) {
            return;
        }
        try {
            synchronized (socket) {
                socket.getOutputStream().write((text + "\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            }
        } catch (IOException e) {
            clients.remove(address, socket);
            close(socket);
        }
    }

    /** Closes, ignoring any error. */
    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Accepts clients on PORT until closed, reading each on a thread of its own. */
    public static class ServerThread extends Thread {
        public volatile boolean isExit;
        private final ClientCallback callback;
        private ServerSocket serverSocket;

        /** Binds PORT (address reuse on); if that fails, the thread is closed at once. */
        ServerThread(ClientCallback callback) {
            this.callback = callback;
            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(PORT));
            } catch (IOException e) {
                close();
            }
        }

        /** Until closed: registers and reports each client and starts its reader; an accept error closes the server. */
        @Override
        public void run() {
            while (!isExit) {
                try {
                    Socket socket = serverSocket.accept();
                    String address = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
                    clients.put(address, socket);
                    callback.onClientConnected(address);
                    new Thread(() -> read(address, socket)).start();
                } catch (IOException e) {
                    close();
                }
            }
        }

        /** Passes each line from the client to the callback until the stream ends or fails; then forgets and closes it. */
        private void read(String address, Socket socket) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    callback.onReceiverData(true, line);
                }
            } catch (IOException ignored) {
            } finally {
                clients.remove(address, socket);
                TcpServer.close(socket);
            }
        }

        /** Marks the thread for exit and closes the server socket, which ends a waiting accept. */
        void close() {
            isExit = true;
            if (serverSocket != null) {
                TcpServer.close(serverSocket);
            }
        }
    }
}
