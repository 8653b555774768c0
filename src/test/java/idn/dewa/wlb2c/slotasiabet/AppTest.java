/*
 * Robolectric tests that drive the app from LoginActivity into BrowseActivity against a local
 * portal server, started before each test and stopped after it. Helpers fill and click the login
 * form and build the browse screen from the intent that login starts. Other helpers call the
 * WebView's chrome and view clients directly to simulate page alerts, link loads, downloads and
 * pop-up windows. Each test then checks started activities, toasts, dialogs, bar and overlay
 * visibility, stored preferences, cookies and push topics.
 */
package idn.dewa.wlb2c.slotasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.slotasiabet.google.FireBaseMessaging;
import idn.dewa.wlb2c.slotasiabet.storage.SLABDB;
import idn.dewa.wlb2c.slotasiabet.utils.PreferenceConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;

/** The app's jobs from its start: LoginActivity, then the browse screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The first page the browse screen is expected to load, and the page it returns to after a
     * blocked host.
     */
    private static final String WELCOME = "http://portal.backend.example/indexv2.php?id=64";
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        // Runs for every test; the unreachable-portal test stops it early so the config request
        // fails.
        portal = PortalServer.startAsProxy();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Returns the next activity the login screen started, or null when it started none, as happens
     * with an empty field.
     */
    private static Intent login(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.login).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private static ActivityController<BrowseActivity> browseController() {
        // Goes through the real login click, so BrowseActivity gets exactly the extras that login
        // passes it.
        Intent browse = login(Robolectric.setupActivity(LoginActivity.class), "Budi", "rahasia");
        // setup runs create, start and resume before returning the controller.
        return Robolectric.buildActivity(BrowseActivity.class, browse).setup();
    }

    private static BrowseActivity startBrowse() {
        return browseController().get();
    }

    private static ShadowWebView web(BrowseActivity browse) {
        return shadowOf((WebView) browse.findViewById(R.id.webView));
    }

    private static void alert(BrowseActivity browse, String message) {
        WebView view = browse.findViewById(R.id.webView);
        // Calls onJsAlert as a page alert would; the JsResult's confirm callback does nothing.
        web(browse).getWebChromeClient().onJsAlert(view, view.getUrl(), message, new JsResult(result -> { }));
    }

    /**
     * True means the browse client handled the URL itself; false means the WebView loads it.
     */
    private static boolean route(BrowseActivity browse, String url) {
        return web(browse).getWebViewClient().shouldOverrideUrlLoading(browse.findViewById(R.id.webView), url);
    }

    /**
     * Checks the newest dialog's message, presses its positive button and runs queued main-looper
     * work so that the button's effects can be seen.
     */
    private static void answerLatestDialog(String expectedMessage) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A logout must start LoginActivity, finish the browse screen and remove the site's cookie.
     */
    private static void assertLoggedOut(BrowseActivity browse) {
        assertEquals(LoginActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
        assertTrue(browse.isFinishing());
        assertNull(CookieManager.getInstance().getCookie("http://site.example"));
    }

    @Test
    public void loginStoresPortalSettingsRefusesEmptyFieldsAndOpensBrowse() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The allowed-domain setting is stored as the portal sends it, so only its start is
        // checked.
        assertTrue(PreferenceConnector.readString(login, "ALLOWED_DOMAIN", "").startsWith("{\"site.example,"));
        assertEquals("1234567", login.getSharedPreferences("live_chat", 0).getString("live_chat_license", ""));

        // An empty password starts nothing and shows the empty-login toast.
        assertNull(login(login, "Budi", ""));
        assertEquals(login.getString(R.string.login_kosong), ShadowToast.getTextOfLatestToast());

        // The quote inside the password checks that the login script embeds it escaped, while the
        // raw extra keeps it unchanged.
        Intent browse = login(login, "Budi", "ra\"hasia");
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("Budi", browse.getStringExtra("Username"));
        assertEquals("ra\"hasia", browse.getStringExtra("Password"));
        assertTrue(browse.getStringExtra("loginprompt").contains("p.value=" + JSONObject.quote("ra\"hasia")));
        assertTrue(login.isFinishing());
    }

    @Test
    public void startLoadsWelcomePageWithLoadingOverlay() {
        BrowseActivity browse = startBrowse();
        assertEquals(WELCOME, web(browse).getLastLoadedUrl());
        // The loading overlay stays visible until a login-success alert or full page progress
        // hides it.
        assertEquals(View.VISIBLE, browse.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void unreachablePortalKeepsSettingsAndOpensErrorScreen() {
        // Stopping the server first makes the config request fail, so the value written on the
        // next line must survive the login screen's start.
        portal.stop();
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "ALLOWED_DOMAIN", "{\"lama.example\"}");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("{\"lama.example\"}", PreferenceConnector.readString(login, "ALLOWED_DOMAIN", ""));

        // Only create runs; without a portal the screen is expected to start ErrorActivity with
        // ERROR "CONNECTION" and finish.
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("Username", "Budi")).create();
        Intent error = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("CONNECTION", error.getStringExtra("ERROR"));
        assertTrue(controller.get().isFinishing());
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // The text comes from the layout, since ErrorActivity only sets its content view.
        assertEquals(screen.getString(R.string.error_koneksi), ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void pageAlertsFollowTheLoginState() {
        BrowseActivity browse = startBrowse();
        // The first "notloginapk" before any login success loads the login prompt script passed
        // from the login screen.
        alert(browse, "notloginapk");
        String loginprompt = browse.getIntent().getStringExtra("loginprompt");
        assertEquals(loginprompt, web(browse).getLastLoadedUrl());
        ((WebView) browse.findViewById(R.id.webView)).loadUrl("http://site.example/");
        // A second one does not load it again, so the URL loaded by hand stays the last one.
        alert(browse, "notloginapk");
        assertEquals("the login prompt loads once", "http://site.example/", web(browse).getLastLoadedUrl());

        // After "loginsuccessapk" the overlay hides, and a later "notloginapk" counts as a lost
        // session and logs out.
        alert(browse, "loginsuccessapk");
        assertEquals(View.GONE, browse.findViewById(R.id.layout_loading).getVisibility());
        // Set so that assertLoggedOut can see the logout remove it.
        CookieManager.getInstance().setCookie("http://site.example", "session=1");
        alert(browse, "notloginapk");
        assertLoggedOut(browse);
    }

    @Test
    public void lockedUserIsToldToWaitAndLoggedOut() {
        BrowseActivity browse = startBrowse();
        CookieManager.getInstance().setCookie("http://site.example", "session=1");
        // A locked-user alert shows a one-minute retry toast and then logs out.
        alert(browse, "Maaf, user anda terkunci");
        assertEquals("Coba Lagi dalam 1 Menit", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(browse);
    }

    @Test
    public void siteLinksStayInsideLobbiesHideBarsBlockedHostsAreReported() throws Exception {
        BrowseActivity browse = startBrowse();
        // A lobby host stays in the WebView with both the toolbar and the bottom bar hidden; a
        // site page brings the bottom bar back.
        assertFalse(route(browse, "http://h1.arena.example/game"));
        assertEquals(View.GONE, browse.findViewById(R.id.toolbar_main).getVisibility());
        assertEquals(View.GONE, browse.findViewById(R.id.layout_bottom_navi).getVisibility());
        // The ref value in this URL is remembered and later sent in the blocked-host report.
        assertFalse(route(browse, "http://www.site.example/ajkdfnbakjbcjkabckj.php?ref=agen7"));
        assertEquals(View.VISIBLE, browse.findViewById(R.id.layout_bottom_navi).getVisibility());

        ((WebView) browse.findViewById(R.id.webView)).loadUrl("http://www.site.example/");
        // A blocked host is not loaded: the screen reloads WELCOME and sends a report to the
        // portal off the main thread.
        assertFalse(route(browse, "http://blocked.example/"));
        assertEquals(WELCOME, web(browse).getLastLoadedUrl());
        // Polls up to 100 times at 50 ms, about 5 seconds, for the report to arrive.
        for (int i = 0; i < 100 && portal.reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The report joins the id from WELCOME's query with the ref seen earlier, and nothing is
        // started.
        assertEquals(new JSONObject().put("id", "64").put("ref", "agen7").toString(), portal.reports.get(0));
        assertNull(shadowOf(browse).getNextStartedActivity());
    }

    @Test
    public void otherLinksOpenOutsideTheWebView() {
        BrowseActivity browse = startBrowse();
        // A link to an apk file is handed to the system as an ACTION_VIEW intent.
        assertTrue(route(browse, "http://dl-one.example/app.apk"));
        Intent download = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl-one.example/app.apk", download.getDataString());

        // A live chat link opens the chat window with the license stored at login and the login
        // name as the visitor name.
        assertTrue(route(browse, "https://secure.livechatinc.com/chat"));
        Intent chat = shadowOf(browse).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1234567", chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals("Budi", chat.getStringExtra("KEY_VISITOR_NAME"));

        // For a messaging-app link whose app is missing, a toast is shown and its store page
        // opens; once the app is installed, the link itself opens.
        assertTrue(route(browse, "https://api.whatsapp.com/send?phone=1"));
        assertEquals("Download the Whatsapp app first!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", shadowOf(browse).getNextStartedActivity().getDataString());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(browse.getPackageManager()).installPackage(telegram);
        assertTrue(route(browse, "https://t.me/portal"));
        assertEquals("https://t.me/portal", shadowOf(browse).getNextStartedActivity().getDataString());

        // Any other outside host opens in SingleBrowser, which loads it.
        assertTrue(route(browse, "http://news.example/a"));
        Intent single = shadowOf(browse).getNextStartedActivity();
        assertEquals(SingleBrowser.class.getName(), single.getComponent().getClassName());
        SingleBrowser page = Robolectric.buildActivity(SingleBrowser.class, single).setup().get();
        assertEquals("http://news.example/a", shadowOf((WebView) page.findViewById(R.id.singleWebView)).getLastLoadedUrl());
    }

    @Test
    public void downloadIsConfirmedQueuedAndOffersTheDownloadsView() {
        BrowseActivity browse = startBrowse();
        // Starting a download shows a snackbar naming the file from the content disposition, and
        // its action queues one DownloadManager request for the URL.
        web(browse).getDownloadListener().onDownloadStart("http://site.example/files/panduan.pdf", "agent",
                "attachment; filename=panduan.pdf", "application/pdf", 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browse.getString(R.string.toast_download_1) + " panduan.pdf", snackbarText(browse));
        browse.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        DownloadManager downloads = (DownloadManager) browse.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://site.example/files/panduan.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The download-complete broadcast shows a second snackbar, whose action opens the system
        // downloads view.
        browse.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browse.getString(R.string.toast_download_2), snackbarText(browse));
        browse.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(browse).getNextStartedActivity().getAction());
    }

    /**
     * Finds the snackbar text anywhere in the window and throws if no snackbar is shown.
     */
    private static String snackbarText(BrowseActivity browse) {
        View shown = browse.getWindow().getDecorView();
        return ((TextView) shown.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void popUpWindowOpensOverThePageAndClosesAfterAsking() {
        BrowseActivity browse = startBrowse();
        WebView page = browse.findViewById(R.id.webView);
        // The transport is how onCreateWindow hands the new WebView back to the page that asked
        // for it.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // Returning true accepts the pop-up: the new WebView becomes the page's first child and
        // the close button appears.
        assertTrue(web(browse).getWebChromeClient().onCreateWindow(page, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        View close = browse.findViewById(R.id.tutuphalaman);
        assertEquals(View.VISIBLE, close.getVisibility());
        WebView popUp = (WebView) page.getChildAt(0);
        assertEquals(popUp, transport.getWebView());

        // Closing asks for confirmation; after yes, the pop-up is removed and the close button is
        // hidden again.
        close.performClick();
        answerLatestDialog("Tutup Halaman Ini?");
        assertEquals(0, page.getChildCount());
        assertEquals(View.GONE, close.getVisibility());

        web(browse).getWebChromeClient().onCreateWindow(page, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, page.new WebViewTransport()));
        popUp = (WebView) page.getChildAt(0);
        // Inside a pop-up, a mailto link loads in the pop-up itself, while a live chat link starts
        // the chat window and removes the pop-up.
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "mailto:cs@site.example"));
        assertEquals("mailto:cs@site.example", shadowOf(popUp).getLastLoadedUrl());
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "https://secure.livechatinc.com/x"));
        assertEquals(ChatWindowActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void progressShowsOverlayThenRunsThePortalScriptsOnSitePages() {
        BrowseActivity browse = startBrowse();
        WebView page = browse.findViewById(R.id.webView);
        // Puts the current URL on the site, so the portal script applies to it.
        web(browse).pushEntryToHistory("http://site.example/home.php");
        web(browse).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, browse.findViewById(R.id.layout_loading).getVisibility());
        // At 100 the overlay hides and the stored JAVA_SCRIPT setting is loaded as a javascript:
        // URL.
        web(browse).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, browse.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(PreferenceConnector.readString(browse, "JAVA_SCRIPT", "-"), web(browse).getLastLoadedUrl());
        assertTrue(web(browse).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void backAsksOnTopPagesLeavesLobbiesAndOtherwiseGoesBack() {
        BrowseActivity browse = startBrowse();
        // After login success, back depends on the current page: a lobby reloads WELCOME, another
        // site page goes back once, and home.php asks to exit and then logs out.
        alert(browse, "loginsuccessapk");
        web(browse).pushEntryToHistory("http://h1.arena.example/game");
        browse.onBackPressed();
        assertEquals(WELCOME, web(browse).getLastLoadedUrl());
        web(browse).pushEntryToHistory("http://site.example/promo");
        browse.onBackPressed();
        assertEquals(1, web(browse).getGoBackInvocations());
        web(browse).pushEntryToHistory("http://site.example/home.php");
        browse.onBackPressed();
        answerLatestDialog("Yakin ingin keluar?");
        assertLoggedOut(browse);

        // A fresh screen with no history logs out on back without asking.
        BrowseActivity fresh = startBrowse();
        web(fresh).setCanGoBack(false);
        fresh.onBackPressed();
        assertLoggedOut(fresh);
    }

    @Test
    public void bottomNavigationOpensItsPageOnTheCurrentSite() {
        ActivityController<BrowseActivity> controller = browseController();
        BrowseActivity browse = controller.get();
        web(browse).pushEntryToHistory("http://site.example/home.php");
        LinearLayout bar = browse.findViewById(R.id.layout_bottom_navi);
        // Index 1 because EMPTY gets no button, so HOME is child 0 and DEPOSIT is child 1.
        Button deposit = (Button) bar.getChildAt(1);
        assertEquals("DEPOSIT", deposit.getText().toString());
        deposit.performClick();
        // The page path is joined to the host of the current site page.
        assertEquals("http://site.example/deposit", web(browse).getLastLoadedUrl());
        assertTrue(bar.getChildAt(1).isSelected());

        // Pausing and resuming is expected to clear CURRENT_PAGE, so no button stays selected.
        controller.pause().resume().pause().resume();
        assertEquals("", PreferenceConnector.readString(browse, "CURRENT_PAGE", "-"));
        assertFalse(bar.getChildAt(1).isSelected());
    }

    @Test
    public void pushMessagesAreStoredUntilAConfirmedLogoutAttempt() throws Exception {
        BrowseActivity browse = startBrowse();
        // Login subscribed the lower-cased user name as a push topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("budi"));
        FireBaseMessaging service = Robolectric.buildService(FireBaseMessaging.class).create().get();
        service.onMessageReceived(message("m1", "Bonus", "Deposit hari ini"));
        service.onMessageReceived(message("m2", "Promo", "Baru"));

        SLABDB store = new SLABDB(service);
        // Both messages are stored under the lower-cased user with ids 1 and 2, and both are
        // unread.
        assertEquals(2, store.CountNotif(service, "budi"));
        assertEquals(2, store.getlastidnotif(service, "budi"));
        // Rows come newest first, so element 1 is the first message; in each row, index 1 is the
        // title and index 2 the body.
        String[] first = store.readNotif(service, "budi", 2).get(1);
        assertEquals("Bonus", first[1]);
        assertEquals("Deposit hari ini", first[2]);
        assertEquals("MESSAGING_ACTION", shadowOf(browse.getApplication()).getBroadcastIntents().get(0).getAction());

        // "logoutattempt" asks first; after yes it logs out, writes RUNNING "false" to the
        // preferences file "true" and drops the push topic.
        alert(browse, "logoutattempt");
        answerLatestDialog("Yakin ingin keluar?");
        assertLoggedOut(browse);
        assertEquals("false", browse.getSharedPreferences("true", 0).getString("RUNNING", ""));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("budi"));
    }

    /**
     * google.message_id becomes the message id, and the other keys become its data map.
     */
    private static RemoteMessage message(String id, String title, String body) {
        Bundle data = new Bundle();
        data.putString("google.message_id", id);
        data.putString("title", title);
        data.putString("body", body);
        data.putString("isLink", "0");
        data.putString("LinkURI", "");
        return new RemoteMessage(data);
    }
}
