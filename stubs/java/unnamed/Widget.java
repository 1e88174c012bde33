// Stands in for the layout solver's widget: four anchors, per-axis size behaviour, weight and chain links.
package unnamed;

/**
 * A laid-out element. Index 0 of the per-axis arrays is horizontal, 1 vertical; anchors are
 * left, right, top, bottom. A chain head also carries the chain's style (0 spread, 1 spread inside,
 * 2 packed) and bias per axis.
 */
class Widget {
    enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_PARENT, MATCH_CONSTRAINT }

    final String name;
    final Anchor[] anchors;
    final DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    /** Layout weight per axis; negative means none was set. */
    final float[] weights = {-1f, -1f};
    /** The next widget in this widget's chain per axis, null at the end. */
    final Widget[] nextInChain = new Widget[2];
    /** 0 visible, 4 invisible, 8 gone. */
    int visibility;
    int horizontalChainStyle;
    int verticalChainStyle;
    float horizontalBias = 0.5f;
    float verticalBias = 0.5f;

    Widget(String name) {
        this.name = name;
        anchors = new Anchor[]{new Anchor(this, "L"), new Anchor(this, "R"), new Anchor(this, "T"), new Anchor(this, "B")};
    }
}
