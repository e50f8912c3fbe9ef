package com.dramerex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UPIPaymentTest {
    private static final String GET_USER = "/dashboard/AppC/get_user";
    private static final String POSTRESP = "/dashboard/AppC/postresp";
    /**
     * The order matters: the per-app result test pairs index i with the i-th payThrough name.
     */
    private static final int[] CARDS = {R.id.bhim, R.id.gpay, R.id.phonepe, R.id.paytm};

    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * and clears it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the reply body for each path; tests replace entries before triggering a request, and
     * the handler reads them on its own thread.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private HttpServer server;
    private ActivityController<UPIPayment> controller;
    private UPIPayment activity;

    @Before
    public void startScreen() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded as the path, '?', then the raw form body, so assertions compare exact
            // parameter order and URL encoding.
            requests.add(path + "?" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Each path the screen posts to during a test needs an entry first: get_user has one
            // by default, and postresp only in tests that set it.
            byte[] reply = replies.get(path).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Set before the screen starts, because the networking layer reads backend.url when each
        // request is built and puts it in place of the URL's scheme, host and port.
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // The default get_user reply: status 200, with the payee id and order id that pay later
        // finds in the URI.
        replies.put(GET_USER, "{\"status\":200,\"upiid\":\"shop@upi\",\"order_id\":\"ORD42\"}");
        // These extras come back as the unm, ltk and lt form fields of each post.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), UPIPayment.class)
                .putExtra("UNM", "asha").putExtra("LTK", "token").putExtra("LT", "mobile");
        // setup runs create, start and resume, so the form is laid out before any test clicks.
        controller = Robolectric.buildActivity(UPIPayment.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        // Cleared so that no later request is redirected to the stopped server.
        System.clearProperty("backend.url");
        server.stop(0);
    }

    @Test
    public void opensWithFormShownAndRefreshHidden() {
        assertTrue(formShown());
        assertFalse(activity.findViewById(R.id.btn_refresh).isShown());
        assertTrue(activity.findViewById(R.id.wallet_balance) instanceof TextView);
        assertTrue(activity.findViewById(R.id.responce_) instanceof TextView);
    }

    @Test
    public void submitPostsTheAmountAndOnStatus200OpensTheChooser() throws InterruptedException {
        // An empty amount must not reach the server, so the list stays empty.
        submit("");
        assertTrue(requests.isEmpty());
        Dialog chooser = submit("500");
        // The exact body: amount first, then the three launch extras, in the order the screen adds
        // them.
        assertEquals(List.of(GET_USER + "?amount=500&unm=asha&ltk=token&lt=mobile"), requests);
        assertFalse(formShown());
        assertTrue(activity.findViewById(R.id.btn_refresh).isShown());
        assertTrue(chooser.isShowing());
    }

    @Test
    public void anotherStatusLeavesTheFormAsItWas() throws InterruptedException {
        // A status other than 200 opens no chooser, so submit returns null.
        replies.put(GET_USER, "{\"status\":500}");
        assertNull(submit("500"));
        assertTrue(formShown());
        assertFalse(activity.findViewById(R.id.btn_refresh).isShown());
    }

    @Test
    public void backArrowClosesTheChooser() throws InterruptedException {
        Dialog chooser = submit("500");
        chooser.findViewById(R.id.back2).performClick();
        assertFalse(chooser.isShowing());
    }

    @Test
    public void bhimCardStartsBhim() throws InterruptedException {
        IntentForResult started = pay(R.id.bhim);
        // Each card has its own request code (1, 123, 2 and 3), and the result tests show the
        // screen uses it to tell which app answered.
        assertEquals(1, started.requestCode);
        assertEquals("in.org.npci.upiapp.HomeActivity", started.intent.getComponent().getClassName());
    }

    @Test
    public void googlePayCardStartsGooglePay() throws InterruptedException {
        IntentForResult started = pay(R.id.gpay);
        assertEquals(123, started.requestCode);
        assertEquals("com.google.android.apps.nbu.paisa.user", started.intent.getPackage());
    }

    @Test
    public void phonePeCardStartsPhonePe() throws InterruptedException {
        IntentForResult started = pay(R.id.phonepe);
        assertEquals(2, started.requestCode);
        assertEquals("com.phonepe.app", started.intent.getPackage());
    }

    @Test
    public void paytmCardStartsPaytm() throws InterruptedException {
        IntentForResult started = pay(R.id.paytm);
        assertEquals(3, started.requestCode);
        assertEquals("net.one97.paytm", started.intent.getPackage());
    }

    @Test
    public void eachCardToastsWhenItsAppIsNotInstalled() throws InterruptedException {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so every app counts as not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog chooser = submit("500");
        for (int card : CARDS) {
            // Reset so the latest toast can only come from this click.
            ShadowToast.reset();
            chooser.findViewById(card).performClick();
            assertEquals("UPI Payment App Not Installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void paidResultShowsTheSuccessAlertWhoseConfirmTellsTheApp() throws InterruptedException {
        replies.put(POSTRESP, "{\"status\":\"success\",\"apiStatus\":\"Wallet topped up\"}");
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("message_subject_intent"));
        // requests.get(1) is the postresp call, because index 0 is the get_user from the submit
        // inside pay. The raw response is URL-encoded, so '=' becomes %3D and '&' becomes %26.
        report(pay(R.id.bhim), "txnId=T1&Status=SUCCESS");
        assertEquals(POSTRESP + "?unm=asha&ltk=token&lt=mobile&payThrough=BHIM"
                + "&upiresponse=txnId%3DT1%26Status%3DSUCCESS&ORDERID=ORD42", requests.get(1));
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wallet topped up", alert.getTitleText());

        // Disabled here so the later check proves that the confirm button enables submit again.
        activity.findViewById(R.id.btn_submit).setEnabled(false);
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must idle
        // before broadcasts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.amount)).getText().toString());
        assertEquals(1, broadcasts.size());
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void eachAppsResultIsPostedAndAnUnpaidReplyToasts() throws InterruptedException {
        // The leading space is kept: the expected toast, "UPI Payment not received", is this text
        // following "UPI Payment".
        replies.put(POSTRESP, "{\"status\":\"pending\",\"apiStatus\":\" not received\"}");
        String[] payThrough = {"BHIM", "GooglePay", "PhonePe", "Paytm"};
        for (int i = 0; i < CARDS.length; i++) {
            // Cleared each round so that index 1 is this round's postresp, after its get_user.
            requests.clear();
            ShadowToast.reset();
            report(pay(CARDS[i]), "Status=FAILURE");
            assertTrue(requests.get(1).contains("payThrough=" + payThrough[i] + "&upiresponse=Status%3DFAILURE&ORDERID=ORD42"));
            assertEquals("UPI Payment not received", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After the loop, the response view holds the last raw response string.
        assertEquals("Status=FAILURE", ((TextView) activity.findViewById(R.id.responce_)).getText().toString());
    }

    @Test
    public void eachAppsResultThatCannotBeRecordedToasts() throws InterruptedException {
        // This is not JSON, so parsing the reply fails and the listener's onError path runs, which
        // shows the network-error toast.
        replies.put(POSTRESP, "<html>Bad Gateway</html>");
        for (int card : CARDS) {
            ShadowToast.reset();
            report(pay(card), "Status=SUCCESS");
            assertEquals("UPI Payment not recorded: network error", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void resultAfterTheScreenWasRecreatedIsPostedForTheBackendsOrder() throws InterruptedException {
        replies.put(POSTRESP, "{\"status\":\"pending\",\"apiStatus\":\" not received\"}");
        // Only starts the app; its result then arrives on the recreated instance.
        pay(R.id.paytm);
        activity = controller.recreate().get();
        // A cancelled result posts nothing: the only post after get_user is the one the OK result
        // below makes.
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        // Called directly because the started intent belongs to the old instance; 3 is the request
        // code of the third card. ORDERID still reads ORD42, so the order id survives recreation.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("response", "Status=FAILURE"));
        awaitReply();
        assertTrue(requests.get(1).endsWith("payThrough=Paytm&upiresponse=Status%3DFAILURE&ORDERID=ORD42"));
        assertEquals("UPI Payment not received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachCancelledResultClosesTheChooserAndKeepsTheFormHidden() throws InterruptedException {
        for (int card : CARDS) {
            IntentForResult started = pay(card);
            // A cancel with no data closes the chooser without bringing the form back.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(formShown());
        }
    }

    @Test
    public void backOpensMainActivityAndClosesTheScreen() {
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * True only when the amount field, the submit button and the level text are all visible.
     */
    private boolean formShown() {
        return activity.findViewById(R.id.amount).isShown() && activity.findViewById(R.id.btn_submit).isShown()
                && activity.findViewById(R.id.level_txt).isShown();
    }

    /** Types the amount, taps submit and waits for any reply; the chooser, if it opened. */
    private Dialog submit(String amount) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.amount)).setText(amount);
        activity.findViewById(R.id.btn_submit).performClick();
        awaitReply();
        // Null when no dialog has been shown in this test, as after a status other than 200.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the chooser, taps a card and checks the upi://pay URI of the app that it starts. */
    private IntentForResult pay(int card) throws InterruptedException {
        // Uses the amount 500, which the am parameter below must echo.
        submit("500").findViewById(card).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = started.intent.getData();
        assertEquals("upi://pay", uri.getScheme() + "://" + uri.getHost());
        assertEquals("shop@upi", uri.getQueryParameter("pa"));
        assertEquals("ORD42", uri.getQueryParameter("tr"));
        assertEquals("500", uri.getQueryParameter("am"));
        assertEquals("INR", uri.getQueryParameter("cu"));
        return started;
    }

    private void report(IntentForResult started, String response) throws InterruptedException {
        // Delivers the result as the started app would, matched by the recorded intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("response", response));
        awaitReply();
    }

    /** Waits until no request's thread is left, each having posted its reply, then runs the main looper. */
    private void awaitReply() throws InterruptedException {
        // Polls up to 1000 times at 5 ms, about five seconds; a thread still alive after that does
        // not fail the wait itself, only the assertions that follow.
        for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().equals("AndroidNetworking")); i++) {
            Thread.sleep(5);
        }
        // Runs the main-thread callbacks that the worker threads posted for each reply.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
