/*
 * Builds the app's dialog through the nested Builder, which collects a title, a message and two
 * optional buttons. create inflates the layout, fills its text views, wires the buttons and sets
 * the layout as the content of a dialog themed with R.style.Dialog. A button with no text is
 * hidden. A tap on a button calls its listener with the dialog and BUTTON_NEUTRAL or
 * BUTTON_POSITIVE; the click handler here does not dismiss the dialog itself.
 */
package com.android.xinghua.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.lantavel.classmate.R;

/**
 * The app's dialog (layout dialog_layout, style Dialog): a title, a message and up to two buttons.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String neutralText, positiveText;
		/**
		 * Either listener may stay null; setButton then shows the button but its tap does nothing.
		 */
		private DialogInterface.OnClickListener neutralListener, positiveListener;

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

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the Builder's current values, so one Builder can
		 * produce several dialogs.
		 */
		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, (TextView) layout.findViewById(R.id.neutralButton), neutralText,
					neutralListener, DialogInterface.BUTTON_NEUTRAL);
			setButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** Shows the button with its text when one was set, else hides it. */
		private void setButton(final MyDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The same `which` constant the platform's dialogs pass, so one listener can
					// tell the buttons apart.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
