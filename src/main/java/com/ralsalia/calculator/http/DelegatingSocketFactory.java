/*
 * Wraps another SocketFactory so that every socket it hands out is tagged with TrafficStats, which
 * lets Android count that socket's traffic. Each createSocket overload passes its arguments
 * unchanged to the delegate and sends the result through configureSocket. A subclass can override
 * configureSocket to add more setup.
 */
package com.ralsalia.calculator.http;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class DelegatingSocketFactory extends SocketFactory {
    /**
     * Factory that actually builds the sockets; ServiceConnectFetch passes the platform default
     * here.
     */
    private final SocketFactory delegate;
    public DelegatingSocketFactory(SocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * The unconnected socket from the delegate is tagged before anything connects it.
     */
    @Override public Socket createSocket() throws IOException {
        return configureSocket(delegate.createSocket());
    }

    @Override public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return configureSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                         int localPort) throws IOException {
        return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
    }
    /** Tags each created socket for traffic accounting. */
    protected Socket configureSocket(Socket socket) throws IOException {
        TrafficStats.tagSocket(socket);
        return socket;
    }
}
