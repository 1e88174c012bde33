package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Channel picker of the main screen; the API sets its lower bound and selection from worker
 * threads, so both go to the main thread.
 */
public final class ChannelPicker extends NumberPicker {

    public ChannelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinSelectableIndex(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                setMinValue(index);
            }
        });
    }

    public void setSelectedIndex(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                setValue(index);
            }
        });
    }
}
