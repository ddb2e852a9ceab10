package com.ixrelia.accountserver;

import android.net.Uri;

import com.ixrelia.rfidscanner.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

// The account server stand-in on the port the app's setting names, started once, and what only
// tests may do to it: add an account, and complete or drop a pending payment.
public final class TestServer {
    private static AccountServer server;

    private TestServer() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.auth_server_url));
            server = AccountServer.start(url.getPort());
        }
    }

    public static synchronized void stop() {
        server.stop();
        server = null;
    }

    public static void addAccount(String username, String password) {
        server.passwords.put(username, password);
    }

    public static void completePayment(int id) {
        server.payments.get(id)[1] = "completed";
    }

    public static void dropPayment(int id) {
        server.payments.remove(id);
    }
}
