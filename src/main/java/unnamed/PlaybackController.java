package unnamed;

import com.ralnetro.RalneTro;

import java.io.IOException;

/**
 * Control packets to the relay and the channel switch.
 */
public final class PlaybackController {
    private static int packetId;
    public static boolean pingAnswered = true;

    /**
     * Writes controlHead + id#name#number#channel#type#data#key + controlTail. Type 0 joins the
     * channel, 1 tells who talks, 17 pings.
     */
    public static synchronized void sendCommand(int type) {
        RalneTro.senderTag = RalneTro.nickname.length() > 0 ? RalneTro.nickname : RalneTro.userName;
        String body = ++packetId + "#" + RalneTro.senderTag + "#" + RalneTro.userId + "#"
                + RalneTro.channelId + "#" + type + "##";
        byte[] text = body.getBytes();
        byte[] packet = new byte[RalneTro.controlHead.length + text.length + RalneTro.controlTail.length];
        System.arraycopy(RalneTro.controlHead, 0, packet, 0, RalneTro.controlHead.length);
        System.arraycopy(text, 0, packet, RalneTro.controlHead.length, text.length);
        System.arraycopy(RalneTro.controlTail, 0, packet, RalneTro.controlHead.length + text.length,
                RalneTro.controlTail.length);
        try {
            RalneTro.socket.getOutputStream().write(packet);
            if (type == 0) {
                RalneTro.joined = true;
            }
        } catch (IOException e) {
            RalneTro.connected = false;
        }
    }

    public static void changeChannel(int ch) {
        RalneTro.channel = RalneTro.channelId = RalneTro.expectedChannel = ch;
        RalneTro.channelSwitching = true;
        RalneTro.speakerCount = 0;
        RalneTro.speakerLog = "";
        refresh();
    }

    /** Drops the audio buffered for playback and the bytes not yet parsed. */
    public static void refresh() {
        if (RalneTro.player != null) {
            RalneTro.player.resetBuffer();
        }
        if (RalneTro.receiver != null) {
            RalneTro.receiver.clearBuffer();
        }
    }

    /** Users heard on this channel. */
    public static int getCount() {
        return RalneTro.speakerCount;
    }

    /** Keep-alive: a ping left unanswered since the last one drops the connection. */
    public static final class PeriodicRunnable implements Runnable {
        @Override
        public void run() {
            if (!pingAnswered) {
                RalneTro.connected = false;
                return;
            }
            pingAnswered = false;
            sendCommand(17);
        }
    }
}
