/*
 * Robolectric tests for SignalsCollector with BackgroundTasks.executor replaced by a list, so the
 * collector's background creation runs only when a test calls it. One test records touches and a
 * view before and after that run and checks both signal strings. The other checks that a failed
 * creation, or an interrupted wait, gives empty strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalsCollectorTest {
    /**
     * Tasks are queued in submission order, so index 0 holds the first collector built in a test.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Executor saved;
    private Context context;

    @Before
    public void holdBackgroundTasks() {
        // Saved here and put back in restore(), so later tests get the original executor.
        saved = BackgroundTasks.executor;
        BackgroundTasks.executor = background::add; // creation waits until the test runs it
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        BackgroundTasks.executor = saved;
    }

    @Test
    public void touchesBeforeTheClientAreReplayedInOrderViewsAreDropped() {
        SignalsCollector collector = new SignalsCollector(new AdParams(context, new SdkInfo("2.1", true)));
        assertEquals(1, background.size()); // built on the main thread: creation went to the background
        View view = new View(context);
        view.setId(42);
        // Expected as '0,10,20', the action followed by x and y; the MotionEvent move below
        // appears as '2,30,40'.
        collector.recordTouch(0, 10, 20);
        collector.recordTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        collector.recordView(view);
        // The client is made only now. The expected views=1 comes after two recordView calls, one
        // before this run and one after it.
        background.get(0).run();

        collector.recordView(view);
        collector.recordTouch(1, 5, 6);
        String pkg = context.getPackageName();
        assertEquals("v=2.1;cs=1;pkg=" + pkg + ";t=0,10,20|2,30,40|1,5,6;views=1", collector.getSignals(context));
        assertEquals("v=2.1;cs=1;pkg=" + pkg + ";t=0,10,20|2,30,40|1,5,6;views=1;click=ad@42",
                collector.getClickSignals(context, "ad", view));
    }

    @Test
    public void signalsAreEmptyWithoutAClient() {
        // No context: run() fails before a client is made but still releases the waiting callers.
        SignalsCollector failed = new SignalsCollector(new AdParams(null, new SdkInfo("2.1", false)));
        failed.recordTouch(0, 1, 2);
        try {
            // With a null context the run throws; the test swallows the NullPointerException and
            // then expects empty signals.
            background.get(0).run();
        } catch (NullPointerException expected) {
        }
        assertEquals("", failed.getSignals(context));
        assertEquals("", failed.getClickSignals(context, "ad", null, null));

        // Interrupted while waiting for a client that is still being made.
        SignalsCollector pending = new SignalsCollector(new AdParams(context, new SdkInfo("2.1", false)));
        // The interrupt flag is set before the call; the call returns an empty string and the flag
        // is found cleared afterwards.
        Thread.currentThread().interrupt();
        assertEquals("", pending.getSignals(context));
        assertFalse(Thread.currentThread().isInterrupted());
        // The second queued task creates the client for pending. Its cs field then reads 0,
        // matching the false given to SdkInfo here, against cs=1 in the first test.
        background.get(1).run();
        assertTrue(pending.getSignals(context).startsWith("v=2.1;cs=0;"));
    }
}
