package com.ixrelia.rfidscanner;

import static com.ixrelia.rfidscanner.ReaderTesting.app;
import static com.ixrelia.rfidscanner.ReaderTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelia.accountserver.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // False too while the screen has no content yet (a kept session is being checked).
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void waitForError(String message) throws InterruptedException {
        waitFor(() -> shown(R.id.errorText) && text(R.id.errorText).equals(message));
    }

    private void login(String username, String password) {
        type(R.id.emailInput, username);
        type(R.id.passwordInput, password);
        click(R.id.loginButton);
    }

    // Signs in with a new unpaid account, which the screen offers the subscription.
    private void signInUnpaid(String username, String password) throws InterruptedException {
        TestServer.addAccount(username, password);
        open();
        login(username, password);
        waitFor(() -> shown(R.id.subscribeSection));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        open();
        // The empty-field checks answer at once, without the server, so no waiting is needed.
        login("", "x");
        assertEquals("يرجى إدخال اسم المستخدم", text(R.id.errorText));
        login("user1", "");
        assertEquals("يرجى إدخال كلمة المرور", text(R.id.errorText));
        // The account exists only from here, so this attempt goes to the server and its refusal
        // arrives later, hence waitForError.
        TestServer.addAccount("user1", "secret1");
        login("user1", "wrong");
        waitForError("اسم المستخدم أو كلمة المرور غير صحيحة");
        assertFalse(shown(R.id.subscribeSection));
    }

    @Test
    public void unpaidAccountIsOfferedTheSubscription() throws Exception {
        signInUnpaid("user2", "secret2");
        click(R.id.subscribeButton);
        waitFor(() -> text(R.id.subscribeButton).equals("أكمل الدفع ثم عد هنا"));
        // The subscribe click opens the checkout address with an ACTION_VIEW intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
        click(R.id.retryLoginButton);
        assertFalse(shown(R.id.subscribeSection));
    }

    @Test
    public void registerChecksItsInput() {
        open();
        click(R.id.toggleModeText);
        assertTrue(shown(R.id.confirmPasswordInput));
        // The confirmation is still empty here, so the username length is checked before the
        // confirmation; the next case shows the password length is checked before it too.
        login("ab", "secret3");
        assertEquals("اسم المستخدم يجب أن يكون 3 أحرف على الأقل", text(R.id.errorText));
        login("user3", "12345");
        assertEquals("كلمة المرور يجب أن تكون 6 أحرف على الأقل", text(R.id.errorText));
        type(R.id.confirmPasswordInput, "other12");
        login("user3", "secret3");
        assertEquals("كلمة المرور غير متطابقة", text(R.id.errorText));
        click(R.id.toggleModeText);
        assertFalse(shown(R.id.confirmPasswordInput));
        assertEquals("تسجيل الدخول", text(R.id.screenTitle));
    }

    private int register(String username, String password) throws InterruptedException {
        open();
        click(R.id.toggleModeText);
        type(R.id.confirmPasswordInput, password);
        login(username, password);
        waitFor(() -> text(R.id.loginButton).equals("في انتظار الدفع..."));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        String url = browser.getDataString();
        return Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
    }

    private void nextPoll() {
        // Advances the main-looper clock by 3 s, so the screen's next scheduled status poll is
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void registrationPollsUntilThePaymentCompletes() throws Exception {
        int pendingId = register("user4", "secret4");
        nextPoll();
        // The poll runs on the AuthManager thread; the sleep lets its answer arrive and idle
        // delivers it, so the button still reads waiting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("في انتظار الدفع...", text(R.id.loginButton));
        TestServer.completePayment(pendingId);
        nextPoll();
        waitForError("تم إنشاء الحساب بنجاح. سجل الدخول الآن.");
    }

    @Test
    public void unknownRegistrationStopsThePolling() throws Exception {
        int pendingId = register("user5", "secret5");
        TestServer.dropPayment(pendingId);
        nextPoll();
        waitForError("انتهت صلاحية جلسة التسجيل. حاول مرة أخرى.");
    }

    @Test
    public void exitClosesTheApp() {
        open();
        click(R.id.exitButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keptSessionWithoutSubscriptionShowsTheLoginForm() throws Exception {
        signInUnpaid("user6", "secret6");
        assertTrue(new AuthManager(app()).isLoggedIn());
        open();
        // Reopening checks the kept session; with no active receipt it shows the no-subscription
        // message and the token is cleared.
        waitForError("لا يوجد اشتراك فعال لهذا الحساب");
        assertFalse(new AuthManager(app()).isLoggedIn());
    }

    @Test
    public void keptSessionWithoutTheServerNeedsAKeptReceipt() throws Exception {
        signInUnpaid("user7", "secret7");
        TestServer.stop();
        try {
            // With the server down and no active kept receipt, the offline fallback fails, so the
            // no-server message shows.
            open();
            waitForError("تعذر الاتصال بالخادم. تحقق من الاتصال وحاول مرة أخرى");
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void noNetworkShowsTheDialogUntilTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Saved so the network can be restored later in the test.
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("إعادة المحاولة", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("خروج", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // While offline, the dialog shows before the form is set up, so the login button does not
        // exist yet.
        assertEquals(null, activity.findViewById(R.id.loginButton));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لا يزال لا يوجد اتصال بالإنترنت", ShadowToast.getTextOfLatestToast());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(active);
        // Restoring the network info alone is not enough; the registered callbacks are called
        // directly to report the network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The dialog closes and this activity instance ends destroyed.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void theDialogWaitsUntilTheLastNetworkIsLost() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        open();
        Network wifi = ShadowNetwork.newInstance(1);
        Network cellular = ShadowNetwork.newInstance(2);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onAvailable(cellular);
            // The screen tracks networks one by one: losing wifi while cellular is still available
            // shows no dialog.
            callback.onLost(wifi);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(cellular);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only losing the last network shows the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
