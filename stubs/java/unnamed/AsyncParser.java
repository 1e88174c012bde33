// Stands in for the settings library's interface of parsers for server responses.
package unnamed;

import org.json.JSONException;

/**
 * Turns a parsed server response into a pending result.
 */
interface AsyncParser {
    PendingResult parse(Object obj) throws JSONException;
}
