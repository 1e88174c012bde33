/*
 * Opens the screens reached from the main screen: the info page, the radio player with the stub's
 * stations, and the mute screen that broadcast control packets from the relay start and stop.
 * open() clicks a main-screen button, checks which activity the started intent targets and builds
 * that activity from the intent, so each screen starts the way the app starts it.
 */
package com.ralnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ralnetro.radio.Radio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

public class ScreensTest extends StubCase {
    /**
     * The status text the radio is expected to show while a stream plays.
     */
    private static final String PLAYING = "<< << << << << << << << << << << <<";

    /** Presses the main screen's button and builds the screen it starts. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        RalneTro main = startMain();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheMessageAndBackReturnsToMain() {
        Info_NC info = open(R.id.infoButton, Info_NC.class);
        assertEquals("Selamat datang", text(info, R.id.titleView));
        assertEquals("Server uji lokal RalneTro berjalan.", text(info, R.id.descriptionView));
        assertTrue(info.findViewById(R.id.scroll).isShown());
        info.onBackPressed();
        assertEquals(RalneTro.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void radioPlaysStationsWrapsAroundAndExits() {
        // Index 1 puts the second station on screen first.
        Radio.currentIndex = 1;
        for (int i = 1; i <= 2; i++) {
            // Each stream source is registered with ShadowMediaPlayer as 60 000 ms long, with no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8000/radio" + i),
                    new MediaInfo(60000, 0));
        }
        // Radio Tiga never gets ready: the player reports an error while preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8000/radio3"),
                new MediaInfo(60000, -1));
        Radio radio = open(R.id.radioButton, Radio.class);
        assertTrue(RalneTro.radioPlaying);
        assertEquals("Radio Dua", text(radio, R.id.textH));
        assertEquals("95.5 FM", text(radio, R.id.textS));
        // Running the looper completes the posted preparation, after which the status shows
        // playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLAYING, text(radio, R.id.status));
        assertTrue(Radio.player.isPlaying());
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.progressBar).getVisibility());
        assertNotNull(Radio.infoText);

        radio.findViewById(R.id.button2).performClick();
        assertEquals("Radio Tiga", text(radio, R.id.textH));
        // The error is raised by hand while the third station prepares, and the status is expected
        // to show the failure text.
        shadowOf(Radio.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Loading gagal", text(radio, R.id.status));
        // Next from the last station wraps to the first, and previous from the first wraps back to
        // the last.
        radio.findViewById(R.id.button2).performClick();
        assertEquals("Radio Satu", text(radio, R.id.textH));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLAYING, text(radio, R.id.status));
        radio.findViewById(R.id.button1).performClick();
        assertEquals("Radio Tiga", text(radio, R.id.textH));
        radio.findViewById(R.id.button1).performClick();
        radio.findViewById(R.id.button1).performClick();
        assertEquals("Radio Satu", text(radio, R.id.textH));

        // button3 moves the task to the back without finishing the screen.
        radio.findViewById(R.id.button3).performClick();
        assertTrue(shadowOf(radio).isTaskMovedToBack());
        assertFalse(radio.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        // Kept in a local so the released player's state can still be checked after exit.
        MediaPlayer player = Radio.player;
        radio.findViewById(R.id.button4).performClick();
        // Exit is expected to release the player to END, restart the main screen, clear
        // radioPlaying and set currentScreen to 300.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(RalneTro.class.getName(),
                shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(radio.isFinishing());
        assertFalse(RalneTro.radioPlaying);
        assertEquals(300, RalneTro.currentScreen);
        assertEquals(1, Radio.currentIndex);
    }

    @Test
    public void muteOpensOnBroadcastStartAndClosesOnStop() {
        registerAndConnect("Budi");
        // Cleared so that the instance seen later belongs to the screen this broadcast starts.
        Mute.instance = null;
        // A type-2 control on channel 200 starts the broadcast and sets muteState to 1; the type 3
        // sent below ends it.
        server.sendControl(200, 2, "Siaran", "x1", "5");
        waitFor(() -> RalneTro.muteState == 1);
        // The mute screen is started from the application context, so its intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Mute.class.getName(), intent.getComponent().getClassName());
        Mute mute = Robolectric.buildActivity(Mute.class, intent).setup().get();
        assertTrue(RalneTro.broadcasting);
        assertNotEquals(Typeface.DEFAULT, Mute.titleLabel.getTypeface());
        for (View view : new View[]{Mute.messageLabel, Mute.footerLabel, Mute.logoView}) {
            assertTrue(view.isShown());
        }

        // Back does nothing here, while the exit button kills the process, which ShadowProcess
        // records instead.
        mute.onBackPressed();
        assertFalse(mute.isFinishing());
        mute.findViewById(R.id.btnex).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        server.sendControl(200, 3, "Siaran", "x1", "5");
        waitFor(mute::isFinishing);
        assertFalse(RalneTro.broadcasting);
    }

    @Test
    public void muteClosesAtOnceWhenNotMuted() {
        // With muteState 0 the screen finishes during setup, yet it still registers itself as the
        // instance.
        RalneTro.muteState = 0;
        Mute mute = Robolectric.buildActivity(Mute.class).setup().get();
        assertTrue(mute.isFinishing());
        assertEquals(mute, Mute.getInstance());
    }
}
