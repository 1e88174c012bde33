/*
 * Checks that a DispatchTask hands its Dispatcher's pending value to the delegate when run, not
 * when built, and that DelegateHolder keeps the delegate it is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DispatchTaskTest {
    @Test
    public void dispatchesThePendingValueAsItIsWhenRun() {
        List<Object> received = new ArrayList<>();
        Delegate delegate = received::add;
        assertSame(delegate, new DelegateHolder(delegate).delegate);

        Dispatcher dispatcher = new Dispatcher(delegate);
        dispatcher.state.pending = "queued";
        DispatchTask task = new DispatchTask(dispatcher);
        // Changed after the task is built; the expected list shows only this value reaches the
        // delegate, and only once.
        dispatcher.state.pending = "latest";
        task.run();
        assertEquals(Collections.singletonList("latest"), received);
    }
}
