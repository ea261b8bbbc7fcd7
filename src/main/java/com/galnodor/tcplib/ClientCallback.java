/*
 * TcpServer's listener: new clients as host:port, then each received line.
 */
package com.galnodor.tcplib;

public interface ClientCallback {
    void onClientConnected(String address);

    void onReceiverData(boolean received, String msg);
}
