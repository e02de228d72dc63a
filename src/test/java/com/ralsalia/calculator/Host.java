package com.ralsalia.calculator;

import com.ralsadex.mibc.common.library.ei.EIProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;

import stubs.StandInServer;

/**
 * The host's part that the start and the tests share.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts the stand-in server of stubs/, points the app's settings at it and creates EIProvider,
     * as a device creates the manifest's providers before the app runs.
     */
    public static void start() throws IOException {
        String server = "http://127.0.0.1:" + StandInServer.start(0);
        System.setProperty("currency.url", server + "/api/live");
        System.setProperty("ei.base.url", server);
        System.setProperty("privacy.url", server + "/api/v1/privacy/delete");
        Robolectric.setupContentProvider(EIProvider.class, "com.ralsalia.calculator.EIProvider");
    }

    /**
     * An address on this machine where nothing listens.
     */
    public static String unreachable() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }
}
