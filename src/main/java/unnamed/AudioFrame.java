package unnamed;

/**
 * Header of a received audio frame: the stream message, the sender's tag and the channel.
 */
public final class AudioFrame {
    public final String message;
    public final String sender;
    public final String channel;

    public AudioFrame(String message, String sender, String channel) {
        this.message = message;
        this.sender = sender;
        this.channel = channel;
    }
}
