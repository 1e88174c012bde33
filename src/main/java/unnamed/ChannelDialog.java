/*
 * Runs a keypad dialog for entering a three-digit channel number and applying it to the static
 * channel state in RalneTro. Digit and backspace clicks edit the channel string. After each edit,
 * refreshNumberButtons rebuilds the enabledButtons table from the string's length and repaints the
 * keys. Every click handler checks that table before acting, so the string and the table must
 * change together. The send handler parses the string and checks it against RalneTro.minChannel
 * and maxChannel, then either applies it and closes or shows a limit message; constructing the
 * dialog also displays it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetro.R;
import com.ralnetro.RalneTro;

public final class ChannelDialog extends Dialog {
	/**
	 * Holds the typed digits and stays between zero and three characters, because
	 * refreshNumberButtons disables every digit key at length 3 and disables backspace at length
	 * 0.
	 */
	private String channel = "";
	// Indexes 0-9: digit buttons, 10: backspace, 11: send
	private boolean[] enabledButtons = new boolean[]{
		true, true, true, true, true, true, true, true, true, true, false, false
	};
	/**
	 * Shows the typed digits padded with dashes to three places, for example "25-" after typing 2
	 * and 5.
	 */
	private final TextView tampil;
	/**
	 * Shows the minimum or maximum channel message when a sent number falls outside the allowed
	 * range.
	 */
	private final TextView tampil1;
	private final ImageView hapus;
	private final ImageView send;
	private final Button n0;
	private final Button n1;
	private final Button n2;
	private final Button n3;
	private final Button n4;
	private final Button n5;
	private final Button n6;
	private final Button n7;
	private final Button n8;
	private final Button n9;

	public ChannelDialog(final Context context) {
		super(context);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_dialog);
		tampil = findViewById(R.id.textField);
		tampil1 = findViewById(R.id.textField1);
		hapus = findViewById(R.id.backspace);
		hapus.setImageResource(R.drawable.ii_material_design_backspace_);
		send = findViewById(R.id.sendChannelButton);
		send.setImageResource(R.drawable.ic_done_white_24dp);
		n0 = findViewById(R.id.n0);
		n1 = findViewById(R.id.n1);
		n2 = findViewById(R.id.n2);
		n3 = findViewById(R.id.n3);
		n4 = findViewById(R.id.n4);
		n5 = findViewById(R.id.n5);
		n6 = findViewById(R.id.n6);
		n7 = findViewById(R.id.n7);
		n8 = findViewById(R.id.n8);
		n9 = findViewById(R.id.n9);
		// Runs only after every key view has been found, since it touches them all; it also
		// replaces the initial all-digits table, so only 2 and 3 start out enabled.
		refreshNumberButtons();
		// Each digit handler appends its digit by string concatenation, so "2" followed by a click
		// on 5 gives "25"; the click is ignored when the table disables that key.
		n1.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[1]) {
						channel = channel + 1;
						refreshNumberButtons();
					}
				}
			});
		n2.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[2]) {
						channel = channel + 2;
						refreshNumberButtons();
					}
				}
			});
		n3.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[3]) {
						channel = channel + 3;
						refreshNumberButtons();
					}
				}
			});
		n4.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[4]) {
						channel = channel + 4;
						refreshNumberButtons();
					}
				}
			});
		n5.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[5]) {
						channel = channel + 5;
						refreshNumberButtons();
					}
				}
			});
		n6.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[6]) {
						channel = channel + 6;
						refreshNumberButtons();
					}
				}
			});
		n7.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[7]) {
						channel = channel + 7;
						refreshNumberButtons();
					}
				}
			});
		n8.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[8]) {
						channel = channel + 8;
						refreshNumberButtons();
					}
				}
			});
		n9.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[9]) {
						channel = channel + 9;
						refreshNumberButtons();
					}
				}
			});
		n0.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[0]) {
						channel = channel + 0;
						refreshNumberButtons();
					}
				}
			});
		// Backspace is enabled only at lengths 1 to 3, which keeps substring from being called on
		// an empty string with an end index of -1.
		hapus.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (enabledButtons[10]) {
						channel = channel.substring(0, channel.length() - 1);
						refreshNumberButtons();
					}
				}
			});
		send.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					// Index 11 is true only at length 3, so parseInt receives exactly three digits
					// here, for example "257" giving 257.
					if (enabledButtons[11]) {
						int cha = Integer.parseInt(channel);
						// Above the maximum the dialog stays open with a message, so the user can
						// backspace and try another number.
						if (cha > RalneTro.maxChannel) {
							tampil1.setText("Ch Maksimal " + RalneTro.maxChannel);
						} else {
							// In range, the channel is applied through changeChannel(0), a rejoin
							// follows only when already joined, and both open flags are cleared
							// before the dialog closes.
							if (cha >= RalneTro.minChannel) {
								RalneTro.currentChannel = cha;
								RalneTro.changeChannel(0);
								if (RalneTro.joined) {
									RalneTro.rejoin();
								}
								RalneTro.dialogOpen = false;
								RalneTro.channelDialogOpen = false;
								cancel();
							} else {
								// Below the minimum the channel is clamped to minChannel, applied,
								// and the dialog closed; the message is set after cancel, on the
								// view of the dismissed dialog.
								RalneTro.currentChannel = RalneTro.minChannel;
								RalneTro.changeChannel(0);
								RalneTro.dialogOpen = false;
								cancel();
								tampil1.setText("Ch Minimal " + RalneTro.minChannel);
							}
						}
					}
					// These flags are cleared after every send click, including when the send key
					// is disabled or when the maximum message left the dialog open.
					RalneTro.dialogOpen = false;
					RalneTro.channelDialogOpen = false;
				}
			});
		// Shows itself on construction, so callers need not call show.
		show();
	}

	/**
	 * Repaints from scratch on each call. All digit keys and send revert to the plain frame, a
	 * table is chosen by channel length, and the display text is written; only then do the enabled
	 * keys get their highlighted backgrounds.
	 */
	@SuppressLint("SetTextI18n") private void refreshNumberButtons() {
		n0.setBackgroundResource(R.drawable.back_frame);
		n1.setBackgroundResource(R.drawable.back_frame);
		n2.setBackgroundResource(R.drawable.back_frame);
		n3.setBackgroundResource(R.drawable.back_frame);
		n4.setBackgroundResource(R.drawable.back_frame);
		n5.setBackgroundResource(R.drawable.back_frame);
		n6.setBackgroundResource(R.drawable.back_frame);
		n7.setBackgroundResource(R.drawable.back_frame);
		n8.setBackgroundResource(R.drawable.back_frame);
		n9.setBackgroundResource(R.drawable.back_frame);
		send.setBackgroundResource(R.drawable.back_frame);
		// An empty channel allows only 2 and 3 as the first digit, so sendable numbers lie between
		// 200 and 399 before the range check.
		if (channel.length() == 0) {
			enabledButtons = new boolean[]{
				false, false, true, true, false, false, false, false, false, false, false, false
			};
			tampil.setText(channel + "---");
		}
		// After one or two digits, every digit key and backspace are enabled while send stays off,
		// so a full three digits are needed to send.
		if (channel.length() == 1) {
			tampil.setText(channel + "--");
			enabledButtons = new boolean[]{
				true, true, true, true, true, true, true, true, true, true, true, false
			};
		}
		if (channel.length() == 2) {
			tampil.setText(channel + "-");
			enabledButtons = new boolean[]{
				true, true, true, true, true, true, true, true, true, true, true, false
			};
		}
		// At three digits only backspace and send remain enabled, which caps the length at three.
		if (channel.length() == 3) {
			tampil.setText(channel);
			enabledButtons = new boolean[]{
				false, false, false, false, false, false, false, false, false, false, true, true
			};
		}
		// The highlight pass follows the table choice, so backgrounds match the table the click
		// handlers check.
		if (enabledButtons[0]) {
			n0.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[1]) {
			n1.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[2]) {
			n2.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[3]) {
			n3.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[4]) {
			n4.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[5]) {
			n5.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[6]) {
			n6.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[7]) {
			n7.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[8]) {
			n8.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[9]) {
			n9.setBackgroundResource(R.drawable.back_frame_enabled);
		}
		if (enabledButtons[10]) {
			hapus.setBackgroundResource(R.drawable.ii_material_design_backspace_);
		}
		if (enabledButtons[11]) {
			send.setBackgroundResource(R.drawable.back_frame_report);
		}
	}
}
