/*
 * Checks the rows that ConstraintSolver.applyConstraints writes into a LinearSystem for one chain
 * of widgets, comparing their text in order against a fixed list. Each test builds a fresh chain
 * with chain(), then adjusts weights, visibility, parent sizing or bias, and calls solve(). It
 * does this once per axis with the same expected list. chain() must run before solve(), because it
 * sets both the root and the axis field that solve() reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Chains p.start - a - b - c (- d) - p.end along one axis, start/end margins a 2/3, b 4/5, c 6/7,
 * d 8/9. Rows are read as "x.L"/"x.R" for either axis (T/B are mapped back) and must come out the
 * same horizontally and vertically.
 */
public class ConstraintSolverTest {
    private WidgetContainer root;
    /**
     * Set by chain() and read by solve(), so solve() always works on the axis of the chain built
     * last.
     */
    private int axis;

    /**
     * Links n widgets, named from 'a' onward, into a chain between the parent's start and end
     * anchors on one axis. It registers the first widget as the chain head with the given style
     * and returns the widgets in chain order.
     */
    private Widget[] chain(int axis, int style, int n) {
        this.axis = axis;
        root = new WidgetContainer("p");
        Widget[] w = new Widget[n];
        // Anchor index of the start side on this axis: 0 for horizontal and 2 for vertical; the
        // end side is always the next index.
        int s = 2 * axis;
        for (int i = 0; i < n; i++) {
            w[i] = new Widget(String.valueOf((char) ('a' + i)));
            // Widget i gets start margin 2i+2 and end margin 2i+3, so b (i = 1) gets 4 and 5.
            w[i].anchors[s].margin = 2 * i + 2;
            w[i].anchors[s + 1].margin = 2 * i + 3;
            w[i].anchors[s].target = i == 0 ? root.anchors[s] : w[i - 1].anchors[s + 1];
            if (i > 0) {
                // Each inner link is set both ways: a widget's end targets the next widget's
                // start, and that start targets the end. nextInChain holds the forward step for
                // this axis.
                w[i - 1].anchors[s + 1].target = w[i].anchors[s];
                w[i - 1].nextInChain[axis] = w[i];
            }
        }
        w[n - 1].anchors[s + 1].target = root.anchors[s + 1];
        // Style and the head list are kept per axis. Since root is new on every call, the head
        // always lands at index 0 of the list.
        if (axis == 0) {
            w[0].horizontalChainStyle = style;
            root.horizontalChains[root.horizontalChainCount++] = new ChainHead(w[0], 0);
        } else {
            w[0].verticalChainStyle = style;
            root.verticalChains[root.verticalChainCount++] = new ChainHead(w[0], 1);
        }
        return w;
    }

    /**
     * Runs the solver on the current root and axis and returns each row's text in the system's
     * order.
     */
    private List<String> solve() {
        LinearSystem system = new LinearSystem();
        ConstraintSolver.applyConstraints(root, system, axis);
        List<String> rows = new ArrayList<>();
        for (Row row : system.rows) {
            // T and B become L and R, so vertical rows read like horizontal ones and one expected
            // list serves both axes.
            rows.add(row.toString().replace(".T", ".L").replace(".B", ".R"));
        }
        return rows;
    }

    /**
     * Makes the widget match-constraint on the axis with the given weight; the packed test passes
     * -1.
     */
    private static void match(Widget w, int axis, float weight) {
        w.dimensionBehaviours[axis] = Widget.DimensionBehaviour.MATCH_CONSTRAINT;
        w.weights[axis] = weight;
    }

    @Test
    public void spreadChainWithWeights() {
        // Each equality constant is the sum of the two facing margins, e.g. b.L - a.R = 4 + 3 = 7.
        // Each centering row's constant is half the difference of the gaps on either side: for a,
        // (2 - 7) / 2 = -2.5; for c, (11 - 7) / 2 = 2.
        List<String> expected = Arrays.asList(
                "a.L - p.L >= 2 @5", "a.L - p.L = 2 @4",
                "b.L - a.R >= 7 @6", "b.L - a.R = 7 @4",
                "c.L - b.R >= 11 @6", "c.L - b.R = 11 @4",
                "c.R - p.R <= -7 @5",
                "b.L - b.R + 3 c.R - 3 c.L = 0", // weights 3 and 1: b is three times c
                "0.5 a.L - 0.5 p.L - 0.5 b.L + 0.5 a.R = -2.5 @4",
                "0.5 b.L - 0.5 a.R - 0.5 c.L + 0.5 b.R = -2 @4",
                "0.5 c.L - 0.5 b.R - 0.5 p.R + 0.5 c.R = 2 @4",
                "0.5 a.L - 0.5 p.L - 0.5 p.R + 0.5 c.R = -2.5 @5");
        for (int axis = 0; axis < 2; axis++) {
            Widget[] w = chain(axis, 0, 3);
            match(w[1], axis, 3f);
            match(w[2], axis, 1f);
            assertEquals("axis " + axis, expected, solve());
        }
    }

    @Test
    public void spreadInsideChainWithGoneTail() {
        // The gap to d is 8 + 7 = 15, yet the end row uses c's margin of 7. In place of centering
        // rows, a and c get fixed equalities at strength 5.
        List<String> expected = Arrays.asList(
                "a.L - p.L >= 2 @5", "a.L - p.L = 2 @4",
                "b.L - a.R >= 7 @6", "b.L - a.R = 7 @4",
                "c.L - b.R >= 11 @6", "c.L - b.R = 11 @4",
                "d.L - c.R >= 15 @6", "d.L - c.R = 15 @4",
                "c.R - p.R <= -7 @5", // the last visible widget against the gone tail's target
                "0.5 b.L - 0.5 a.R - 0.5 c.L + 0.5 b.R = -2 @4", // only the inner widget is centered
                "a.L - p.L = 2 @5", "c.R - p.R = -7 @5",
                "0.5 a.L - 0.5 p.L - 0.5 p.R + 0.5 c.R = -2.5 @5");
        for (int axis = 0; axis < 2; axis++) {
            // Style 1 with four widgets; visibility 8 is set on d, the fourth widget and tail of
            // the chain.
            chain(axis, 1, 4)[3].visibility = 8;
            assertEquals("axis " + axis, expected, solve());
        }
    }

    @Test
    public void packedChainInWrapContentCenteredWithBias() {
        // Here a's start equality drops to strength 1 and the in-chain gaps are held at strength
        // 6. The bias row's constant weights the two end margins by 1 - bias and bias: 0.75 · 2 +
        // 0.25 · (-7) = -0.25.
        List<String> expected = Arrays.asList(
                "a.L - p.L >= 2 @5", "a.L - p.L = 2 @1", "a.L - p.L >= 0 @6",
                "b.L - a.R >= 7 @6", "b.L - a.R = 7 @6", "b.R - b.L >= 0 @5", "b.L - p.L >= 0 @6",
                "c.L - b.R >= 11 @6", "c.L - b.R = 11 @6", "c.R - c.L >= 0 @5", "c.L - p.L >= 0 @6",
                "c.R - p.R <= -7 @5",
                "p.R - c.R >= 7 @6",
                "b.L - b.R + c.R - c.L = 0", // undefined weights count as 1 each
                "0.75 a.L - 0.75 p.L - 0.25 p.R + 0.25 c.R = -0.25 @5"); // bias 0.25
        for (int axis = 0; axis < 2; axis++) {
            Widget[] w = chain(axis, 2, 3);
            // With the parent wrapping its content on this axis, the expected list gains 'p.R -
            // c.R >= 7' and the '>= 0' rows.
            root.dimensionBehaviours[axis] = Widget.DimensionBehaviour.WRAP_CONTENT;
            match(w[1], axis, -1f);
            match(w[2], axis, -1f);
            // Bias, like style, sits on the head widget in a per-axis field.
            if (axis == 0) {
                w[0].horizontalBias = 0.25f;
            } else {
                w[0].verticalBias = 0.25f;
            }
            assertEquals("axis " + axis, expected, solve());
        }
    }
}
