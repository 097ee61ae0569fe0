/*
 * Shows a device-specific notice when Build.MODEL equals an entry of moblePhoneInfoList, and
 * always returns the model and manufacturer joined by a comma.
 */
package com.aldetro.drasticcn.Mobel;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.midatec.app.R;

public class MobelPhoneTell {
	
    private static MoblePhoneInfo moblePhoneInfoList[] = {
	   new MoblePhoneInfo("HTC One", R.style.Base_ThemeOverlay_AppCompat_ActionBar)
    };
	
	public static String jianyan(Context c) {
		if(AllSetting.FirstDevieceInfoShow) {
			
		} else {
			// The flag is set before the lookup, so later calls skip the check even when no entry
			// matched. The dialog cannot be cancelled by touch and closes through
			// DialogIntegerCancel.
			AllSetting.FirstDevieceInfoShow = true;
			
			String sd = null;
			for(MoblePhoneInfo si : moblePhoneInfoList) {
				if(si.mobleInfo.equals(Build.MODEL)) {
					sd = c.getString(si.mobleInfoString);
					break;
				}
			}
			if(sd != null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(sd).setCancelable(false).setPositiveButton("OK", new DialogIntegerCancel());
				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
		return Build.MODEL + "," + Build.MANUFACTURER;
	}

}
