/*
 * Dialog button listener whose only action is cancelling the dialog that was clicked.
 */
package com.aldetro.drasticcn.Mobel;

import android.content.DialogInterface;

final class DialogIntegerCancel implements DialogInterface.OnClickListener {
	DialogIntegerCancel() {
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
