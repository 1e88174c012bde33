/*
 * Callback contract for view selection and for start and stop events.
 */
package unnamed;

import android.view.View;

public interface ViewEventListener {
    void onViewSelected(View view);

    void onStart();

    void onStop();
}
