/*
 * Hosts a web portal in an ObservableWebView and routes each of its navigations by host. onCreate
 * fetches a JSON config holding login and logout scripts, loads the welcome page and installs
 * clients that route every navigation. On KITKAT and later, lobby hosts hide the toolbar and
 * bottom bar, and blocked hosts are reported to the backend and bounced back to the welcome page.
 * Allowed hosts load in place, and other hosts go to a chat screen, a messenger app, an external
 * viewer or SingleBrowser. The page reports its session through JavaScript alert() texts, which
 * onJsAlert turns into flags that onProgressChanged and onBackPressed read. Every logout path
 * clears cookies and cache, finishes this activity and opens LoginActivity.
 */
package idn.dewa.wlb2c.slotasiabet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.snackbar.Snackbar;
import com.livechatinc.inappchat.ChatWindowActivity;

import idn.dewa.wlb2c.slotasiabet.enumCol.BottomNaviItem;
import idn.dewa.wlb2c.slotasiabet.google.FireBaseMessaging;
import idn.dewa.wlb2c.slotasiabet.utils.PreferenceConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseActivity, whose context, shared-preference and bottom-navigation helpers are
 * called here, and overrides its updateWebview and logout.
 */
public class BrowseActivity extends BaseActivity{
    private static final String TAG = "BrowseActivity";
    /**
     * Static reference to the most recent instance, assigned at the very start of onCreate.
     */
    static BrowseActivity ba;

    /**
     * Scroll callback hook kept through the getter and setter below; nothing in this class calls
     * onScroll.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;
    /**
     * Request code passed with the storage permission request made by verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although verifyStoragePermissions only checks the
     * write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Full-screen loading overlay. It is shown from onCreate and toggled by onProgressChanged and
     * onJsAlert as pages load and login state changes.
     */
    private RelativeLayout layoutLoading;
    private String Username;
    private String Password;
    /**
     * URL taken from the launching intent's "loginprompt" extra. onJsAlert loads it the first time
     * the page reports it is not logged in.
     */
    private String loginprompt;
    /**
     * Registered for MESSAGING_ACTION in onCreate and unregistered in onStop.
     */
    private MessageReceiver messageReceiver;
    /**
     * isLogin and isLogout are 0/1 flags that become 1 together on "loginsuccessapk". A later
     * "notloginapk" with isLogout at 1 means a session existed and has ended, so the user is sent
     * to LoginActivity.
     */
    private int isLogin =0;
    private int isLogout =0;
    private int Menuopened =0;
    private int Settingopened =0;
    private LinearLayout toolbar;
    /**
     * Set to 1 on the first "loginsuccessapk" and never reset in this class; it switches
     * onBackPressed from plain history navigation to the quit-dialog rules.
     */
    private int login_success =0;
    /**
     * Ensures loginprompt is loaded only once while not logged in. It becomes 1 after that load,
     * and only logout() puts it back to 0.
     */
    private int LoginAttempt =0;
    /**
     * Hosts that load inside the main WebView with the default cache mode; parsed from the
     * ALLOWED_DOMAIN preference in onCreate.
     */
    private String[] allowedDomains;
    /**
     * Hosts for which the toolbar and bottom navigation are hidden, and from which Back returns to
     * the welcome page once logged in.
     */
    private String[] lobbyDomains;
    Context context;
    private PackageInfo packageInfo;
    /**
     * Raw JSON text returned by GetConfL; it stays null until a fetch succeeds.
     */
    private String configL;
    /**
     * Edge flag for onProgressChanged: 1 while a load is in progress. The overlay and touch
     * blocking change only when it flips, not on every progress callback.
     */
    private int isLoading =0;
    private ObservableWebView observableWebView;
    /**
     * jsLogin and jsLogout come from the config's "login" and "logout" keys and are passed
     * straight to loadUrl once a non-portal page finishes loading.
     */
    private String jsLogin;
    private String jsLogout;
    String item = "";


    /**
     * Order matters here: the config is fetched before super.onCreate, and the layout is inflated
     * only after it, into the frame_content view that findViewById looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        ba = this;
        setContext(this);
        // Records this activity's simple class name under ACTIVITY through the base-class helper;
        // onResume writes it again.
        updateSharedPref("ACTIVITY", getClass().getSimpleName());

        getIntent().getStringExtra("IsCliked");
        // packageInfo stays null when the package lookup fails; the exception is only printed.
        packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Get Link For Login File
        configL = null;
        try {
            // get() waits for the background fetch to finish, so onCreate does not go on until a
            // body string or null comes back.
            configL = new GetConfL().execute().get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // check connection
        int counter = 0;
        while (configL == null){
            if (++counter > 5) {
                Intent intent = new Intent(this, ErrorActivity.class);
                intent.putExtra("ERROR", "CONNECTION");
                startActivity(intent);
                // Nothing has been bound yet on this path, so mServerConn is cleared to make
                // onDestroy skip unbindService.
                mServerConn = null;
                // super.onCreate must still run before finish() even though no layout is set up on
                // this path.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }

            try {
                configL = new GetConfL().execute().get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        // If either key is absent, getString throws, the exception is printed, and jsLogin or
        // jsLogout keep their current value, null on a fresh start.
        try {
            JSONObject config =  new JSONObject(configL);
            jsLogin = config.getString("login");
            jsLogout= config.getString("logout");

        } catch (JSONException e) {
            e.printStackTrace();

        }


        // A preference file literally named "true" holds RUNNING. onCreate and onStart set it to
        // "true"; onStop and the logoutattempt confirmation set it to "false".
        SharedPreferences.Editor editorN = getSharedPreferences(
                "true", Context.MODE_PRIVATE).edit();
        editorN.putString("RUNNING", "true");
        editorN.apply();

        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.browse_activity, frameLayout);
        toolbar = findViewById(R.id.toolbar_main);

        layoutLoading = findViewById(R.id.layout_loading);
        // The overlay is visible from the first frame until the page finishes loading or reports
        // its login state.
        layoutLoading.setVisibility(View.VISIBLE);

        observableWebView = findViewById(R.id.webView);


        isLogin = 0;
        isLogout = 0;


        // Without extras, Username stays null; String.valueOf then passes the text "null" to
        // subscribeUser, and the null itself is what gets written under USERNAME.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginprompt = extras.getString("loginprompt");
            Username    = extras.getString("Username");
            Password    = extras.getString("Password");

        }

        //subscribe ke firebase
        FireBaseMessaging.subscribeUser(String.valueOf(Username));

        PreferenceConnector.writeString(mContext, "USERNAME", Username);

        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MESSAGING_ACTION");
        // Broadcasts with action MESSAGING_ACTION reach MessageReceiver, whose onReceive does
        // nothing with them.
        registerReceiver(messageReceiver, intentFilter);

        Intent messagingService = new Intent(BrowseActivity.this, FireBaseMessaging.class);
        // The FireBaseMessaging service is both started and bound; mServerConn only logs connect
        // and disconnect.
        startService(messagingService);
        bindService(messagingService, mServerConn, Context.BIND_AUTO_CREATE);


        observableWebView = findViewById(R.id.webView);
        WebSettings webSettings = observableWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        observableWebView.getSettings().setDomStorageEnabled(true);
        observableWebView.getSettings().setDatabaseEnabled(true);
        observableWebView.getSettings().setJavaScriptEnabled(true);
        observableWebView.getSettings().setAppCacheEnabled(true);
        observableWebView.getSettings().setAllowFileAccess(true);
        observableWebView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) observableWebView.getSettings().setAllowFileAccessFromFileURLs(true);

        // Built-in zoom with hidden controls leaves pinch zoom available without on-screen
        // buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        observableWebView.getSettings().setDomStorageEnabled(true);
        // Multiple windows start off; shouldOverrideUrlLoading turns them on only for pages whose
        // last path segment is "deposit", so only those pages reach onCreateWindow.
        observableWebView.getSettings().setSupportMultipleWindows(false);
        observableWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A fixed mobile browser user-agent string replaces the WebView default for every request.
        observableWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/101.0.4951.61 Mobile Safari/537.36");

        // Cookies, including third-party ones on LOLLIPOP and later, are accepted so that the
        // session cookies the login flow relies on are kept.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(observableWebView, true);
        }
        CookieManager.allowFileSchemeCookies();

        // Marks the WebView itself as not clickable.
        observableWebView.setClickable(false);
        myWebChromeClient webChromeClient = new myWebChromeClient();
        observableWebView.setWebChromeClient(webChromeClient);



        // Starts in LOAD_CACHE_ELSE_NETWORK, so cached copies are used even when stale. The mode
        // switches to LOAD_DEFAULT once a navigation to an allowed host is let through.
        observableWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // A download asks for storage permission, registers onComplete and shows a Snackbar naming
        // the guessed file. Nothing is enqueued unless the user taps the Snackbar action.
        observableWebView.setDownloadListener(new DownloadListener() {


            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        long contentLength) {

                // The permission request returns at once without waiting for the user's answer, so
                // the Snackbar is shown even while the prompt is open.
                verifyStoragePermissions(BrowseActivity.this);

                // Registered once per download start; onComplete unregisters itself after the
                // first completion broadcast it receives.
                registerReceiver(onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Snackbar.make(observableWebView, getString(R.string.toast_download_1)+" "+filename, Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.toast_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                // The WebView's cookies for this URL are copied into the request
                                // so the download manager is sent the same session as the page.
                                String cookies = CookieManager.getInstance().getCookie(url);
                                request.addRequestHeader("Cookie", cookies);
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // The file is saved under the public Downloads directory with the
                                // name guessed from the URL, Content-Disposition and MIME type.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                dm.enqueue(request);
                                Snackbar.make(observableWebView,getString(R.string.toast_download)+" "+filename, Snackbar.LENGTH_SHORT).show();
                            }
                        }).show();
            }
        });

        String welcomeurl = "http://portal.backend.example/indexv2.php?id=64";

        observableWebView.loadUrl(welcomeurl);

        // The id query parameter of the welcome URL, sent as the first field of every blocked-host
        // report.
        String webid = Uri.parse(welcomeurl).getQueryParameter("id");

        // A one-element array so the anonymous WebViewClient can store the "ref" parameter it
        // captures. It stays null until such a page is seen, and a null ref is sent as the text
        // "null".
        String[] ref = new String[]{ null };

        //mengubah string dari server jadi array
        String domains = PreferenceConnector.readString(context, "BLOCKED_DOMAIN", "");

        domains = domains.replace("{\"","");
        domains = domains.replace("\"}","");
        String[] blockedDomains = domains.split(",");

        domains = PreferenceConnector.readString(context, "ALLOWED_DOMAIN", "");

        domains = domains.replace("{\"","");
        domains = domains.replace("\"}","");
        allowedDomains = domains.split(",");

        // The same strip-and-split is applied to a fixed list; it has no closing "}, so only the
        // leading {" is removed.
        domains = "{\"hallone.example,halltwo.example,h1.arena.example,h2.arena.example,h3.arena.example,h4.arena.example,h5.arena.example,h6.arena.example,h7.arena.example";
        domains = domains.replace("{\"","");
        domains = domains.replace("\"}","");
        lobbyDomains = domains.split(",");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            observableWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        } else {
            observableWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                }
            });
        }
        // Each navigation first sets toolbar visibility and per-page settings, then applies the
        // host rules. Returning false lets this WebView load the URL; returning true means the app
        // took over the navigation.
        observableWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);

                final String lastpath = uri.getLastPathSegment();

                // Lobby hosts get a full-height WebView with the toolbar and bottom navigation
                // hidden; any other host shows both again.
                if(Arrays.asList(lobbyDomains).contains(Uri.parse(url).getHost())){

                    findViewById(R.id.toolbar_main).setVisibility(View.GONE);
                    findViewById(R.id.layout_bottom_navi).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.toolbar_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_bottom_navi).setVisibility(View.VISIBLE);
                }

                // From KITKAT, Objects.equals compares a possibly null last segment without
                // throwing. The older branch skips every page-setting change when the URL has no
                // last path segment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Only a "deposit" page may open new windows, which routes its window.open
                    // calls to onCreateWindow.
                    if (Objects.equals(lastpath, "deposit")) {
                        observableWebView.getSettings().setSupportMultipleWindows(true);
                    } else {
                        observableWebView.getSettings().setSupportMultipleWindows(false);
                    }
                    // The "ref" query parameter of this particular page is remembered for later
                    // blocked-host reports.
                    if (Objects.equals(lastpath, "ajkdfnbakjbcjkabckj.php")) {
                        ref[0] = Uri.parse(url).getQueryParameter("ref");
                    }
                    // On KITKAT and later, wide viewport and overview mode are set on every
                    // navigation; the older branch sets them only on pages other than the ref
                    // page.
                    observableWebView.getSettings().setUseWideViewPort(true);
                    observableWebView.getSettings().setLoadWithOverviewMode(true);
                } else {
                    if (lastpath != null) {
                        if (lastpath.equals("deposit")) {
                            observableWebView.getSettings().setSupportMultipleWindows(true);
                        } else {
                            observableWebView.getSettings().setSupportMultipleWindows(false);
                        }
                        if (lastpath.equals("ajkdfnbakjbcjkabckj.php")) {
                            ref[0] = Uri.parse(url).getQueryParameter("ref");
                        } else {
                            observableWebView.getSettings().setUseWideViewPort(true);
                            observableWebView.getSettings().setLoadWithOverviewMode(true);
                        }
                    }
                }
                // A blocked host triggers a background report of "webid,ref" and a reload of the
                // welcome page. ReportWeb only reads the first argument, so the two "23" values
                // are not used.
                if(Arrays.asList(blockedDomains).contains(Uri.parse(url).getHost())){


                    new ReportWeb().execute(webid + "," + ref[0], "23", "23");

                    observableWebView.loadUrl(welcomeurl);

                    return false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Portal-host URLs skip this block and reach the final return false, so they
                    // load in the main WebView.
                    if (!Objects.equals(Uri.parse(url).getHost(), "portal.backend.example")){

                        if(Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())){
                            observableWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                            return false;
                        }else{
                            // The three download hosts are handed to whatever app handles
                            // ACTION_VIEW for the URL.
                            if("dl-one.example".equals(Uri.parse(url).getHost())  || "dl-two.example".equals(Uri.parse(url).getHost()) || "dl-three.example".equals(Uri.parse(url).getHost())){
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                return true;
                            }else if("secure.livechatinc.com".equals(Uri.parse(url).getHost())){

                                // The chat license is read from the live_chat preferences and is
                                // empty when none was stored; the chat screen also gets group "0"
                                // and the username as the visitor name.
                                SharedPreferences livchat_prefsid = getSharedPreferences("live_chat", Context.MODE_PRIVATE);

                                String livchatid_value = livchat_prefsid.getString("live_chat_license", "");

                                Intent intent = new Intent(BrowseActivity.this, ChatWindowActivity.class);

                                intent.putExtra("KEY_GROUP_ID", "0");
                                intent.putExtra("KEY_LICENCE_NUMBER", livchatid_value);
                                intent.putExtra("KEY_VISITOR_NAME", Username);
                                intent.putExtra("slotasiabet", "Android App");
                                startActivity(intent);
                                return true;                            }
                            else if("api.whatsapp.com".equals(Uri.parse(url).getHost())){
                                String appsName = "Whatsapp";
                                String appsPackage = "com.whatsapp";
                                callMessagerApps(appsPackage, url, appsName);
                                return true;

                            }else if("line.me".equals(Uri.parse(url).getHost())){
                                String appsName = "LINE";
                                String appsPackage = "jp.naver.line.android";
                                callMessagerApps(appsPackage, url, appsName);
                                return true;
                            }else if("t.me".equals(Uri.parse(url).getHost())){
                                String appsName = "Telegram";
                                String appsPackage = "org.telegram.messenger";
                                callMessagerApps(appsPackage, url, appsName);
                                return true;
                            }else{
                                // Any other host opens in SingleBrowser in a new task, with
                                // MULTIPLE_TASK allowing several of them side by side.
                                if(!Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())){
                                    Intent singlebrowserIntent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                    singlebrowserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    singlebrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    singlebrowserIntent.putExtra("url", url);
                                    startActivity(singlebrowserIntent);
                                    return true;

                                }
                                return false;
                            }
                        }
                    }
                } else {
                    // Before KITKAT, the chat host is handled only when it is in the allowed list,
                    // and it opens in SingleBrowser; download and messenger hosts have no special
                    // case here.
                    if (!Uri.parse(url).getHost().equals("portal.backend.example")) {
                        if (Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                            if(Uri.parse(url).getHost().equals("secure.livechatinc.com")){
                                Intent singlebrowserIntent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                singlebrowserIntent.putExtra("url", url);
                                startActivity(singlebrowserIntent);
                                return true;
                            }
                            observableWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                            return false;
                        } else {
                            if (!Arrays.asList(allowedDomains).contains(Uri.parse(url).getHost())) {
                                Intent singlebrowserIntent = new Intent(BrowseActivity.this, SingleBrowser.class);
                                singlebrowserIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                singlebrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                singlebrowserIntent.putExtra("url", url);
                                startActivity(singlebrowserIntent);
                                return true;

                            }
                            return false;
                        }
                    }

                }
                return false;
            }

            // Any certificate error cancels the load, so pages with invalid certificates are never
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });

    }


    /**
     * Before login succeeds, Back walks the WebView history and logs out when the history is
     * empty. After login, the page decides what happens.
     */
    @Override
    public void onBackPressed(){
        if (login_success==1) {
            if (Uri.parse(observableWebView.getUrl()).getLastPathSegment() == null){
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Yakin ingin keluar?");

                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logout();
                            }
                        });

                builder.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }else if (Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("masuk2.php") || Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("home.php")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Yakin ingin keluar?");

                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logout();
                            }
                        });

                builder.setNegativeButton(
                        "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }else if(Arrays.asList(lobbyDomains).contains(Uri.parse(observableWebView.getUrl()).getHost())){
                observableWebView.loadUrl("http://portal.backend.example/indexv2.php?id=64");
            }
            else {
                observableWebView.goBack();
            }
        }else{
            if(observableWebView.canGoBack()){
                observableWebView.goBack();
            }
            else{
                logout();
            }
        }
    }


    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; RUNNING is set to "false" whenever the screen
        // stops.
        unregisterReceiver(messageReceiver);
        SharedPreferences.Editor editorN = getSharedPreferences(
                "true", Context.MODE_PRIVATE).edit();
        editorN.putString("RUNNING", "false");
        editorN.apply();

        super.onStop();
    }
    @Override
    protected void onResume() {
        // updateWebview reads CURRENT_PAGE before it is overwritten with the EMPTY item. A page
        // requested while away is loaded once here and not requested again on later resumes.
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
        updateWebview();
        updateSharedPref("CURRENT_PAGE", BottomNaviItem.EMPTY.toString());
        super.setBottomNaviMenu();
        super.onResume();
    }


    /**
     * Static background task that ignores its arguments and GETs the login config URL. It returns
     * the body text, or null on an IOException, and a null starts onCreate's retry loop.
     */
    public static class GetConfL extends AsyncTask<String, String, String> {


        public Exception exception;
        public String doInBackground(String... url_api) {
            OkHttpClient client = new OkHttpClient();

            String loadedUrl = "http://portal.backend.example/auth/login_conf.php?id=64";      // API url

            Request request = new Request.Builder()
                    .url(loadedUrl)
                    .get()
                    .addHeader("content-type","text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try {
                // try-with-resources closes the response after the body has been read into a
                // string.
                try (Response response = client.newCall(request).execute()) {
                    return response.body().string();
                }
            } catch (IOException error) {
                error.printStackTrace();
            }

            return null;
        }

        public void onPostExecute(String response) {
            super.onPostExecute(response);

        }
    }

    /**
     * Asks for storage permissions only when the write permission is not yet granted; when it is
     * already granted, nothing happens.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    /**
     * True when the package manager knows the package, false when the lookup throws
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Receives MESSAGING_ACTION broadcasts from the filter registered in onCreate; the body does
     * nothing with them.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Runs on the first completed download after registration and offers a Snackbar action that
     * opens the system downloads list. It then unregisters itself, so the next download start must
     * register it again.
     */
    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Snackbar.make(observableWebView, getString(R.string.toast_download_2), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //To open the downloads
                            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            startActivity(i);
                        }
                    }).show();
            unregisterReceiver(onComplete);
        }
    };
    /**
     * Used by bindService in onCreate and by unbindService in onDestroy; both callbacks only log.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("SERVICE", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SERVICE", "onServiceDisconnected");

        }
    };

    /**
     * Posts a blocked-host report in the background. The result is always "success", whether the
     * request worked or not.
     */
    private class ReportWeb extends AsyncTask<String, String, String> {

        public Exception exception;
        public String doInBackground(String... mainjson) {

            trigger(mainjson[0]);
            return "success";

        }

        public void onPostExecute(String feed) {
            super.onPostExecute(feed);
        }

        /**
         * The caller always joins two values with a comma, so parts has at least two entries. For
         * example, "7,abc" becomes {"id":"7","ref":"abc"}; a comma inside ref would cut it at the
         * first comma.
         */
        private void trigger (String json) {
            try {

                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                JSONObject jsonObj = new JSONObject();

                String[] parts = json.split(",");

                jsonObj.put("id", parts[0]);
                jsonObj.put("ref", parts[1]);

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(String.valueOf(jsonObj), JSON);

                final Request request = new Request.Builder()
                        .url("http://portal.backend.example/report_web.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is only closed, never read. IOException is swallowed and
                // JSONException is printed, so a failed report leaves no trace in the UI.
                Response response = client.newCall(request).execute();
                response.close();

            } catch (IOException error) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles popup windows, alert-based login signals and page progress for the main WebView.
     */
    private class myWebChromeClient extends WebChromeClient {

        Button tutuphalaman;

        /**
         * Called for window.open on pages that allow multiple windows. It removes any earlier
         * child view, so only one popup exists at a time, and adds a new WebView filling the main
         * one.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            observableWebView.removeAllViews();
            WebView newWebView = new WebView(getApplicationContext());
            newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            observableWebView.addView(newWebView);
            // Show the close-page button
            tutuphalaman = findViewById(R.id.tutuphalaman);
            tutuphalaman.setVisibility(View.VISIBLE);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            // Inside the popup, the chat host closes the popup and opens the native chat screen,
            // while every other URL loads in the popup itself; returning true keeps the engine
            // from handling it again.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if("secure.livechatinc.com".equals(Uri.parse(url).getHost())){
                        observableWebView.removeView(newWebView);
                        tutuphalaman.setVisibility(View.GONE);
                        SharedPreferences livchat_prefsid = getSharedPreferences("live_chat", Context.MODE_PRIVATE);
                        String livchatid_value = livchat_prefsid.getString("live_chat_license", "");

                        Intent intent = new Intent(BrowseActivity.this, com.livechatinc.inappchat.ChatWindowActivity.class);
                        intent.putExtra("KEY_GROUP_ID", "0");
                        intent.putExtra("KEY_LICENCE_NUMBER", livchatid_value);
                        intent.putExtra("KEY_VISITOR_NAME", Username);
                        intent.putExtra("slotasiabet", "Android App");
                        startActivity(intent);
                    }else{
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            // When the page closes the popup itself, the child view is removed and the close
            // button hidden.
            newWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    if (newWebView != null) {
                        observableWebView.removeView(newWebView);
                        tutuphalaman.setVisibility(View.GONE);
                    }
                }
            });
            // Add onclick listener for tutuphalaman button
            tutuphalaman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Tutup Halaman Ini?");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    observableWebView.removeView(newWebView);
                                    tutuphalaman.setVisibility(View.GONE);
                                }
                            });
                    builder.setNegativeButton(
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Returning true tells WebView that a window was created for the request.
            return true;
        }

        /**
         * Shows an empty AlertDialog for any geolocation prompt; origin and callback are not used.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog dialog = new AlertDialog.Builder(BrowseActivity.this).create();
            dialog.show();
        }

        /**
         * The page signals state through alert() text: "loginsuccessapk", "notloginapk",
         * "logoutattempt", or a message containing "user anda terkunci". From a fresh start,
         * "notloginapk" loads loginprompt once. A later "loginsuccessapk" sets the flags to 1, and
         * a "notloginapk" after that clears the session and opens LoginActivity.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Every alert in this branch first shows the overlay. Only the success path and
                // the logged-in "notloginapk" path hide it again, so any other message leaves it
                // visible.
                layoutLoading.setVisibility(View.VISIBLE);
                if (Objects.equals(message, "loginsuccessapk")){
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;
                    login_success=1;
                    observableWebView.getSettings().setJavaScriptEnabled(true);
                }else if (Objects.equals(message, "notloginapk")){
                    layoutLoading.setVisibility(View.VISIBLE);
                    // isLogout of 1 means a login succeeded earlier, so the session is cleared and
                    // LoginActivity takes over. The activity finishes before the login screen is
                    // started.
                    if(isLogout==1){
                        CookieManager.getInstance().removeSessionCookie();
                        CookieManager.getInstance().removeAllCookie();
                        observableWebView.clearView();
                        observableWebView.clearCache(true);
                        isLogin = 0;
                        isLogout = 0;

                        Intent intent = new Intent(BrowseActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        startActivityForResult(intent, 0);
                        overridePendingTransition(0, 0);
                        observableWebView.getSettings().setJavaScriptEnabled(true);
                    }else if (isLogin ==0){
                        if(LoginAttempt == 0){
                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt=1;
                        }
                    }else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                }else if(Objects.equals(message, "logoutattempt")){

                    final AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CookieManager.getInstance().removeSessionCookie();
                                    CookieManager.getInstance().removeAllCookie();
                                    observableWebView.clearView();
                                    observableWebView.clearCache(true);
                                    isLogin = 0;
                                    isLogout = 0;

                                    final Intent intent = new Intent(BrowseActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    finish();
                                    SharedPreferences.Editor editorN = getSharedPreferences(
                                            "true", Context.MODE_PRIVATE).edit();
                                    editorN.putString("RUNNING", "false");
                                    editorN.apply();

                                    startActivityForResult(intent, 0);
                                    overridePendingTransition(0, 0);

                                    // Only this branch unsubscribes the user from messaging; the
                                    // confirmation in the pre-KITKAT branch does not.
                                    FireBaseMessaging.unsubscribeUser(Username);

                                }
                            });
                    builder.setNegativeButton(
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }else if (message.contains("user anda terkunci")){
                      Toast.makeText(BrowseActivity.this,"Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                      logout();
                    }
            }else{
                // Same protocol as above for releases before KITKAT, but with String.equals and
                // without showing the overlay on every alert.
                if (message.equals("loginsuccessapk")){
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;
                    login_success=1;
                    observableWebView.getSettings().setJavaScriptEnabled(true);
                }else if (message.equals("notloginapk")){
                    layoutLoading.setVisibility(View.VISIBLE);
                    if(isLogout==1){
                        CookieManager.getInstance().removeSessionCookie();
                        CookieManager.getInstance().removeAllCookie();
                        observableWebView.clearView();
                        observableWebView.clearCache(true);
                        isLogin = 0;
                        isLogout = 0;

                        Intent intent = new Intent(BrowseActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        startActivityForResult(intent, 0);
                        overridePendingTransition(0, 0);
                        observableWebView.getSettings().setJavaScriptEnabled(true);
                    }else if (isLogin ==0){
                        if(LoginAttempt == 0){
                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt=1;
                        }
                    }else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                }else if(message.equals("logoutattempt")){

                    final AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CookieManager.getInstance().removeSessionCookie();
                                    CookieManager.getInstance().removeAllCookie();
                                    observableWebView.clearView();
                                    observableWebView.clearCache(true);
                                    isLogin = 0;
                                    isLogout = 0;

                                    final Intent intent = new Intent(BrowseActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    finish();
                                    SharedPreferences.Editor editorN = getSharedPreferences(
                                            "true", Context.MODE_PRIVATE).edit();
                                    editorN.putString("RUNNING", "false");
                                    editorN.apply();

                                    startActivityForResult(intent, 0);
                                    overridePendingTransition(0, 0);

                                }
                            });
                    builder.setNegativeButton(
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }else if (message.contains("user anda terkunci")){
                        Toast.makeText(BrowseActivity.this,"Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                        logout();
                }
            }result.confirm();

            return true;
        }

        /**
         * Shows the overlay and blocks touches while a page loads, then injects scripts into
         * non-portal pages depending on login state.
         */
        public void onProgressChanged(WebView view, int newProgress) {

            String url = observableWebView.getUrl();
            // isLoading turns the progress stream into two transitions. The first value under 100
            // shows the overlay and installs a listener that consumes every touch, and 100 hides
            // it and installs one that passes touches through.
            if (newProgress == 100) {
                if (isLoading == 1) {
                    layoutLoading.setVisibility(View.GONE);
                    isLoading = 0;
                    observableWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            } else {
                if (isLoading == 0) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    isLoading = 1;
                    observableWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }


            if (observableWebView.getUrl() != null) {
                Uri uri = Uri.parse(url);

                // Rebuilds the options menu on every progress update; onPrepareOptionsMenu only
                // defers to the base class.
                invalidateOptionsMenu();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!Objects.equals(Uri.parse(observableWebView.getUrl()).getHost(), "portal.backend.example")){
                        Arrays.asList(allowedDomains).contains(Uri.parse(observableWebView.getUrl()).getHost());
                    }
                }else if (observableWebView.getUrl() != null && !Uri.parse(observableWebView.getUrl()).getHost().equals("portal.backend.example")) {
                    Arrays.asList(allowedDomains).contains(Uri.parse(observableWebView.getUrl()).getHost());
                }

                // On non-portal hosts at 100%, a logged-out page gets jsLogin, jsLogout and the
                // stored JAVA_SCRIPT preference in that order, while a logged-in page gets only
                // jsLogin. A logged-in page still loading gets JAVA_SCRIPT on each progress step.
                if(Uri.parse(url).getHost() != null){
                    if(!Uri.parse(url).getHost().equals("portal.backend.example")){
                        if (newProgress == 100) {
                            if(isLogin ==0){
                                observableWebView.loadUrl(jsLogin);
                                observableWebView.loadUrl(jsLogout);
                                observableWebView.loadUrl(PreferenceConnector.readString(mContext,"JAVA_SCRIPT",""));
                            }else{
                                observableWebView.loadUrl(jsLogin);
                            }
                        }else{
                            if(isLogin !=0){ observableWebView.loadUrl(PreferenceConnector.readString(mContext,"JAVA_SCRIPT",""));}
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A portal page named no_active.php hides the overlay even though no
                            // login alert will follow.
                            if(Objects.equals(uri.getLastPathSegment(), "no_active.php")){
                                layoutLoading.setVisibility(View.GONE);
                            }
                        }else if(uri.getLastPathSegment().equals("no_active.php")){
                                layoutLoading.setVisibility(View.GONE);

                            }
                    }
                }
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * mServerConn is null only on onCreate's connection-failure path, where nothing was bound, so
     * unbinding is skipped there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mServerConn != null){
            unbindService(mServerConn);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers messageReceiver again, this time with a filter that has no actions; onStop
        // unregisters it.
        registerReceiver(messageReceiver, new IntentFilter());
        SharedPreferences.Editor editorN = getSharedPreferences(
                "true", Context.MODE_PRIVATE).edit();
        editorN.putString("RUNNING", "true");
        editorN.apply();
    }

    @Override
    protected void updateWebview() {
        String pagePath = PreferenceConnector.readString(mContext, "CURRENT_PAGE", "");
        URL url = null;
        try {
            // When the WebView has no URL yet, new URL(null) throws MalformedURLException, url
            // stays null and nothing is loaded.
            url = new URL(observableWebView.getUrl());
            url = new URL(url.getProtocol(), url.getHost(), pagePath);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        }
        if(!"".equalsIgnoreCase(pagePath) && url != null) {
            observableWebView.loadUrl(url.toString());
        }

    }
    /**
     * Clears cookies and cache and resets isLogin, isLogout and LoginAttempt, then finishes and
     * opens LoginActivity without a transition. It is the only path that resets LoginAttempt.
     */
    @Override
    protected void logout() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        observableWebView.clearView();
        observableWebView.clearCache(true);
        isLogin = 0;
        isLogout = 0;
        LoginAttempt=0;

        Intent intent = new Intent(BrowseActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * The package lookup only tests that the messenger app is installed. If it is, the link opens
     * through ACTION_VIEW; if not, a short notice appears and the store page for that package is
     * opened.
     */
    private void callMessagerApps(String appsPackage, String url, String appsName){
        try{
            context.getPackageManager().getPackageInfo(appsPackage, PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (PackageManager.NameNotFoundException e){
            Toast.makeText(BrowseActivity.this, "Download the "+appsName+" app first!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appsPackage)));
        }
    }



}
