/*
 * Shows an indeterminate spinner and a two-button alert. AlertButton subclasses supply the click
 * handling and carry the label that showAlertDialog reads.
 */
package com.dorsator.mubbl.methods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertMethods {

	/**
	 * A dialog button: its label and what a click does.
	 */
	public static abstract class AlertButton implements DialogInterface.OnClickListener {
		/**
		 * Read straight by showAlertDialog; the outer class can reach this private field, so there
		 * is no getter.
		 */
		private String mLabel;

		public AlertButton(String label) {
			mLabel = label;
		}
	}

	public static ProgressDialog showSpinner(String message, Context context) {
		// No title, and it can't be cancelled; the caller keeps the returned dialog to dismiss it.
		return ProgressDialog.show(context, null, message, true);
	}

	public static Dialog showAlertDialog(String title, String message, AlertButton positive, AlertButton negative, Context context) {
		// Both buttons must be non-null, since their labels are read here.
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive.mLabel, positive)
				.setNegativeButton(negative.mLabel, negative)
				.show();
	}
}
