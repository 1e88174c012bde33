// Stands in for the layout solver's widget anchor (one side of a widget, optionally connected to another anchor).
package unnamed;

/**
 * One side of a widget: its position variable, the anchor it is connected to and the margin kept
 * toward that target.
 */
final class Anchor {
    final Widget owner;
    final SolverVariable variable;
    Anchor target;
    int margin;

    Anchor(Widget owner, String side) {
        this.owner = owner;
        this.variable = new SolverVariable(owner.name + "." + side);
    }

    int getMargin() {
        return margin;
    }
}
