package unnamed;

/**
 * One entry of the status list from ZantrioApi.getStatusList(); only the id and name are read.
 */
public final class StatusItem {
    public final String id;
    private final String name;

    public StatusItem(String id, String name, int points, String active, Object emoticon) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
