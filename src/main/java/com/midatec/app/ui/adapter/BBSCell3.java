/*
 * Type 3 cell: only the base post fields, no pictures.
 */
package com.midatec.app.ui.adapter;

import android.view.View;

public class BBSCell3 extends BBSCell{
  public BBSCell3(View view) {
		super(view);
	}
}
