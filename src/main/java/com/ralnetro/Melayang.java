/*
 * Runs a floating control panel as a started service: onCreate inflates floating_widget and adds
 * it as an overlay window that never takes focus, then wires its controls to RalneTro's static
 * state and methods. The channel, name and status labels and the push-to-talk button are published
 * as static fields that point at this overlay's views. Push-to-talk touches go through
 * startTalking and stopTalking, which check and flip RalneTro's talking, channel and transmitter
 * flags. A drag handle moves the window by changing its layout offsets. The exit icon stops the
 * service, and onDestroy reopens RalneTro, clears floatingActive and removes the overlay.
 */
package com.ralnetro;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.PlaybackController;

/**
 * Floating overlay window with push-to-talk, channel, mic, speaker and exit controls. It reads and
 * writes RalneTro static state directly.
 */
public class Melayang extends Service {

    private WindowManager windowManager;
    private View overlayView;
    public static TextView channelLabel;
    public static TextView nameLabel;
    public static TextView statusLabel;
    public static Button pttButton;
    private boolean skipIfBusy;

    private static Handler mainHandler;

    /**
     * Centres the toast horizontally and shifts it 450 px above the screen centre.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, -450);
        toast.show();
    }

    /**
     * Returns null, so the service cannot be bound and only runs while started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does its work only if a talk is in progress. It restores the idle indicator and counts the
     * talk in talkCount, which startTalking checks. It switches back to the home channel if no
     * channel is active and, when a transmitter exists and the link is connected, stops
     * transmitting and plays the end sound. talking is cleared in every case.
     */
    static void stopTalking() {
        if (RalneTro.talking) {
            RalneTro.talkIndicator.setBackgroundResource(R.drawable.unsrc_talk);
            RalneTro.talkCount++;
            if (!RalneTro.channelActive) {
                RalneTro.channelActive = true;
                RalneTro.channel = RalneTro.homeChannel;
                RalneTro.applyChannel();
            }

            if (RalneTro.transmitter != null && RalneTro.connected) {
                RalneTro.transmitter.stopped = true;
                RalneTro.setTalking(false);
                if (RalneTro.transmitter != null && RalneTro.connected) {
                    RalneTro.transmitter.stopped = true;
                    RalneTro.setTalking(false);
                    RalneTro.soundPool.play(RalneTro.endSound, 1.0f, 1.0f, 5, 0, 1.0f);
                }
            }
        }
        RalneTro.talking = false;
    }

    /**
     * Guards run in order: channel 300 requires hasPermit, mute blocks, and a receiver with
     * activeTime above 0 means someone else is speaking. Past those checks, a talk starts only if
     * none is running and the controls are not locked.
     */
    private void startTalking() {
        if (RalneTro.channel == 300 && !RalneTro.hasPermit) {
            Toast.makeText(RalneTro.appContext, "Khusus Yang punya ijin saja yang bisa bermodulasi di CH 300", Toast.LENGTH_SHORT).show();
            return;
        }
        if (RalneTro.muted) {
            showToast("MUTE");
            return;
        }
        if (RalneTro.receiver.activeTime > 0L) {
            showToast("Sedang Ada Yang Berbicara");
            return;
        }
        if (!RalneTro.talking && !RalneTro.locked) {
            RalneTro.talkTicks = 0;
            RalneTro.talking = true;
            RalneTro.talkIndicator.setBackgroundResource(R.drawable.src_talk);
            if (!RalneTro.channelActive) {
                RalneTro.channelActive = true;
                RalneTro.channel = RalneTro.homeChannel;
                RalneTro.applyChannel();
            }

            // The UI is already in talking state at this point, but audio is enabled only when
            // connected, the mic is ready and the transmitter is not busy.
            if (RalneTro.transmitter != null && RalneTro.connected && RalneTro.micReady) {
                boolean someoneTalking = RalneTro.receiver != null && RalneTro.receiver.activeTime > 0L;
                if (!RalneTro.transmitter.busy) {
                    // For example, once stopTalking has raised talkCount to 3, the next press sets
                    // talkLimitReached and returns. talking stays true with the talk indicator
                    // shown until stopTalking runs.
                    if (RalneTro.talkCount > 2) {
                        RalneTro.talkLimitReached = true;
                        return;
                    }
                    // With skipIfBusy false, the someoneTalking check is bypassed and only
                    // talkLimitReached can block.
                    if ((!skipIfBusy || !someoneTalking) && !RalneTro.talkLimitReached) {
                        RalneTro.transmitter.paused = false;
                        RalneTro.transmitter.stopped = false;
                        RalneTro.setTalking(true);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int layoutFlag;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O onward and TYPE_PHONE on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Membuat tampilan overlay menggunakan LayoutInflater
        overlayView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);

        // Parameter layout untuk overlay
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // With top-left gravity, params.x and params.y are pixel offsets from the top-left corner;
        // the panel starts 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        // Menambahkan overlay ke WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlayView, params);

        // Mendapatkan referensi ke elemen UI di overlay
        View con1 = overlayView.findViewById(R.id.con1);
        View con2 = overlayView.findViewById(R.id.con2);
        ImageView setting = overlayView.findViewById(R.id.setting);
        new Button(this).setBackgroundResource(R.drawable.button);
        new Button(this).setBackgroundResource(R.drawable.ichv);
        channelLabel = overlayView.findViewById(R.id.chann);
        nameLabel = overlayView.findViewById(R.id.nname);
        statusLabel = overlayView.findViewById(R.id.status);
        ImageView ext = overlayView.findViewById(R.id.exit);
        ImageView mike = overlayView.findViewById(R.id.mike);
        ImageView spek = overlayView.findViewById(R.id.spekr);
        Button bk = overlayView.findViewById(R.id.bkbtn);
        ImageView backbtn = overlayView.findViewById(R.id.bkbtn2);

        // stopSelf leads to onDestroy, which performs the teardown.
        ext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });

        // The mic and speaker toggles work only when idle: not talking, not muted, with an empty
        // statusMessage and not locked.
        mike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RalneTro.talking && !RalneTro.muted && ("".equals(RalneTro.statusMessage)) && !RalneTro.locked) {
                    RalneTro.toggleMic();
                }
            }
        });

        spek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RalneTro.talking && !RalneTro.muted && ("".equals(RalneTro.statusMessage)) && !RalneTro.locked) {
                    RalneTro.toggleSpeaker();
                }
            }
        });

        // Channel button: it always prepares for a change and clicks. On an active, unmuted,
        // unlocked channel it refreshes userCount and deactivates the channel if userCount reaches
        // maxUsers, except on channels 260 to 265. On an inactive channel it returns to the home
        // channel. applyChannel runs in every branch.
        bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalneTro.prepareChannelChange();
                RalneTro.soundPool.play(RalneTro.clickSound, 1.0f, 1.0f, 5, 0, 1.0f);
                if (RalneTro.channelActive) {
                    if ((!RalneTro.muted) && (!RalneTro.locked)) {
                        RalneTro.userCount = 0;
                        RalneTro.userCount = PlaybackController.getCount();
                        if ((RalneTro.userCount >= RalneTro.maxUsers) && (RalneTro.channel != 260) && (RalneTro.channel != 261) && (RalneTro.channel != 262) && (RalneTro.channel != 263) && (265 != RalneTro.channel) && (RalneTro.channel != 264)) {
                            RalneTro.channelActive = false;
                        }
                    }
                } else {
                    RalneTro.channelActive = true;
                    RalneTro.channel = RalneTro.homeChannel;
                }
                RalneTro.applyChannel();
            }
        });

        // con1 and con2 are alternate panels: the setting icon shows con2, and this back icon
        // restores con1.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                con1.setVisibility(View.VISIBLE);
                con2.setVisibility(View.GONE);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                con1.setVisibility(View.GONE);
                con2.setVisibility(View.VISIBLE);
            }
        });

        // Agar overlay bisa digeser
        overlayView.findViewById(R.id.draggable).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw finger position captured at ACTION_DOWN; raw screen
            // coordinates are used because the view moves under the finger.
            private int x, y;
            private float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = params.x;
                        y = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New offset equals the start offset plus the finger's travel. For
                        // example, a window at (0,100) with the touch moving from (50,200) to
                        // (80,260) goes to (30,160).
                        params.x = x + (int) (event.getRawX() - initialTouchX);
                        params.y = y + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(overlayView, params);
                        return true;
                }
                return false;
            }
        });

        // Inisialisasi tombol PTT (push to talk) untuk berinteraksi dengan suara
        pttButton = overlayView.findViewById(R.id.btnsaysomething);
        // Acts only while connected. In hold mode, ACTION_UP stops and every other action calls
        // startTalking, whose talking check makes repeats no-ops. In toggle mode only ACTION_UP
        // acts: it stops if talking, otherwise it starts. Returning false lets the Button's own
        // touch handling run as well.
        pttButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (RalneTro.connected) {

                    if (!RalneTro.toggleMode) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            stopTalking();
                            return false;
                        }
                    } else {
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        if (RalneTro.talking) {
                            stopTalking();
                            stopTalking();
                            return false;
                        }
                        startTalking();
                    }

                    startTalking();
                }

                return false;
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
     * REORDER_TO_FRONT brings an existing RalneTro instance forward instead of stacking a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Membuat intent untuk kembali ke activity utama (RalneTro)
        Intent intent = new Intent(this, RalneTro.class);
        // Menambahkan flags untuk memastikan activity kembali ke depan dengan cara yang benar
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        RalneTro.floatingActive = false;
        windowManager.removeView(overlayView);
        stopSelf();
    }
}
