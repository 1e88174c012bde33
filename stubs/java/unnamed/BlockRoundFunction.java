// Stands in for the cipher library's round-function interface that the bitsliced round classes implement.
package unnamed;

/**
 * One round step of a block cipher. Implementations may work on their own state instead of the
 * byte arrays.
 */
interface BlockRoundFunction {
    void process(byte[] input, byte[] output);
}
