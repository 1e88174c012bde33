// Stands in for the settings library's factory of pending results.
package unnamed;

/**
 * Factory for PendingResult.
 */
final class PendingResults {
    private PendingResults() {
    }

    static PendingResult completed(Object value) {
        PendingResult result = new PendingResult();
        result.complete(value);
        return result;
    }
}
