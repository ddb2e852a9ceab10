/*
 * Gates entry to the app. It checks connectivity, then either re-validates a stored session's
 * subscription or shows a combined login and register form, and opens MainActivity only once an
 * active subscription is confirmed. Connectivity comes from a check of the active network at
 * startup plus a registered callback: losing every internet network shows a blocking dialog, and
 * regaining one recreates the activity. AuthManager replies are posted to the main thread before
 * any view is touched. Registration opens a checkout URL in the browser and, given a pending id,
 * polls its status every 3 seconds for up to 10 minutes, logging in automatically once it reports
 * completed.
 */
package com.ixrelia.rfidscanner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends AppCompatActivity {

    private AuthManager authManager;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private AlertDialog noInternetDialog;
    /**
     * Every AuthManager and network callback result is posted through this main-looper handler, so
     * the fields below are read and written only on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lets onAvailable recreate the activity only on a false-to-true change, so further networks
     * appearing while already online trigger nothing.
     */
    private boolean hasInternet = false;
    /**
     * Networks the callback reported with internet capability. The offline dialog appears only
     * when removing a lost network leaves this empty, so dropping Wi-Fi while cellular remains
     * keeps the screen usable.
     */
    private final Set<Network> internetNetworks = new HashSet<>();
    /**
     * Read at click time to pick register or login, and by setLoading to restore the matching
     * button label.
     */
    private boolean isRegisterMode = false;

    // UI elements
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView confirmPasswordLabel;
    private Button loginButton;
    private Button exitButton;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView screenTitle;
    private TextView toggleModeText;
    private LinearLayout subscribeSection;
    private Button subscribeButton;
    private Button retryLoginButton;

    // Credentials of the last login attempt, used for the checkout flow
    private String lastUsername = "";
    /**
     * Kept in memory only; onSaveInstanceState writes just the username, so after a restore this
     * is empty and openCheckout asks the user to log in again.
     */
    private String lastPassword = "";

    // Registration payment polling
    private Runnable registrationPollRunnable;
    /**
     * Cleared by stopRegistrationPoll. The poll runnable, its posted replies and the 10-minute
     * timeout each check it, so work already queued does nothing once polling stops.
     */
    private boolean isPolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authManager = new AuthManager(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (savedInstanceState != null) {
            lastUsername = savedInstanceState.getString("lastUsername", "");
        }

        // Offline, the activity returns before setContentView, leaving only the modal dialog; the
        // callback is still registered so a network appearing later recreates the activity into
        // the normal path.
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
            registerNetworkCallback();
            return;
        }

        hasInternet = true;
        registerNetworkCallback();

        // With a stored session no layout is set yet; the subscription reply decides between
        // MainActivity and the login form.
        if (authManager.isLoggedIn()) {
            checkSubscriptionAndProceed();
        } else {
            setContentView(R.layout.activity_login);
            initViews();
        }
    }

    /**
     * Looks only at the active network's transport: Wi-Fi, cellular or Ethernet count as
     * available; any other transport, no active network or missing capabilities return false. The
     * internet capability itself is not tested here.
     */
    private boolean isNetworkAvailable() {
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        return caps != null && (
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    private void showNoInternetDialog() {
        // Keeps repeated onLost calls or the retry re-post from stacking several dialogs.
        if (noInternetDialog != null && noInternetDialog.isShowing()) return;
        // Not cancelable, so the user can only retry, which recreates the activity once a network
        // is found, or leave the whole task through finishAffinity.
        noInternetDialog = new AlertDialog.Builder(this)
                .setTitle("لا يوجد اتصال بالإنترنت")
                .setMessage("تحقق من اتصال الشبكة. التطبيق يحتاج اتصال بالإنترنت للتحقق من الاشتراك.")
                .setCancelable(false)
                .setPositiveButton("إعادة المحاولة", (dialog, which) -> {
                    if (isNetworkAvailable()) {
                        hasInternet = true;
                        dialog.dismiss();
                        // recreate runs onDestroy, which unregisters this instance's callback,
                        // then onCreate again, now on the connected path.
                        recreate();
                    } else {
                        Toast.makeText(this, "لا يزال لا يوجد اتصال بالإنترنت", Toast.LENGTH_SHORT).show();
                        // Posted: this dialog is dismissed only after this listener returns.
                        mainHandler.post(this::showNoInternetDialog);
                    }
                })
                .setNegativeButton("خروج", (dialog, which) -> finishAffinity())
                .show();
    }

    private void dismissNoInternetDialog() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    private void registerNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Posted to the main handler so the network set and hasInternet are changed on the
                // same thread as the dialog and view code.
                mainHandler.post(() -> {
                    internetNetworks.add(network);
                    if (!hasInternet) {
                        hasInternet = true;
                        dismissNoInternetDialog();
                        recreate();
                    }
                });
            }
            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> {
                    internetNetworks.remove(network);
                    // Another internet network is still present, so this loss changes nothing.
                    if (!internetNetworks.isEmpty()) return;
                    hasInternet = false;
                    showNoInternetDialog();
                });
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Matches on the internet capability rather than the transports isNetworkAvailable checks.
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the username is written; the password never enters the saved state.
        outState.putString("lastUsername", lastUsername);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling first so any queued poll runnable is removed.
        stopRegistrationPoll();
        if (connectivityManager != null && networkCallback != null) {
            // Unregistering throws if the callback is not registered; the exception is swallowed
            // so teardown still reaches the dialog dismissal.
            try { connectivityManager.unregisterNetworkCallback(networkCallback); } catch (Exception ignored) {}
        }
        dismissNoInternetDialog();
    }

    /**
     * Must follow setContentView(R.layout.activity_login); every view helper below assumes these
     * fields are set. Both the logged-out start and a failed subscription check call it.
     */
    private void initViews() {
        emailInput = findViewById(R.id.emailInput);
        passwordInput = findViewById(R.id.passwordInput);
        confirmPasswordInput = findViewById(R.id.confirmPasswordInput);
        confirmPasswordLabel = findViewById(R.id.confirmPasswordLabel);
        loginButton = findViewById(R.id.loginButton);
        exitButton = findViewById(R.id.exitButton);
        progressBar = findViewById(R.id.progressBar);
        errorText = findViewById(R.id.errorText);
        screenTitle = findViewById(R.id.screenTitle);
        toggleModeText = findViewById(R.id.toggleModeText);
        subscribeSection = findViewById(R.id.subscribeSection);
        subscribeButton = findViewById(R.id.subscribeButton);
        retryLoginButton = findViewById(R.id.retryLoginButton);

        loginButton.setOnClickListener(v -> {
            if (isRegisterMode) {
                attemptRegister();
            } else {
                attemptLogin();
            }
        });

        exitButton.setOnClickListener(v -> finishAffinity());
        subscribeButton.setOnClickListener(v -> openCheckout());
        // Retrying just hides the subscribe section and its message so credentials can be
        // submitted again.
        retryLoginButton.setOnClickListener(v -> hideSubscribeSection());
        toggleModeText.setOnClickListener(v -> toggleMode());
    }

    /**
     * Resets errors and the subscribe section before relabelling, so nothing from the previous
     * mode stays on screen.
     */
    private void toggleMode() {
        isRegisterMode = !isRegisterMode;
        hideError();
        hideSubscribeSection();

        if (isRegisterMode) {
            screenTitle.setText("إنشاء حساب جديد");
            loginButton.setText("إنشاء حساب والدفع");
            toggleModeText.setText("لديك حساب؟ تسجيل الدخول");
            confirmPasswordLabel.setVisibility(View.VISIBLE);
            confirmPasswordInput.setVisibility(View.VISIBLE);
        } else {
            screenTitle.setText("تسجيل الدخول");
            loginButton.setText("تسجيل الدخول");
            toggleModeText.setText("ليس لديك حساب؟ إنشاء حساب جديد");
            confirmPasswordLabel.setVisibility(View.GONE);
            confirmPasswordInput.setVisibility(View.GONE);
        }
    }

    private void checkSubscriptionAndProceed() {
        authManager.checkSubscription(result -> mainHandler.post(() -> {
            // Both flags are required. An inactive or failed check discards the stored session via
            // clearAuth and falls back to the form, showing the server message only when it is
            // non-empty.
            if (result.success && result.active) {
                proceedToMainApp();
            } else {
                authManager.clearAuth();
                setContentView(R.layout.activity_login);
                initViews();
                if (result.message != null && !result.message.isEmpty()) {
                    showError(result.message);
                }
            }
        }));
    }

    private void attemptLogin() {
        // The username is trimmed but the password is taken verbatim, so surrounding spaces count
        // as part of it.
        String username = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (username.isEmpty()) {
            showError("يرجى إدخال اسم المستخدم");
            return;
        }
        if (password.isEmpty()) {
            showError("يرجى إدخال كلمة المرور");
            return;
        }

        // Stored before the request so openCheckout can reuse them if login succeeds without an
        // active subscription.
        lastUsername = username;
        lastPassword = password;

        setLoading(true);
        hideError();
        hideSubscribeSection();

        authManager.login(username, password, result -> mainHandler.post(() -> {
            setLoading(false);
            // Three outcomes: success with an active subscription opens the main app, success
            // without one reveals the subscribe section, and failure shows the server message or a
            // generic fallback.
            if (result.success) {
                if (result.active) {
                    proceedToMainApp();
                } else {
                    showSubscribeSection();
                }
            } else {
                showError(result.message != null ? result.message : "فشل تسجيل الدخول");
            }
        }));
    }

    /**
     * Works whether or not a poll is running: it clears the flag and removes any queued runnable.
     */
    private void stopRegistrationPoll() {
        isPolling = false;
        if (registrationPollRunnable != null) {
            mainHandler.removeCallbacks(registrationPollRunnable);
            registrationPollRunnable = null;
        }
    }

    /**
     * First check after 3 s. Each reply either ends the poll (completed, expired or not_found) or
     * reposts the same runnable 3 s later. Example: pending at 3 s and 6 s, then completed at 9 s
     * gives three status checks and one login with the registration credentials.
     */
    private void startRegistrationPoll(int pendingId, String username, String password) {
        // Cancels any earlier poll so two runnables never repost side by side.
        stopRegistrationPoll();
        isPolling = true;
        registrationPollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPolling || isFinishing() || isDestroyed()) return;
                authManager.checkRegistrationStatus(pendingId, (status, email) -> {
                    mainHandler.post(() -> {
                        // Checked again because the status reply can arrive after polling stopped
                        // or after the activity finished.
                        if (!isPolling || isFinishing() || isDestroyed()) return;
                        if ("completed".equals(status)) {
                            stopRegistrationPoll();
                            showError("تم الدفع بنجاح! جاري تسجيل الدخول...");
                            // Set after showError, which always switches to red, so this message
                            // appears green.
                            errorText.setTextColor(0xFF22C55E); // green
                            setLoading(true);

                            authManager.login(username, password, result -> {
                                mainHandler.post(() -> {
                                    if (isFinishing() || isDestroyed()) return;
                                    setLoading(false);
                                    if (result.success && result.active) {
                                        proceedToMainApp();
                                    } else {
                                        // Login failed or the subscription is not active yet, so
                                        // the user is told the account exists and can log in by
                                        // hand.
                                        showError("تم إنشاء الحساب بنجاح. سجل الدخول الآن.");
                                        errorText.setTextColor(0xFF22C55E);
                                    }
                                });
                            });
                        } else if ("expired".equals(status) || "not_found".equals(status)) {
                            // Both statuses end the poll; setLoading(false) unlocks the form that
                            // stayed disabled while waiting.
                            stopRegistrationPoll();
                            showError("انتهت صلاحية جلسة التسجيل. حاول مرة أخرى.");
                            setLoading(false);
                        } else {
                            // Any other status: poll again in 3 seconds
                            if (isPolling) mainHandler.postDelayed(registrationPollRunnable, 3000);
                        }
                    });
                });
            }
        };
        // First poll after 3 seconds
        mainHandler.postDelayed(registrationPollRunnable, 3000);

        // Stop polling after 10 minutes
        mainHandler.postDelayed(() -> {
            // 600000 ms is 10 minutes, at most 200 checks at 3 s spacing. stopRegistrationPoll
            // does not remove this timeout, so it depends on isPolling to do nothing once polling
            // has ended.
            if (isPolling) {
                stopRegistrationPoll();
                if (!isFinishing() && !isDestroyed()) {
                    showError("أكمل الدفع في المتصفح لإنشاء حسابك، ثم عد وسجل الدخول هنا");
                    errorText.setTextColor(0xFF22C55E);
                    setLoading(false);
                }
            }
        }, 600000);
    }

    private void attemptRegister() {
        // Same input rule as login: the username is trimmed, while the password and confirmation
        // are compared verbatim.
        String username = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (username.isEmpty()) {
            showError("يرجى إدخال اسم المستخدم");
            return;
        }
        // Checks stop at the first failure, in order: empty name, name under 3 characters, empty
        // password, password under 6, mismatch. Example: "ab" with password "12345" reports only
        // the username length.
        if (username.length() < 3) {
            showError("اسم المستخدم يجب أن يكون 3 أحرف على الأقل");
            return;
        }
        if (password.isEmpty()) {
            showError("يرجى إدخال كلمة المرور");
            return;
        }
        if (password.length() < 6) {
            showError("كلمة المرور يجب أن تكون 6 أحرف على الأقل");
            return;
        }
        if (!password.equals(confirmPassword)) {
            showError("كلمة المرور غير متطابقة");
            return;
        }

        setLoading(true);
        hideError();

        authManager.register(username, password, result -> mainHandler.post(() -> {
            // The token field carries the checkout URL opened in the browser; success without it
            // is handled as failure.
            if (result.success && result.token != null) {
                // Open checkout page in browser
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.token));
                    startActivity(browserIntent);

                    // Switch back to login mode
                    isRegisterMode = true;
                    // isRegisterMode is forced to true just before, so this toggle always lands in
                    // login mode. It also hides the error, so the messages below must come after
                    // it.
                    toggleMode();
                    // A positive pendingId enables automatic polling, and loading stays on
                    // meanwhile; the label toggleMode set is overwritten with a waiting label.
                    // Otherwise the user must come back and log in after paying.
                    if (result.pendingId > 0) {
                        // Wait for payment: keep loading state, disable button
                        showError("جاري انتظار اكتمال الدفع... أكمل الدفع في المتصفح");
                        errorText.setTextColor(0xFF22C55E);
                        loginButton.setText("في انتظار الدفع...");
                        loginButton.setEnabled(false);
                        startRegistrationPoll(result.pendingId, username, password);
                    } else {
                        setLoading(false);
                        showError("أكمل الدفع في المتصفح لإنشاء حسابك، ثم عد وسجل الدخول هنا");
                        errorText.setTextColor(0xFF22C55E);
                    }
                } catch (Exception e) {
                    // startActivity throws when no installed app handles the URL.
                    setLoading(false);
                    showError("فشل فتح المتصفح");
                }
            } else {
                setLoading(false);
                showError(result.message != null ? result.message : "فشل إنشاء الحساب");
            }
        }));
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!loading);
        // The label is rebuilt from isRegisterMode, so callers wanting a custom label must set it
        // after this call.
        loginButton.setText(loading ? "" : (isRegisterMode ? "إنشاء حساب والدفع" : "تسجيل الدخول"));
        emailInput.setEnabled(!loading);
        passwordInput.setEnabled(!loading);
        if (confirmPasswordInput != null) confirmPasswordInput.setEnabled(!loading);
        if (toggleModeText != null) toggleModeText.setEnabled(!loading);
    }

    private void showError(String message) {
        errorText.setText(message);
        // Always resets the colour to red; callers showing success messages in green set the
        // colour afterwards.
        errorText.setTextColor(0xFFEF4444); // red
        errorText.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    private void showSubscribeSection() {
        if (subscribeSection != null) subscribeSection.setVisibility(View.VISIBLE);
    }

    private void hideSubscribeSection() {
        if (subscribeSection != null) subscribeSection.setVisibility(View.GONE);
        // Also hides the error, so the retry button clears both the section and any message.
        hideError();
    }

    private void openCheckout() {
        // Needs credentials from a login attempt in this activity instance; the checkout session
        // is requested with them.
        if (lastUsername.isEmpty() || lastPassword.isEmpty()) {
            showError("يرجى تسجيل الدخول أولاً");
            return;
        }

        // Disabled during the request, then re-enabled with its default label 5 s after the reply,
        // whether or not the browser opened.
        subscribeButton.setEnabled(false);
        subscribeButton.setText("جاري فتح صفحة الدفع...");

        authManager.createCheckoutSession(lastUsername, lastPassword, result -> mainHandler.post(() -> {
            if (result.success && result.token != null) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.token));
                    startActivity(browserIntent);
                    subscribeButton.setText("أكمل الدفع ثم عد هنا");
                } catch (Exception e) {
                    showError("فشل فتح المتصفح");
                }
            } else {
                showError(result.message != null ? result.message : "فشل إنشاء جلسة الدفع");
            }
            mainHandler.postDelayed(() -> {
                subscribeButton.setEnabled(true);
                subscribeButton.setText("اشترك الآن - $400/سنة");
            }, 5000);
        }));
    }

    private void proceedToMainApp() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so going back from MainActivity does not return
        // here.
        finish();
    }
}
