/*
 * Talks to the app's account server: sign-in, registration with checkout, and the licence. The
 * subscription counts as active only when the server's licence receipt verifies (LicenseReceipt)
 * for the nonce and device asked with and says active. The session token and the verified receipt
 * are kept in private preferences; without the server the kept receipt is rechecked. Requests run
 * on one background thread and each callback is called there.
 */
package com.ixrelia.rfidscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AuthManager {

    private static final String TAG = "AuthManager";
    private static final String PREFS_NAME = "auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_RECEIPT = "receipt";
    private static final String MSG_NO_SERVER = "تعذر الاتصال بالخادم. تحقق من الاتصال وحاول مرة أخرى";
    private static final String MSG_NOT_ACTIVE = "لا يوجد اشتراك فعال لهذا الحساب";
    private static final String MSG_FAILED = "حدث خطأ في الخادم";

    /**
     * One worker thread shared by every AuthManager, so requests run one at a time in call order
     * and each Callback or StatusCallback fires on that thread, not the main thread; callers must
     * post UI work themselves.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    /**
     * Filled by one request: success means the server answered without an error (or, offline, that
     * the kept receipt is active), active is true only from a verified receipt, message holds the
     * text to show, and pendingId stays 0 when the server sends none.
     */
    static final class Result {
        boolean success;
        boolean active;
        String message;
        // The checkout URL, for register and createCheckoutSession.
        String token;
        int pendingId;
    }

    interface Callback {
        void onResult(Result result);
    }

    interface StatusCallback {
        void onStatus(String status, String email);
    }

    private final Context context;
    private final SharedPreferences prefs;
    private final String serverUrl;

    AuthManager(Context context) {
        // Holds the application context, so the manager can outlive the activity that built it
        // without keeping that activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.serverUrl = this.context.getString(R.string.auth_server_url);
    }

    /**
     * Only checks that a token is stored; it says nothing about whether the subscription is still
     * active.
     */
    boolean isLoggedIn() {
        return prefs.getString(KEY_TOKEN, null) != null;
    }

    void login(String username, String password, Callback callback) {
        NETWORK.execute(() -> {
            // A fresh nonce per call: the receipt must echo it, so a receipt from an earlier
            // request is refused as the wrong nonce.
            String nonce = LicenseReceipt.newNonce();
            Result result = new Result();
            try {
                JSONObject answer = request("/api/login", new JSONObject().put("username", username)
                        .put("password", password).put("nonce", nonce).put("device_id", deviceId()));
                // The token is kept before the receipt is checked, so a sign-in without an active
                // subscription still leaves the user logged in, with success true and active
                // false; an answer without "token" throws a JSONException and ends as the
                // no-server message.
                prefs.edit().putString(KEY_TOKEN, answer.getString("token")).apply();
                result.success = true;
                result.active = activeReceipt(answer.optString("receipt", null), nonce);
            } catch (ServerError e) {
                result.message = e.getMessage();
            } catch (Exception e) {
                Log.w(TAG, "login failed", e);
                result.message = MSG_NO_SERVER;
            }
            callback.onResult(result);
        });
    }

    /**
     * register and createCheckoutSession differ only in the path; both put the checkout URL in
     * token.
     */
    void register(String username, String password, Callback callback) {
        NETWORK.execute(() -> callback.onResult(checkout("/api/register", username, password)));
    }

    void createCheckoutSession(String username, String password, Callback callback) {
        NETWORK.execute(() -> callback.onResult(checkout("/api/checkout", username, password)));
    }

    void checkRegistrationStatus(int pendingId, StatusCallback callback) {
        NETWORK.execute(() -> {
            String status = null;
            String email = null;
            try {
                // A null body makes request send a GET; status and email stay null when the
                // request fails or the fields are absent, and the callback is still called.
                JSONObject answer = request("/api/registration-status?id=" + pendingId, null);
                status = answer.optString("status", null);
                email = answer.optString("email", null);
            } catch (Exception e) {
                // Unanswered: the caller polls again.
                Log.w(TAG, "registration status failed", e);
            }
            callback.onStatus(status, email);
        });
    }

    void checkSubscription(Callback callback) {
        NETWORK.execute(() -> {
            String nonce = LicenseReceipt.newNonce();
            Result result = new Result();
            try {
                JSONObject answer = request("/api/subscription", new JSONObject()
                        .put("token", prefs.getString(KEY_TOKEN, "")).put("nonce", nonce).put("device_id", deviceId()));
                result.success = true;
                result.active = activeReceipt(answer.optString("receipt", null), nonce);
                result.message = result.active ? null : MSG_NOT_ACTIVE;
            } catch (ServerError e) {
                // A server error answer leaves success and active false and shows the server's
                // message; the kept receipt is not consulted.
                result.message = e.getMessage();
            } catch (Exception e) {
                Log.w(TAG, "subscription check failed, rechecking the kept receipt", e);
                // Only transport or parsing failures reach here; success mirrors active, so
                // offline with an active kept receipt the call looks like a normal success with no
                // message.
                result.active = storedReceiptActive();
                result.success = result.active;
                result.message = result.active ? null : MSG_NO_SERVER;
            }
            callback.onResult(result);
        });
    }

    void clearAuth() {
        // Both keys go, so the offline fallback cannot revive a session after sign-out.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_RECEIPT).apply();
    }

    private Result checkout(String path, String username, String password) {
        Result result = new Result();
        try {
            JSONObject answer = request(path, new JSONObject().put("username", username).put("password", password));
            result.success = true;
            // checkout_url is required, and a missing one ends as the no-server message;
            // pending_id is optional and defaults to 0.
            result.token = answer.getString("checkout_url");
            result.pendingId = answer.optInt("pending_id", 0);
        } catch (ServerError e) {
            result.message = e.getMessage();
        } catch (Exception e) {
            Log.w(TAG, path + " failed", e);
            result.message = MSG_NO_SERVER;
        }
        return result;
    }

    // True when the server's receipt verifies for this nonce and device and says active; it is kept.
    private boolean activeReceipt(String receipt, String nonce) {
        if (receipt == null || receipt.isEmpty()) {
            return false;
        }
        try {
            LicenseReceipt.Claims claims = LicenseReceipt.verifyAnswer(receipt, nonce, deviceId(), null, now());
            // The receipt is kept once it verifies, even when it says inactive, so it replaces any
            // earlier active receipt and a later offline check also reads inactive.
            prefs.edit().putString(KEY_RECEIPT, receipt).apply();
            return claims.active;
        } catch (LicenseReceipt.InvalidReceiptException e) {
            // A refused receipt is logged and treated as inactive; the receipt kept before stays
            // in place.
            Log.w(TAG, "licence receipt refused: " + e.getMessage());
            return false;
        }
    }

    private boolean storedReceiptActive() {
        String receipt = prefs.getString(KEY_RECEIPT, null);
        if (receipt == null) {
            return false;
        }
        try {
            // The nonce of the request that brought this receipt is not kept, so verifyStored gets
            // only the device and the current time.
            return LicenseReceipt.verifyStored(receipt, deviceId(), null, now()).active;
        } catch (LicenseReceipt.InvalidReceiptException e) {
            Log.w(TAG, "kept licence receipt refused: " + e.getMessage());
            return false;
        }
    }

    private String deviceId() {
        // ANDROID_ID is sent with each login and subscription request and checked against the
        // receipt, tying a receipt to this device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static long now() {
        // Whole seconds since the epoch, the unit of the receipt's iat and exp.
        return System.currentTimeMillis() / 1000L;
    }

    // Sends the body as JSON (a GET without one) and returns the JSON answer; an error answer
    // throws ServerError with the server's message.
    private JSONObject request(String path, JSONObject body) throws Exception {
        // The path is appended with no separator, so every path passed here starts with "/".
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            // A timeout raises an IOException, which each caller turns into the no-server message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; read then
            // yields "{}" and the ServerError carries MSG_FAILED.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Parsing comes before the status check, so an error page that is not JSON fails with
            // a JSONException and shows as the no-server message, not as a server error.
            JSONObject answer = new JSONObject(read(in));
            if (code >= 400) {
                throw new ServerError(answer.optString("error", MSG_FAILED));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and with a 4096-byte buffer it never
            // returns 0, so the loop stops only at the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Separates an error the server reported, whose text is shown as is, from transport failures,
     * which map to MSG_NO_SERVER.
     */
    private static final class ServerError extends Exception {
        ServerError(String message) {
            super(message);
        }
    }
}
