// Stands in for the layout solver's variable type (one unknown position of an anchor).
package unnamed;

/**
 * One unknown of the linear system, known by its name.
 */
final class SolverVariable {
    final String name;

    SolverVariable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
