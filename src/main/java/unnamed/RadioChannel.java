package unnamed;

/**
 * One radio station from ZantrioApi.getRadioChannels(): stream url, title and subtitle.
 */
public final class RadioChannel {
    public final int id;
    public final String url;
    public final String title;
    public final String subtitle;

    public RadioChannel(int id, String url, String title, String subtitle) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.subtitle = subtitle;
    }
}
