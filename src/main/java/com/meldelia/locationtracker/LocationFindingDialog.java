/*
 * A cancelable dialog that runs the given callback when the user cancels it with back or by
 * touching outside; a plain dismiss does not trigger it.
 */
package com.meldelia.locationtracker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class LocationFindingDialog extends Dialog implements
		DialogInterface.OnCancelListener {

	private Runnable onCanceled;

	public LocationFindingDialog(Context context, Runnable onCanceled) {
		super(context);
		this.onCanceled = onCanceled;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onCanceled.run();
	}
}
