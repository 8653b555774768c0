/*
 * Builds the bottom navigation bar shared by screens that extend this base layout. A subclass sets
 * mContext, then calls setBottomNaviMenu, which makes one button per BottomNaviItem except EMPTY.
 * The chosen page is kept in preferences under CURRENT_PAGE. That value both marks the selected
 * button and is stored before the subclass's updateWebview runs.
 */
package idn.dewa.wlb2c.slotasiabet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import idn.dewa.wlb2c.slotasiabet.enumCol.BottomNaviItem;
import idn.dewa.wlb2c.slotasiabet.utils.PreferenceConnector;

public abstract class BaseActivity extends Activity {
    /**
     * Must be set through setContext before updateSharedPref or setBottomNaviMenu run, since both
     * pass it to PreferenceConnector.
     */
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public void updateSharedPref(String key, String value) {
        PreferenceConnector.writeString(mContext, key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
    }

    public void setBottomNaviMenu() {
        LinearLayout bottomNavi = findViewById(R.id.layout_bottom_navi);
        // Cleared first so that repeated calls, including the one from every button click, do not
        // stack duplicate buttons.
        bottomNavi.removeAllViews();
        String currentPage = PreferenceConnector.readString(mContext, "CURRENT_PAGE", "");
        for (final BottomNaviItem item : BottomNaviItem.values()) {
            // EMPTY carries the path "", which is also the default read for CURRENT_PAGE, so it
            // gets no button of its own.
            if (item == BottomNaviItem.EMPTY) {
                continue;
            }
            Button button = new Button(this);
            button.setText(item.name());
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.navi_button);
            // Selection compares paths: with CURRENT_PAGE "/deposit", only the DEPOSIT button is
            // selected.
            button.setSelected(item.toString().equals(currentPage));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is stored before the bar is rebuilt, so the new buttons show the
                    // new selection and updateWebview can read the new page.
                    updateSharedPref("CURRENT_PAGE", item.toString());
                    setBottomNaviMenu();
                    updateWebview();
                }
            });
            // Width 0 with weight 1 splits the bar evenly among the buttons.
            bottomNavi.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    protected abstract void updateWebview();

    protected abstract void logout();
}
