package unnamed;

import android.app.Activity;

/**
 * Plain base activity of the Mute screen.
 */
public class BaseActivity extends Activity {
}
