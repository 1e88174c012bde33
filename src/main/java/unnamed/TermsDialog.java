/*
 * Shows the fixed terms text and makes the OK button the only way out, since back only puts an
 * error on the button. OK opens RegisteredDialog when RalneTro.registered is true and
 * RegisterDialog otherwise, then closes this dialog. The dialog shows itself at the end of its
 * constructor.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

public final class TermsDialog extends Dialog {
	private final Button okButton;
	public TermsDialog(final Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_dialog);
		// The context must be a RalneTro instance, or this cast throws ClassCastException.
		final RalneTro app = (RalneTro) context;
		TextView tampil = findViewById(R.id.termsText);
		okButton = findViewById(R.id.closeTermsDialogButton);
		// The terms are built from string literals in code rather than from a string resource,
		// with blank lines between the numbered items.
		tampil.setText(" "
			+ "\n\n" + "RalneTro Virtual Walkie Talkie" + "\n\n"
			+ "1. Aplikasi RalneTro ini adalah hak penuh kami sebagai penyedia aplikasi."  + "\n\n" 
			+ "2. Aplikasi ini menggunakan koneksi Internet telepon Anda dan bukan menggunakan paket panggilan seluler Anda , jadi biaya data akan berlaku."  + "\n\n" 
			+ "3. Aplikasi RalneTro ini hanya diperuntukkan khusus bagi pengguna yang berumur diatas 15tahun dan atau sudah dewasa, serta bisa menjaga perilaku dalam berbicara dengan sesama pengguna."  + "\n\n"
			+ "4. Aplikasi RalneTro ini dibuat untuk digunakan dengan sebaik-baiknya dengan sopan, sesuai  etika / norma, peraturan & perundang-undangan yang berlaku."  + "\n\n" 
			+ "5. Aplikasi ini mengambil dan menyimpan  device id handphone, email dan lokasi anda  untuk di generate menjadi ID unik , membuat account ralnetro dan mengetahui lokasi kota anda, dan semua data yang masuk akan kami simpan dengan aman demi privacy masing-masing. "   + "\n\n" 	
			+ "6. Pengguna / user bertanggung jawab penuh atas semua yg diperbuat/dilakukan dalam pemakaian Aplikasi RalneTro ini ."  + "\n\n" 
			+ "7. Dilarang menggunakan Aplikasi ini untuk berkomunikasi yang berkaitan langsung ataupun tidak langsung dengan isu SARA,Politik dan hal-hal yang bisa menimbulkan perselisihan" + "\n\n"
			+ "8. Kami tidak bertanggung jawab atas semua penggunaan Aplikasi RalneTro oleh user/pengguna dengan tanpa kecuali." + "\n\n" 
			+ "9. Dilarang  merubah /mengedit, mengurangi, atau menambah pada Aplikasi ini." + "\n\n" 
			+ "10. Kami berhak melakukan pembatasan akses  kepada pengguna / user ."  + "\n\n"  
			+ "11. Semua kasus kejahatan dan pelanggaran  yang memanfaatkan penggunaan aplikasi ini yang sudah masuk ke ranah hukum akan kami limpahkan kepada pihak berwajib sesuai dengan undang-undang yang berlaku."
			+ "\n\n" + "--------" + "\n" 
			+ "Demikian untuk dipergunakan dengan baik, tertib & saling menghormati dalam menjalin komunikasi dengan sesama user. " + "\n "
			+ "Dengan mengeklik tombol OK dibawah ini berarti anda sudah paham dan setuju dengan semua syarat dan ketentuan yang berlaku"
			+ " \n\n");
		// The next dialog is created with the activity as its context and shown before this one is
		// cancelled; RegisterDialog needs the explicit show because its constructor does not call
		// it.
		okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (RalneTro.registered) {
						new RegisteredDialog(app).show();
					} else {
						new RegisterDialog(app).show();
					}
					cancel();
				}
			});
		// Displays on construction, so callers need not call show.
		show();
	}
	
	/**
	 * Overriding without calling super keeps the back key from dismissing the dialog, so the user
	 * must press OK.
	 */
	@Override
	public final void onBackPressed()
	{
		okButton.setError("ini harus di OK");
	}
}
