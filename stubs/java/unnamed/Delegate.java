// Stands in for the library's delegate interface that receives the values a Dispatcher dispatches.
package unnamed;

/**
 * Receives each value a Dispatcher hands on.
 */
interface Delegate {
    void handle(Object value);
}
