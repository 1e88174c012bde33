/*
 * Fills an info screen's title and body from ZantrioApi.getMessages() when the screen is created,
 * and replaces the usual Back behaviour with a hand-off to RalneTro.
 */
package com.ralnetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.ZantrioApi;

public class Info_NC extends Activity {

    private TextView titleView;
    private TextView bodyView;
    private ScrollView scrollView;

    private ZantrioApi textSource = new ZantrioApi();

    /**
     * Back always goes to RalneTro and closes this screen, instead of returning to whatever opened
     * it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, RalneTro.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        titleView = findViewById(R.id.titleView);
        bodyView = findViewById(R.id.descriptionView);
        scrollView = findViewById(R.id.scroll);

        // Entry 0 becomes the title and entry 1 the body, so the returned array must hold at least
        // two entries; a shorter array throws before the text is shown.
        String[] pesan = ZantrioApi.getMessages();
        titleView.setText(pesan[0]); // Judul
        bodyView.setText(pesan[1]);  // Isi
    }
}
