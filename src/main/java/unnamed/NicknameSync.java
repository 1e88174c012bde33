package unnamed;

/**
 * Sends the join again, so the relay announces the new nickname to the channel.
 */
public final class NicknameSync {

    public static void send() {
        PlaybackController.sendCommand(0);
    }
}
