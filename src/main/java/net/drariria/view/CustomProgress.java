/*
 * A loading dialog that can only be built through the static factories. They set the progress
 * layout, the message and the cancel behaviour. When the dialog starts, the spinner image's
 * animated background is started.
 */
package net.drariria.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import net.drariria.R;

/**
 * 带转圈动画的加载框
 */
public class CustomProgress extends Dialog {

	/**
	 * Private so every instance goes through createDialog, which sets the content view that
	 * onStart depends on.
	 */
	private CustomProgress(Context context) {
		super(context, R.style.Custom_Progress);
	}

	@Override
	protected void onStart() {
		// The spinner view's background must be an AnimationDrawable, or the cast on the next line
		// fails.
		super.onStart();
		((AnimationDrawable) findViewById(R.id.spinnerImageView).getBackground()).start();
	}

	public static CustomProgress createDialog(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setContentView(R.layout.layout_progress_dialog);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static CustomProgress createDialog(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
		// Builds the base dialog first, then adds the outside-touch setting on top of it.
		CustomProgress dialog = createDialog(context, message, cancelable, cancelListener);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		return dialog;
	}
}
