package idn.dewa.wlb2c.slotasiabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import idn.dewa.wlb2c.slotasiabet.utils.PreferenceConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import portal.PortalServer;

/** The app's jobs from its start: LoginActivity, then the browse screen that it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String WELCOME = "http://portal.backend.example/indexv2.php?id=64";
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.startAsProxy();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private static Intent login(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.login).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private BrowseActivity startBrowse() {
        Intent browse = login(Robolectric.setupActivity(LoginActivity.class), "Budi", "rahasia");
        return Robolectric.buildActivity(BrowseActivity.class, browse).setup().get();
    }

    private static ShadowWebView web(BrowseActivity browse) {
        return shadowOf((WebView) browse.findViewById(R.id.webView));
    }

    @Test
    public void loginStoresPortalSettingsRefusesEmptyFieldsAndOpensBrowse() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(PreferenceConnector.readString(login, "ALLOWED_DOMAIN", "").startsWith("{\"site.example,"));
        assertEquals("1234567", login.getSharedPreferences("live_chat", 0).getString("live_chat_license", ""));

        assertNull(login(login, "Budi", ""));
        assertEquals(login.getString(R.string.login_kosong), ShadowToast.getTextOfLatestToast());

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
        assertEquals(View.VISIBLE, browse.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void unreachablePortalOpensErrorScreenAndFinishes() {
        portal.stop();
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("Username", "Budi")).create();
        Intent error = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("CONNECTION", error.getStringExtra("ERROR"));
        assertTrue(controller.get().isFinishing());
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals(screen.getString(R.string.error_koneksi), ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
    }
}
