/*
 * Copies the account fields of RalneTro into a dialog with no title when it is constructed, so
 * points that change later appear only in a newly built dialog; the close button calls cancel().
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

/**
 * Shows the registered account (name, id, points); OK closes it. The caller shows it.
 */
public final class RegisteredDialog extends Dialog {

    public RegisteredDialog(RalneTro context) {
        super(context);
        // Dialog requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registered_dialog);
        ((TextView) findViewById(R.id.accountText)).setText("Nama: " + RalneTro.userName
                + "\nID: " + RalneTro.userId + "\nPoin: " + RalneTro.points);
        findViewById(R.id.closeRegisteredButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
