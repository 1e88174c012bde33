/*
 * Plays a list of internet radio streams from ZantrioApi through a single MediaPlayer, one station
 * at a time. onCreate loads the station list, binds the views and starts the station at
 * currentIndex by calling updateStationInfo and then startPlayback. The previous and next buttons
 * reset the player, move the index with wrap-around and call that pair again. The player, the
 * index and several views are static, so every instance of the activity shares them and they
 * outlive it. The exit button releases the player and returns to the RalneTro screen.
 */
package com.ralnetro.radio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.RadioChannel;
import unnamed.ZantrioApi;

public class Radio extends Activity {

    private static TextView titleView;
    private static TextView subtitleView;
    public static TextView infoText;
    private static TextView statusLabel;

    private ArrayList<RadioChannel> stations;

    /**
     * Static and starting at 1, so playback opens on the second list entry. The exit button sets
     * it back to 1, but closing with moveTaskToBack keeps it.
     */
    public static int currentIndex = 1;
    private String streamUrl;
    private String subtitle = "";
    private String title = "";

    public static MediaPlayer player;

    Button prevButton;
    Button nextButton;
    Button closeButton;
    private ProgressBar progressBar;


    /**
     * Set true only in onPrepared and false only in onError; the exit button reads it to decide
     * whether stop() runs before reset.
     */
    boolean prepared = false;
    boolean active = false;
    boolean errored = false;

    private ZantrioApi stationRepository = new ZantrioApi();

    /**
     * Reads the station at currentIndex and shows its title and subtitle. startPlayback uses the
     * stored URL later, so this must run before it.
     */
    public final void updateStationInfo() {
        streamUrl = stations.get(currentIndex).url;
        subtitle = stations.get(currentIndex).subtitle;
        title = stations.get(currentIndex).title;

        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Listeners are attached again on every call. The player must be idle, either new or just
     * reset, before setDataSource. prepareAsync returns at once, so onPrepared starts playback and
     * hides the progress bar later.
     */
    public final void startPlayback(){


        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Resetting returns the player to idle, so the next station change can set a new
                // data source.
                mediaPlayer.reset();
                statusLabel.setText("Loading gagal");
                Radio.this.prepared = false;
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                statusLabel.setText("<< << << << << << << << << << << <<");
                progressBar.setVisibility(View.INVISIBLE);
                Radio.this.prepared = true;
            }
        });
        try {
            player.setDataSource(streamUrl);

            player.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            statusLabel.setText("Loading gagal");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed(){

    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);

        stations = ZantrioApi.getRadioChannels();

        prevButton = findViewById(R.id.button1);
        nextButton = findViewById(R.id.button2);
        closeButton = findViewById(R.id.button3);
        progressBar = findViewById(R.id.progressBar);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        titleView = findViewById(R.id.textH);
        subtitleView = findViewById(R.id.textS);
        statusLabel = findViewById(R.id.status);
        statusLabel.setSelected(true);
        statusLabel.setText("Loading ...");
        infoText = findViewById(R.id.infoText);

        updateStationInfo();
        startPlayback();

        // Moves the task to the background without finishing the activity, so the player keeps
        // running.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTaskToBack(true);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                statusLabel.setText("Loading ...");
                player.stop();
                player.reset();
                // Wraps from index 0 to the last station; with 5 stations, 0 becomes 4.
                currentIndex = currentIndex == 0 ? stations.size() - 1 : currentIndex - 1;
                updateStationInfo();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startPlayback();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                statusLabel.setText("Loading ...");
                player.reset();
                // Wraps from the last station to 0; with 5 stations, 4 becomes 0.
                currentIndex = currentIndex == stations.size() - 1 ? 0 : currentIndex + 1;
                updateStationInfo();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startPlayback();
            }
        });

        final Button exitBtn = findViewById(R.id.button4);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalneTro.currentScreen = 300;
                RalneTro.showScreen(300);
                RalneTro.radioPlaying = false;

                // stop() runs only once the stream was prepared. The reset and release below
                // always run, so the static player cannot be used until onCreate builds a new one.
                if(Radio.this.prepared) {
                    player.stop();
                    player.reset();
                }
                player.reset();
                player.release();

                Radio.currentIndex = 1;
                Radio.this.onDestroy();
                Intent m = new Intent(Radio.this, RalneTro.class);
                startActivity(m);
                finish();
            }
        });

    }


}
