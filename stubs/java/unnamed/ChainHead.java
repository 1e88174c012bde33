// Stands in for the layout solver's chain record: the widgets of one chain along one axis and what initialize() derives from them.
package unnamed;

import java.util.ArrayList;

/**
 * A chain starting at first and following nextInChain along one axis. initialize() finds the last
 * widget, the first and last widgets that are not gone (visibility 8), counts the visible widgets
 * and the match-constraint ones among them, and collects the weights of the latter: a negative
 * weight is undefined, and a chain mixing defined and undefined weights has complex weights.
 */
final class ChainHead {
    final int axis;
    Widget first;
    Widget last;
    Widget firstVisible;
    Widget lastVisible;
    Widget head;
    float totalWeight;
    ArrayList<Widget> weightedWidgets;
    int widgetCount;
    int matchCount;
    boolean hasUndefinedWeights;
    boolean hasComplexWeights;
    boolean initialized;

    ChainHead(Widget first, int axis) {
        this.first = first;
        this.axis = axis;
    }

    void initialize() {
        head = first;
        firstVisible = lastVisible = null;
        weightedWidgets = null;
        totalWeight = 0f;
        widgetCount = matchCount = 0;
        hasUndefinedWeights = false;
        boolean hasDefinedWeights = false;
        for (Widget w = first; w != null; w = w.nextInChain[axis]) {
            last = w;
            if (w.visibility == 8) {
                continue;
            }
            if (firstVisible == null) {
                firstVisible = w;
            }
            lastVisible = w;
            widgetCount++;
            if (w.dimensionBehaviours[axis] == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                matchCount++;
                if (weightedWidgets == null) {
                    weightedWidgets = new ArrayList<>();
                }
                weightedWidgets.add(w);
                float weight = w.weights[axis];
                if (weight < 0f) {
                    hasUndefinedWeights = true;
                } else {
                    hasDefinedWeights = true;
                    totalWeight += weight;
                }
            }
        }
        hasComplexWeights = hasUndefinedWeights && hasDefinedWeights;
    }
}
