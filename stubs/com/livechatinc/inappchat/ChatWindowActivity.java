// Stand-in for LiveChat's in-app chat window (not served here): shows the chat window's
// licence, group and visitor that it is given, with no chat server behind it.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView chat = new TextView(this);
        chat.setPadding(48, 48, 48, 48);
        // A missing extra shows as the text "null".
        chat.setText("Live chat\nLisensi: " + getIntent().getStringExtra("KEY_LICENCE_NUMBER")
                + "\nGrup: " + getIntent().getStringExtra("KEY_GROUP_ID")
                + "\nPengunjung: " + getIntent().getStringExtra("KEY_VISITOR_NAME"));
        setContentView(chat);
    }
}
