/*
 * Collects a username and email and validates both with AppUtils and Android's email pattern. It
 * then calls ZantrioApi register and, only if that returns true, login. The dialog closes only
 * when RalneTro.registered is true after a successful login; a failed register or login returns
 * without any message. The back key is overridden so it never dismisses the dialog, and the
 * constructor does not call show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

public final class RegisterDialog extends Dialog {

	private EditText usernameField;
	private EditText emailField;
	private Button registerButton;
	private TextView statusText;
	private AppUtils nameValidator = new AppUtils();
	private ZantrioApi accountChecker = new ZantrioApi();
	
	public RegisterDialog(final Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_dialog);
		usernameField = findViewById(R.id.usernameField);
		emailField = findViewById(R.id.emailField);
		registerButton = findViewById(R.id.registerButton);
		statusText = findViewById(R.id.statusText);
		registerButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					String username = usernameField.getText().toString();
					String email = emailField.getText().toString();
					// The statics are written before validation, so rejected input is still left
					// in RalneTro.username and RalneTro.email.
					RalneTro.username = usernameField.getText().toString();
					RalneTro.email = emailField.getText().toString();
					// Email needs at least 3 characters after trimming, containsBadWord false, the
					// form of an email address and isNumeric false.
					if (username.trim().length() < 3 || nameValidator.containsBadWord(username) || !nameValidator.isAlphanumeric(username) || nameValidator.isNumeric(username))
					{
						usernameField.setError("Nama tidak di perbolehkan");
						return;
					}
					if (email.trim().length() < 3 || nameValidator.containsBadWord(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches() || nameValidator.isNumeric(email))
					{
						emailField.setError("Alamat tidak di perbolehkan");
						return;
					}
					if (!accountChecker.register(username, email))
					{
						return;
					}
					else
					if (!accountChecker.login())
					{
						return;
					}
					else
					{
						// The registered flag is read only after login returned true; if it is
						// still false, the dialog stays open with a failure status.
						if (RalneTro.registered)
						{
							cancel();
						}
						else
						{	
							statusText.setText("REGISTER GAGAL");
						}
					}
				}
			});
	}
	

	/**
	 * Without a call to super, the back key keeps the dialog open and only flags the register
	 * button.
	 */
	@Override
	public final void onBackPressed()
	{
		registerButton.setError("Klik disini");
	}

}
