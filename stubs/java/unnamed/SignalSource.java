// Stands in for the ad SDK's signal-source interface that SignalsCollector implements and delegates to.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Collects touches and views and turns them into signal strings for ad requests and clicks.
 */
interface SignalSource {
    String getSignals(Context context);

    String getClickSignals(Context context, String str, View view);

    String getClickSignals(Context context, String str, View view, Activity activity);

    /** A touch given as action, x and y. */
    void recordTouch(int action, int x, int y);

    void recordTouch(MotionEvent motionEvent);

    void recordView(View view);
}
