// Stands in for the layout solver's row: one linear constraint over solver variables.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * sum(coefficient * variable) RELATION constantValue, kept at a strength (0 = required).
 */
final class Row {
    final Map<SolverVariable, Float> variables = new LinkedHashMap<>();
    float constantValue;
    String relation = "=";
    int strength;

    Row add(SolverVariable variable, float coefficient) {
        variables.merge(variable, coefficient, Float::sum);
        return this;
    }

    /** e.g. "a - b >= 8 @5", "0.5 a - 0.5 b + 0.5 c - 0.5 d = 0" */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SolverVariable, Float> e : variables.entrySet()) {
            float c = e.getValue();
            if (sb.length() > 0) {
                sb.append(c < 0 ? " - " : " + ");
            } else if (c < 0) {
                sb.append('-');
            }
            float a = Math.abs(c);
            if (a != 1f) {
                sb.append(format(a)).append(' ');
            }
            sb.append(e.getKey());
        }
        sb.append(' ').append(relation).append(' ').append(format(constantValue));
        return strength != 0 ? sb.append(" @").append(strength).toString() : sb.toString();
    }

    private static String format(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }
}
