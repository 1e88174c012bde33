// Stands in for the ad SDK's signals client that SignalsCollector creates and forwards to.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the touches and views recorded on it and builds the signal strings from them:
 * "v=VERSION;cs=0|1;pkg=PACKAGE;t=ACTION,X,Y|...;views=N", and for a click that string followed
 * by ";click=STR@VIEWID" (";act=1" when an activity is given).
 */
final class SignalsClient implements SignalSource {
    private final String versionName;
    private final String packageName;
    private final boolean clientSide;
    private final List<int[]> touches = new ArrayList<>();
    private int viewCount;

    private SignalsClient(String versionName, String packageName, boolean clientSide) {
        this.versionName = versionName;
        this.packageName = packageName;
        this.clientSide = clientSide;
    }

    static SignalsClient create(String versionName, Context context, boolean clientSide) {
        return new SignalsClient(versionName, context.getPackageName(), clientSide);
    }

    @Override
    public synchronized String getSignals(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=").append(versionName).append(";cs=").append(clientSide ? 1 : 0)
                .append(";pkg=").append(packageName).append(";t=");
        for (int i = 0; i < touches.size(); i++) {
            int[] t = touches.get(i);
            sb.append(i == 0 ? "" : "|").append(t[0]).append(',').append(t[1]).append(',').append(t[2]);
        }
        return sb.append(";views=").append(viewCount).toString();
    }

    @Override
    public String getClickSignals(Context context, String str, View view) {
        return getClickSignals(context, str, view, null);
    }

    @Override
    public synchronized String getClickSignals(Context context, String str, View view, Activity activity) {
        String target = view == null ? "-" : String.valueOf(view.getId());
        return getSignals(context) + ";click=" + str + "@" + target + (activity != null ? ";act=1" : "");
    }

    @Override
    public synchronized void recordTouch(int action, int x, int y) {
        touches.add(new int[]{action, x, y});
    }

    @Override
    public void recordTouch(MotionEvent motionEvent) {
        recordTouch(motionEvent.getActionMasked(), (int) motionEvent.getX(), (int) motionEvent.getY());
    }

    @Override
    public synchronized void recordView(View view) {
        viewCount++;
    }
}
