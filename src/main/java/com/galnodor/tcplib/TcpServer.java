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

public class TcpServer {
    public static final int PORT = 8888;
    private static final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private static ServerThread serverThread;

    public static synchronized ServerThread startServer(ClientCallback callback) {
        shutDown();
        serverThread = new ServerThread(callback);
        serverThread.start();
        return serverThread;
    }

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

    public static void sendMessage(String address, String text) {
        Socket socket = clients.get(address);
        if (socket == null) return;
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

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static class ServerThread extends Thread {
        public volatile boolean isExit;
        private final ClientCallback callback;
        private ServerSocket serverSocket;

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

        void close() {
            isExit = true;
            if (serverSocket != null) TcpServer.close(serverSocket);
        }
    }
}
