/*
 * Shows a full-screen notice without a title bar, using the Venera font for its title. On creation
 * it publishes itself through the static instance and its labels and logo through static fields.
 * Back is ignored, and the exit button kills the app's process. The screen finishes at once when
 * RalneTro.muteState is 0.
 */
package com.ralnetro;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.BaseActivity;

public class Mute extends BaseActivity {

    private Button exitButton;
    public static boolean isActive = true;
    public static Mute instance;
    private static Handler uiHandler;
    static TextView titleLabel;
    static TextView messageLabel;
    static TextView footerLabel;
    static ImageView logoView;

    public static Mute getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "Venera.ttf");
        titleLabel = findViewById(R.id.textView11);
        titleLabel.setTypeface(customFont);
        messageLabel = findViewById(R.id.textView17);
        footerLabel = findViewById(R.id.textView14);
        exitButton = findViewById(R.id.btnex);
        logoView = findViewById(R.id.imageView2);
        // Set before the muteState check, so instance refers to this activity even when it
        // finishes at once.
        instance = this;

        exitButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        if (RalneTro.muteState == 0) {
            finish();
        }
    }
}
