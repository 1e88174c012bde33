/*
 * Runs the main screen and holds, as public statics, the account, channel, talk and server state
 * that other classes read and write. onCreate binds the views, loads the sounds, reads the saved
 * user id and pin, wires the buttons and starts two timer tasks, one every 100 ms and one every
 * second. connect logs in if needed and loads the channels on the first connection. It then opens
 * a socket to the API host on mport and starts the playback, reader, writer and record threads
 * before sending the channel. Worker threads change the state and call the static show methods,
 * which post view updates to the main looper through onMain.
 */
package com.ralnetro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.radio.Radio;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Random;
import java.util.Timer;

import unnamed.AppUtils;
import unnamed.AudioFrame;
import unnamed.AudioRecordThread;
import unnamed.ChannelDialog;
import unnamed.ChannelPicker;
import unnamed.NicknameDialog;
import unnamed.PacketReader;
import unnamed.PacketWriter;
import unnamed.PeriodicCheckTask;
import unnamed.PlaybackController;
import unnamed.PlaybackThread;
import unnamed.StatusTask;
import unnamed.TermsDialog;
import unnamed.Transmitter;
import unnamed.ZantrioApi;

/**
 * Main screen and the hub of the app: it holds the shared state that the dialogs, screens, the
 * overlay and the audio threads read and write, connects to the relay and shows what arrives.
 */
public class RalneTro extends Activity {

    // Protocol markers; the stub relay uses the same bytes.
    public static final byte[] frameInfoHead = {'#', 'O', '#'};
    public static final byte[] frameInfoTail = {'#', 'H', '#'};
    public static final byte[] controlHead = {(byte) 0xF1, (byte) 0xF2, (byte) 0xF3};
    public static final byte[] controlTail = {(byte) 0xF3, (byte) 0xF2, (byte) 0xF1};
    public static final byte[] audioMarker = {(byte) 0xFA, (byte) 0xFB, (byte) 0xFC, (byte) 0xFD,
            (byte) 0xFA, (byte) 0xFB, (byte) 0xFC, (byte) 0xFD};
    public static final byte[] endMarker = {(byte) 0xEE, (byte) 0xEF, (byte) 0xEE};
    /**
     * sampleRate can change, but both end tones are built once at class load, for 11025 and 16000
     * Hz, so either is ready without rebuilding.
     */
    public static int sampleRate = 11025;
    public static final byte[] endTone11025 = tone(11025);
    public static final byte[] endTone16000 = tone(16000);
    public static byte[] spareBuffer = new byte[4096];
    public static byte[] spareBuffer2 = new byte[4096];

    // Threads and connection
    public static PlaybackThread player;
    public static AudioRecordThread recorder;
    public static PacketReader receiver;
    public static PacketWriter writer;
    public static Transmitter transmitter;
    public static Socket socket;
    public static Context appContext;
    public static SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load in onCreate; they stay 0 until then.
     */
    public static int clickSound, endSound, scanSound, talkTimeoutSound;

    // Account
    public static String[] deviceInfo = new String[11];
    /**
     * userId and pin are read from SharedPreferences in onCreate and replaced by
     * prepareRegistration.
     */
    public static String userId = "";
    public static String pin = "";
    public static String userName = "";
    public static String username = "";
    public static String email = "";
    public static String nickname = "";
    public static String registerValue = "";
    public static String warga = "";
    public static String netControlAccounts = "";
    public static int netControlChannel;
    public static boolean registered, loggedIn;
    public static int points, grade, mport;
    public static String updateMessage = "";
    public static String statusId = "";
    public static String statusName = "";
    public static int statusIndex;
    public static String selectedLocation = " ";
    public static String locationName = "";
    public static String coordinates = "";

    // Connection and channel state
    public static boolean powerOn, autoReconnect, connected, reconnecting, sessionReady, joined;
    /**
     * channelActive and scanStopped start true; the picker listener clears scanStopped to begin a
     * scan and prepareChannelChange sets it again.
     */
    public static boolean deactivated, channelSwitching, channelActive = true, scanStopped = true,
            scanIndicator;
    /**
     * channel is the one shown and sent, currentChannel is the base changeChannel steps from, and
     * homeChannel stays 0 until the first connect loads the channel list.
     */
    public static int channel, channelId, expectedChannel, currentChannel, homeChannel,
            selectedChannel, minChannel, maxChannel, channelMode, returnChannel, returnDelayTicks,
            scanTargetChannel;
    public static boolean returnPending;
    /**
     * Indexed by channel number, so the 400 slots fit channels 0 to 399.
     */
    public static String[] channelNames = new String[400];
    public static boolean[] netControlFlags = new boolean[400];
    public static int maxUsers = 50, userCount;

    // Talking
    public static boolean talking, toggleMode, micReady, muted, locked, hasPermit, privateAllowed,
            talkLimitReached, cooldownActive, receiving, listening;
    public static int talkTicks, talkCount, talkLimit = 60, talkLimitExtra = 0, lockoutTicks,
            activityTicks;
    public static String senderTag = "";
    public static String streamMessage = " ";
    public static String statusMessage = "";
    /**
     * Last level stored by showVolume; updateTimers treats 0 as silence while receiving.
     */
    public static long stateValue;
    public static AudioFrame currentFrame;

    // What the server sent
    public static String currentPacket = "", speakerNumber = "", lastSpeakerNumber = "",
            speakerData = "", speakerName = "", speakerLog = "", privateText = "";
    public static int speakerCount;
    public static boolean broadcasting, broadcastActive;
    public static String broadcastStartTime = "", broadcasterKey = "", broadcasterLabel = "";
    public static int broadcastNumber;
    public static String notice = "", pointMessage = "", pointNotice = "", waitText = "";
    public static boolean noticeShown = true, noticeVisible, noticeHeld, pointMessagePending,
            bonusReceived;
    public static int bonusTimer, entryCounter;
    public static boolean speakApproved, waitRequested;
    public static String requestId = "", reporterNumber = "", reporterName = "";
    public static String statusText = "";

    // Screens and timers
    public static int muteState, currentScreen, tickEventCount, statusClearTicks;
    public static int periodicTaskInterval = 10;
    public static boolean dialogOpen, channelDialogOpen, radioPlaying, floatingActive, blinkOn,
            blinkEnabled;
    /**
     * Number of consecutive updateTimers calls with stateValue 0 while receiving.
     */
    private static int quietTicks;
    /**
     * Text the notice label shows; updateTimers sets it from notice or from the point message.
     */
    private static String noticeText = "";

    // Views
    public static View talkIndicator;
    public static MyTextView channelView;
    public static ChannelPicker channelPicker;
    private static TextView statusLabel, noticeLabel, speakerLabel, logLabel, frameLabel,
            locationLabel;
    private static ProgressBar volumeMeter;
    /**
     * Main-looper handler; it is null until onCreate, so onMain drops anything posted earlier.
     */
    private static Handler mainHandler;
    /**
     * Runs StatusTask and PeriodicCheckTask; cancelled in onDestroy.
     */
    private Timer timer;

    /** A short beep as 16-bit little-endian PCM at the given rate. */
    private static byte[] tone(int rate) {
        // rate / 5 samples is a fifth of a second at two bytes each: at 11025 that is 2205 samples
        // and 4410 bytes, at 16000 it is 3200 samples and 6400 bytes.
        byte[] pcm = new byte[rate / 5 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // An 880 Hz sine at amplitude 6000, well inside the 16-bit range.
            short s = (short) (6000 * Math.sin(2 * Math.PI * 880 * i / rate));
            // Low byte first, then the high byte, giving little-endian order.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Posts are silently dropped while mainHandler is null, that is, before onCreate has run.
     */
    private static void onMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The application context outlives this activity, so the static methods keep it for
        // toasts, sounds, preferences and starting Mute.
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // The dialogs and screens call the API on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        new ZantrioApi();

        channelView = findViewById(R.id.channelView);
        talkIndicator = findViewById(R.id.talkIndicator);
        channelPicker = findViewById(R.id.channelPicker);
        statusLabel = findViewById(R.id.statusLabel);
        noticeLabel = findViewById(R.id.noticeLabel);
        speakerLabel = findViewById(R.id.speakerLabel);
        logLabel = findViewById(R.id.logLabel);
        frameLabel = findViewById(R.id.frameLabel);
        locationLabel = findViewById(R.id.locationLabel);
        volumeMeter = findViewById(R.id.volumeMeter);
        // Called only after the views are bound and mainHandler is set, because onMain would drop
        // the post otherwise.
        updateLocation();

        // Up to five sounds can play at once; load is asynchronous, so a play right after startup
        // may stay silent until loading ends.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        clickSound = soundPool.load(this, R.raw.click, 1);
        endSound = soundPool.load(this, R.raw.end_tone, 1);
        scanSound = soundPool.load(this, R.raw.scan, 1);
        talkTimeoutSound = soundPool.load(this, R.raw.talk_timeout, 1);

        // The request is asynchronous and its answer is not awaited here; connect later derives
        // micReady from recorder.error instead.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        // getSubscriberId throws without phone permission and can return null; both cases fall
        // back to the Android ID below.
        try {
            deviceInfo[10] = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            deviceInfo[10] = null;
        }
        if (deviceInfo[10] == null) {
            deviceInfo[10] = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Same preference file that prepareRegistration writes, so a registered device keeps its
        // id and pin across starts.
        SharedPreferences prefs = getSharedPreferences("ralnetro", MODE_PRIVATE);
        userId = prefs.getString("userId", "");
        pin = prefs.getString("pin", "");
        registered = prefs.getBoolean("registered", false);

        channelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only records the target and raises the scan flags; prepareChannelChange lowers
                // them again.
                scanTargetChannel = newVal;
                scanStopped = false;
                scanIndicator = true;
            }
        });
        findViewById(R.id.keypadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOpen = true;
                channelDialogOpen = true;
                new ChannelDialog(RalneTro.this);
            }
        });
        findViewById(R.id.nicknameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NicknameDialog(RalneTro.this);
            }
        });
        findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RalneTro.this, Info_NC.class));
            }
        });
        findViewById(R.id.radioButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioPlaying = true;
                startActivity(new Intent(RalneTro.this, Radio.class));
            }
        });
        findViewById(R.id.floatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission only the settings page opens; once it is granted, the
                // user has to press again to start Melayang.
                if (!Settings.canDrawOverlays(RalneTro.this)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                } else {
                    floatingActive = true;
                    startService(new Intent(RalneTro.this, Melayang.class));
                }
            }
        });
        ((Switch) findViewById(R.id.toggleModeSwitch)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        toggleMode = checked;
                    }
                });

        // Both flags are set before the timers start, so the first ticks already see the power on.
        powerOn = autoReconnect = true;
        timer = new Timer();
        // StatusTask runs every 100 ms and PeriodicCheckTask every second, both starting at once
        // on the Timer's own thread, not the main thread.
        timer.schedule(new StatusTask(), 0, 100);
        timer.schedule(new PeriodicCheckTask(), 0, 1000);
        new TermsDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Stops both timer tasks; the socket and the audio threads are left as they are.
        timer.cancel();
        super.onDestroy();
    }

    public static void connect() {
        // Returns without any effect until registered is true; a failed login also returns
        // quietly.
        if (!registered) {
            return;
        }
        if (!loggedIn && !ZantrioApi.login()) {
            return;
        }
        // The first connection after a login (here or in RegisterDialog) loads the channels.
        if (homeChannel == 0) {
            ZantrioApi.loadChannels();
            // A currentChannel below minChannel, such as the initial 0, is raised to it: with min
            // 1, 0 becomes 1, and channel and homeChannel take that value. This block therefore
            // runs again only if the result is still 0.
            currentChannel = Math.max(currentChannel, minChannel);
            channel = homeChannel = currentChannel;
            // Min and max are set before the value because NumberPicker clamps setValue into its
            // current range.
            onMain(new Runnable() {
                @Override
                public void run() {
                    channelPicker.setMinValue(minChannel);
                    channelPicker.setMaxValue(maxChannel);
                    channelPicker.setValue(currentChannel);
                }
            });
            if (updateMessage.length() > 0) {
                showMessage(updateMessage);
            }
        }
        try {
            // The relay runs on the same host as the API base URL, on the port held in mport.
            socket = new Socket(new URL(ZantrioApi.baseUrl).getHost(), mport);
            player = new PlaybackThread();
            receiver = new PacketReader(socket.getInputStream(), player);
            writer = new PacketWriter(socket.getOutputStream());
            recorder = new AudioRecordThread(writer);
        } catch (IOException e) {
            return;
        }
        // Threads start only after the socket and all four objects exist; recorder.init runs
        // before recorder.start so micReady reflects whether init set recorder.error.
        player.start();
        receiver.start();
        writer.start();
        recorder.init();
        micReady = !recorder.error;
        recorder.start();
        transmitter = new Transmitter();
        PlaybackController.pingAnswered = true;
        connected = sessionReady = true;
        // The channel goes out last, once the writer thread is running.
        applyChannel();
    }

    public static void disconnect() {
        if (player != null) {
            // Each thread gets its own stop flag; closing the socket also ends any read or write
            // blocked on it.
            player.stopRequested = true;
            receiver.stopped = true;
            writer.stopped = true;
            recorder.finished = true;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was open.
        connected = joined = false;
    }

    /** Starts or ends capture; a start tells the channel who talks. */
    public static void setTalking(boolean on) {
        if (recorder != null) {
            recorder.recording = !on;
        }
        // Only a start sends command 1; stopping sends nothing here.
        if (on) {
            PlaybackController.sendCommand(1);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                // The indicator follows the talking field, not the on argument, so talking must
                // already be set for the indicator to match.
                talkIndicator.setBackgroundResource(talking ? R.drawable.src_talk : R.drawable.unsrc_talk);
            }
        });
    }

    public static void prepareRegistration() {
        // Shifting the device id's hash left 31 bits and XORing in the register value's hash mixes
        // both into one long; String.valueOf turns a null id into the text "null" instead of
        // throwing.
        long seed = ((long) String.valueOf(deviceInfo[10]).hashCode() << 31) ^ registerValue.hashCode();
        // Masking with Long.MAX_VALUE clears the sign bit, so the value encoded is never negative.
        userId = AppUtils.encodeBase30(seed & Long.MAX_VALUE);
        // Always four digits with leading zeros: a draw of 42 gives "0042".
        pin = String.format("%04d", new Random().nextInt(10000));
        registered = true;
        // apply writes in the background; the fields are already set, so this process sees the new
        // values at once.
        appContext.getSharedPreferences("ralnetro", MODE_PRIVATE).edit()
                .putString("userId", userId).putString("pin", pin).putBoolean("registered", true)
                .apply();
    }

    public static void changeChannel(int step) {
        // Steps from currentChannel, not channel, and clamps the result: with range 1 to 400 and
        // currentChannel 400, step +1 stays 400 and step -1 gives 399. currentChannel itself is
        // not changed here.
        channel = Math.max(minChannel, Math.min(maxChannel, currentChannel + step));
        applyChannel();
    }

    public static void applyChannel() {
        channelView.showChannel(channel);
        PlaybackController.changeChannel(channel);
    }

    public static void rejoin() {
        PlaybackController.sendCommand(0);
    }

    public static void prepareChannelChange() {
        // Ends a scan started by the picker listener by setting scanStopped and turning the
        // indicator off.
        scanStopped = true;
        scanIndicator = false;
        PlaybackController.refresh();
    }

    public static void onScanStopped(int step) {
        // Takes the channel the scan reached as the new base, so the step counts from there.
        currentChannel = channel;
        changeChannel(step);
    }

    public static void showVolume(long v) {
        // Only stores the level; applyStateValue moves the meter, and updateTimers reads the
        // stored value to detect silence.
        stateValue = v;
    }

    public static void applyStateValue(final long v) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Capped at 100 before the int cast, so 250 shows as 100; negative values pass
                // through unchanged.
                volumeMeter.setProgress((int) Math.min(v, 100));
            }
        });
    }

    public static void addFrameInfo(AudioFrame f) {
        // Only stored; applyFrame is what shows a frame.
        currentFrame = f;
    }

    public static void applyFrame(final AudioFrame f) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null frame clears the label; otherwise it shows the sender and the trimmed
                // message, separated by a space.
                frameLabel.setText(f == null ? "" : f.sender + " " + f.message.trim());
            }
        });
    }

    /** Runs every tick of StatusTask. */
    public static void updateTimers() {
        // noticeShown works as a one-shot latch: the notice is copied once each time something
        // clears the latch.
        if (!noticeShown && notice.length() > 0) {
            noticeShown = true;
            noticeVisible = true;
            noticeText = notice;
        }
        // Runs after the notice step, so a pending point message replaces the notice text within
        // the same call.
        if (pointMessagePending) {
            pointMessagePending = false;
            noticeVisible = true;
            noticeText = pointNotice + "\n" + pointMessage;
        }
        // Short-circuiting keeps bonusTimer from going below 0; starting from 3, the third call
        // clears bonusReceived.
        if (bonusTimer > 0 && --bonusTimer == 0) {
            bonusReceived = false;
        }
        if (transmitter != null && writer != null) {
            transmitter.busy = writer.draining;
        }
        // locked copies cooldownActive before the limit check below, so a limit reached in this
        // call locks only on the next one.
        locked = cooldownActive;
        // talkLimitReached is consumed here: it resets talkCount and starts the cooldown once.
        if (talkLimitReached) {
            talkLimitReached = false;
            talkCount = 0;
            cooldownActive = true;
        }
        muted = broadcasting;
        if (receiving) {
            // Any nonzero level resets the count; ten calls in a row at 0 end receiving.
            quietTicks = stateValue == 0 ? quietTicks + 1 : 0;
            if (quietTicks >= 10) {
                receiving = false;
                quietTicks = 0;
            }
        }
        if (receiver != null) {
            // Counts calls while receiving and drops back to 0 once receiving ends.
            receiver.activeTime = receiving ? receiver.activeTime + 1 : 0;
        }
        // Copied to a final local so the posted runnable shows this call's value.
        final boolean showNotice = noticeVisible;
        onMain(new Runnable() {
            @Override
            public void run() {
                statusLabel.setText(statusText);
                noticeLabel.setText(noticeText);
                noticeLabel.setVisibility(showNotice ? View.VISIBLE : View.INVISIBLE);
                // The overlay labels are written only when Melayang.channelLabel is set; the name
                // and status labels are read together with it.
                if (Melayang.channelLabel != null) {
                    Melayang.channelLabel.setText(String.valueOf(channel));
                    Melayang.nameLabel.setText(speakerName);
                    Melayang.statusLabel.setText(statusText);
                }
            }
        });
    }

    public static void refresh() {
        // The extra lines appear only when their flags are set; the points and grade line always
        // comes last, for example "Poin 12  Grade 3".
        final String line = speakerName + " " + speakerNumber + " " + speakerData
                + (speakApproved ? "\nPelapor: " + reporterName + " " + reporterNumber : "")
                + (waitRequested ? "\nTunggu: " + reporterName + " " + waitText : "")
                + (broadcasting ? "\nBroadcast: " + broadcasterLabel : "")
                + "\nPoin " + points + "  Grade " + grade;
        onMain(new Runnable() {
            @Override
            public void run() {
                speakerLabel.setText(line);
            }
        });
    }

    public static void notifyChange() {
        // Captured now, so the label shows the log as it was when this method was called.
        final String log = speakerLog;
        onMain(new Runnable() {
            @Override
            public void run() {
                logLabel.setText(log);
            }
        });
    }

    public static void beep() {
        // Full volume on both sides, priority 5, no loop, normal playback rate.
        soundPool.play(clickSound, 1.0f, 1.0f, 5, 0, 1.0f);
    }

    public static void onPointMessage() {
        beep();
    }

    public static void onPingAck() {
        // Same flag that connect sets before the threads begin exchanging data.
        PlaybackController.pingAnswered = true;
    }

    public static void onBroadcastStart() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        muteState = 1;
        appContext.startActivity(new Intent(appContext, Mute.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void updateLocation() {
        onMain(new Runnable() {
            @Override
            public void run() {
                locationLabel.setText(locationName);
            }
        });
    }

    public static void showMessage(final String s) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A long toast on the application context, posted to the main thread because
                // callers may be worker threads.
                Toast.makeText(appContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showScreen(int n) {
        // Stores the screen number and rebuilds the speaker text.
        currentScreen = n;
        refresh();
    }

    public static void toggleMic() {
        micReady = !micReady;
    }

    public static void toggleSpeaker() {
        AudioManager audio = (AudioManager) appContext.getSystemService(AUDIO_SERVICE);
        // Flips the current speakerphone state in AudioManager.
        audio.setSpeakerphoneOn(!audio.isSpeakerphoneOn());
    }
}
