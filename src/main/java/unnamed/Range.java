/*
 * Holds a mutable start and end, both zero at first.
 */
package unnamed;

final class Range {

    int start = 0;
    int end = 0;

    Range() {
    }
}
