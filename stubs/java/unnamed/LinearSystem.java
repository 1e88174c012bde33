// Stands in for the layout solver's linear system: it turns each constraint call into a Row and keeps the rows.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects constraint rows in the order they are added. Positions grow from start to end, so
 * "a >= b + margin" keeps a at least margin after b.
 */
final class LinearSystem {
    final List<Row> rows = new ArrayList<>();

    Row createRow() {
        return new Row();
    }

    void addConstraint(Row row) {
        rows.add(row);
    }

    /** a - b >= margin */
    void addGreaterThan(SolverVariable a, SolverVariable b, int margin, int strength) {
        addConstraint(difference(a, b, margin, ">=", strength));
    }

    /** a - b <= margin */
    void addLowerThan(SolverVariable a, SolverVariable b, int margin, int strength) {
        addConstraint(difference(a, b, margin, "<=", strength));
    }

    /** a - b = margin */
    void addEquality(SolverVariable a, SolverVariable b, int margin, int strength) {
        addConstraint(difference(a, b, margin, "=", strength));
    }

    /**
     * Places the span begin..end between beginTarget and endTarget so that the free space before
     * it (begin - beginTarget - beginMargin) and after it (endTarget - end - endMargin) stand in the
     * ratio bias : (1 - bias):
     * (1 - bias)(begin - beginTarget) - bias(endTarget - end) = (1 - bias) beginMargin - bias endMargin.
     */
    void addCentering(SolverVariable begin, SolverVariable beginTarget, int beginMargin, float bias,
                      SolverVariable endTarget, SolverVariable end, int endMargin, int strength) {
        Row row = createRow()
                .add(begin, 1f - bias).add(beginTarget, bias - 1f)
                .add(endTarget, -bias).add(end, bias);
        row.constantValue = (1f - bias) * beginMargin - bias * endMargin;
        row.strength = strength;
        addConstraint(row);
    }

    private Row difference(SolverVariable a, SolverVariable b, int margin, String relation, int strength) {
        Row row = createRow().add(a, 1f).add(b, -1f);
        row.constantValue = margin;
        row.relation = relation;
        row.strength = strength;
        return row;
    }
}
