/*
 * Builds a two-button dialog wholly in code. Builder collects the title, message, button labels
 * and listeners, and create lays them out in a vertical LinearLayout with both buttons sharing one
 * row. Each button hands its click to its listener along with the dialog and the matching
 * DialogInterface button constant. The button code never dismisses the dialog, so a listener that
 * wants it closed must close it itself.
 */
package com.syritec.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred dialog with a title, a message and two buttons side by side. Its view is built in
 * code, so it needs no resources.
 */
public class IphoneDialog extends Dialog {

	public IphoneDialog(Context context) {
		super(context);
	}

	/**
	 * Unset fields stay null. create still adds both buttons: a null label shows as an empty
	 * button, and a null listener makes that button do nothing.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public IphoneDialog create() {
			IphoneDialog dialog = new IphoneDialog(context);
			// Must run before setContentView, because the platform rejects window features
			// requested after the content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts 16 dp to pixels by truncating, so at density 1.33 the padding is 21 px
			// (21.28 cut down).
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setGravity(Gravity.CENTER);
			// Vertical padding only, which separates the message from the title above and the
			// buttons below.
			messageView.setPadding(0, padding, 0, padding);
			root.addView(messageView);
			LinearLayout buttons = new LinearLayout(context);
			// Width 0 with weight 1 on each button splits the row in half, whatever the label
			// lengths.
			buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		/**
		 * which is passed back so that one listener can tell a positive click from a negative one.
		 */
		private Button button(final IphoneDialog dialog, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
