/*
 * Runs the login screen. On creation it blocks until the portal config task ends and copies its
 * settings into preferences. On the login button it checks both fields, builds a script that fills
 * and submits the web login form, and passes the credentials and that script to BrowseActivity. It
 * then finishes, so back does not return to it.
 */
package idn.dewa.wlb2c.slotasiabet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import idn.dewa.wlb2c.slotasiabet.utils.PreferenceConnector;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Runs before the views are looked up, and .get() holds the main thread until the config
        // request ends.
        loadLoginConfig();

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    // Stores the portal's settings that BrowseActivity reads; an unreachable portal leaves them as they are.
    private void loadLoginConfig() {
        String configL = null;
        try {
            // The task result is awaited synchronously; an interrupt or a failed task leaves
            // configL null.
            configL = new BrowseActivity.GetConfL().execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Null means no config arrived, so the values stored earlier stay as they were.
        if (configL == null) {
            return;
        }
        try {
            // Malformed text or a missing key throws JSONException at that point, so settings
            // written before it stay stored and later ones are skipped.
            JSONObject config = new JSONObject(configL);
            PreferenceConnector.writeString(this, "ALLOWED_DOMAIN", config.getString("allowed_domain"));
            PreferenceConnector.writeString(this, "BLOCKED_DOMAIN", config.getString("blocked_domain"));
            PreferenceConnector.writeString(this, "JAVA_SCRIPT", config.getString("java_script"));
            // The live chat license goes to its own preferences file "live_chat", not to the file
            // PreferenceConnector uses.
            getSharedPreferences("live_chat", Context.MODE_PRIVATE).edit()
                    .putString("live_chat_license", config.getString("live_chat_license")).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void login() {
        String user = username.getText().toString();
        String pass = password.getText().toString();
        // If either field is empty, a toast is shown and nothing is started.
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, R.string.login_kosong, Toast.LENGTH_SHORT).show();
            return;
        }
        // JSONObject.quote wraps each value in double quotes and escapes quotes and backslashes,
        // so a password such as ra"hasia becomes the JavaScript literal "ra\"hasia" instead of
        // ending the string; the script fills the page's first username and password fields and
        // submits their form.
        String loginprompt = "javascript:(function(){"
                + "var u=document.getElementsByName('username')[0];"
                + "var p=document.getElementsByName('password')[0];"
                + "u.value=" + JSONObject.quote(user) + ";"
                + "p.value=" + JSONObject.quote(pass) + ";"
                + "u.form.submit();})()";

        Intent intent = new Intent(LoginActivity.this, BrowseActivity.class);
        intent.putExtra("Username", user);
        intent.putExtra("Password", pass);
        intent.putExtra("loginprompt", loginprompt);
        startActivity(intent);
        finish();
    }
}
