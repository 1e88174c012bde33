// Stands in for the layout solver's chain optimizer that settles some chains without general rows.
package unnamed;

/**
 * Settles a chain whose widgets are all gone: there is nothing to place, so each widget is
 * collapsed onto its start and the chain is reported handled. Other chains are left to the caller.
 */
final class ChainOptimizer {
    private ChainOptimizer() {
    }

    static boolean apply(LinearSystem system, int axis, int offset, ChainHead chain) {
        if (chain.firstVisible != null) {
            return false;
        }
        for (Widget w = chain.first; w != null; w = w.nextInChain[axis]) {
            system.addEquality(w.anchors[offset + 1].variable, w.anchors[offset].variable, 0, 6);
        }
        return true;
    }
}
