// Stands in for the library's dispatcher that DispatchTask drives: a pending value in its state, handed to a Delegate.
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands values to its delegate. The value waiting to go out sits in state.pending; dispatching
 * records the value as the last one sent and clears pending when that value was the one waiting.
 */
class Dispatcher {
    static final class State {
        Object pending;
        final List<Object> sent = new ArrayList<>();
    }

    final State state = new State();
    private final Delegate delegate;

    Dispatcher(Delegate delegate) {
        this.delegate = delegate;
    }

    void dispatch(Object value) {
        synchronized (state) {
            state.sent.add(value);
            if (state.pending == value) {
                state.pending = null;
            }
        }
        delegate.handle(value);
    }
}
