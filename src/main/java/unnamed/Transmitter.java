package unnamed;

/**
 * Transmit state that the overlay sets: stopped and paused by the push-to-talk button, busy while
 * the writer still drains the last transmission's tail.
 */
public final class Transmitter {
    public boolean stopped;
    public boolean paused;
    public boolean busy;
}
