/*
 * Lets the user set or clear the nickname stored in RalneTro.nickname, starting from the current
 * value shown in the text field. Save stores the typed text, calls NicknameSync.send and charges 5
 * points, while delete empties the nickname and calls NicknameSync.send. Each change needs
 * loggedIn and connected, and either button closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

public final class NicknameDialog extends Dialog {

	public NicknameDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nickname_dialog);
		final RalneTro activity = (RalneTro) context;
		final EditText et = findViewById(R.id.nicknameInput);
		et.setText(RalneTro.nickname);
		findViewById(R.id.saveNicknameButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passes unless both the field and the stored nickname are empty, so saving an
					// empty field over an existing nickname clears it and still costs 5 points.
					if (!"".equals(et.getText().toString()) || !"".equals(RalneTro.nickname)) {
						if (RalneTro.loggedIn && RalneTro.connected) {
							// Saving needs at least 5 points: the nickname, its sync and the
							// 5-point deduction go together.
							if (RalneTro.points >= 5) {
								RalneTro.nickname = et.getText().toString();
								NicknameSync.send();
								RalneTro.points = RalneTro.points - 5;
							} else {
								Toast.makeText(activity,"Poin tidak cukup \n perlu 5 poin", Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Closes on every click, including when nothing was saved.
					cancel();
				}
			});
		findViewById(R.id.delNicknameButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!"".equals(et.getText().toString()) || !"".equals(RalneTro.nickname)) {
						if (RalneTro.loggedIn && RalneTro.connected) {
							RalneTro.nickname = "";
							NicknameSync.send();
							// Only a completed delete clears dialogOpen; the save path leaves it
							// unchanged.
							RalneTro.dialogOpen = false;
						}
					}

					cancel();
				}
			});
		show();
	}
}
