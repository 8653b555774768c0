package idn.dewa.wlb2c.slotasiabet;

import android.app.Activity;
import android.os.Bundle;

// Opened with extra "ERROR" = "CONNECTION": its layout says that the server can't be reached.
public class ErrorActivity extends Activity {
    /**
     * The layout holds the whole message, and the intent's extras are never read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
    }
}
