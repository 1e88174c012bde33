/*
 * Holds one Delegate reference that is fixed at construction.
 */
package unnamed;

public final class DelegateHolder {
    final Delegate delegate;

    public DelegateHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}//class DelegateHolder
