/*
 * Wraps a SignalsClient that is built once, on a background task when constructed on the main
 * thread and inline otherwise, and forwards signal and touch calls to it. A latch released in
 * run's finally block makes getSignals and getClickSignals wait until construction finishes. They
 * return an empty string if the wait is interrupted or no client was set. Queued touch events are
 * replayed in arrival order before the next call that reaches the client.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

// Mediates between a SignalsClient that is created later and its callers; events are queued until it exists
@InternalApi
public final class SignalsCollector implements SignalSource, Runnable {
    /**
     * Vector makes each add synchronized. A 1-element array holds a MotionEvent, and a 3-element
     * array holds the three integers.
     */
    private final List<Object[]> pendingEvents = new Vector<>();
    private final AtomicReference<SignalSource> signalsRef = new AtomicReference<>();

    private CountDownLatch readyLatch = new CountDownLatch(1);

    private Context context;
    private SdkInfo config;

    public SignalsCollector(AdParams params) {
        this(params.context, params.sdkInfo);
    }

    private SignalsCollector(Context context, SdkInfo config) {
        this.context = context;
        this.config = config;

        FlagRegistry.initialize();
        if (ThreadUtil.isMainThread()) {
            BackgroundTasks.submit(this);
        } else {
            run();
        }
    }

    // Returns true once the collector is ready and can be used
    private final boolean awaitReady() {
        try {
            readyLatch.await();
            return true;
        } catch (InterruptedException e) {
            SdkLog.logError("Interrupted during GADSignals creation.", e);
            return false;
        }
    }

    private static Context applicationContextOf(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext == null ? context : applicationContext;
    }

    private final void flushPendingEvents() {
        // The empty check runs without the lock as a quick exit. The loop and the clear run under
        // the list's lock, so no add can interleave with them.
        if (pendingEvents.isEmpty()) {
            return;
        }
        synchronized (pendingEvents) {
            for (Object[] event : pendingEvents) {
                if (event.length == 1) {
                    signalsRef.get().recordTouch((MotionEvent) event[0]);
                } else if (event.length == 3) {
                    signalsRef.get().recordTouch((Integer) event[0], (Integer) event[1], (Integer) event[2]);
                }//if
            }//for
            pendingEvents.clear();
        }
    }

    @Override
    public final String getSignals(Context context) {
        // Blocks the calling thread until run has finished.
        if (awaitReady()) {
            SignalSource signalsMgr = signalsRef.get();
            if (signalsMgr != null) {
                flushPendingEvents();
                return signalsMgr.getSignals(applicationContextOf(context));
            }
        }
        return "";
    }

    @Override
    public final String getClickSignals(Context context, String str, View view) {
        return getClickSignals(context, str, view, null);
    }

    @Override
    public final String getClickSignals(Context context, String str, View view, Activity activity) {
        if (awaitReady()) {
            SignalSource signalsMgr = signalsRef.get();
            if (signalsMgr != null) {
                flushPendingEvents();
                return signalsMgr.getClickSignals(applicationContextOf(context), str, view, activity);
            }
        }
        return "";
    }

    @Override
    public final void recordTouch(int i, int i2, int i3) {
        SignalSource signalsMgr = signalsRef.get();
        if (signalsMgr != null) {
            flushPendingEvents();
            signalsMgr.recordTouch(i, i2, i3);
        } else {
            pendingEvents.add(new Object[]{i, i2, i3});
        }//if
    }

    @Override
    public final void recordTouch(MotionEvent motionEvent) {
        SignalSource signalsMgr = signalsRef.get();
        if (signalsMgr != null) {
            flushPendingEvents();
            signalsMgr.recordTouch(motionEvent);
        } else {
            pendingEvents.add(new Object[]{motionEvent});
        }//if
    }

    @Override
    public final void recordView(View view) {
        // View records are not queued, so they are dropped until the client exists.
        SignalSource signalsMgr = signalsRef.get();
        if (signalsMgr != null) {
            signalsMgr.recordView(view);
        }
    }

    @Override
    public final void run() {
        try {
            // Client-side mode is used only when the flag is off and the config asks for it.
            boolean useClientSide = !FlagRegistry.getFlagReader().get(FlagDefinitions.signalsFlag) && config.clientSide;
            SignalsClient signals = SignalsClient.create(config.versionName, applicationContextOf(context), useClientSide);
            signalsRef.set(signals);
        } finally {
            readyLatch.countDown();
            context = null;
            this.config = null;
        }
    }
}//public final class SignalsCollector
