// Stands in for the layout solver's container widget that holds the chains found in it.
package unnamed;

/**
 * A widget holding chains per axis and the optimization flags of its layout pass.
 */
final class WidgetContainer extends Widget {
    ChainHead[] horizontalChains = new ChainHead[4];
    int horizontalChainCount;
    ChainHead[] verticalChains = new ChainHead[4];
    int verticalChainCount;
    int optimizationLevel;

    WidgetContainer(String name) {
        super(name);
    }

    boolean isOptimizing(int flag) {
        return (optimizationLevel & flag) == flag;
    }
}
