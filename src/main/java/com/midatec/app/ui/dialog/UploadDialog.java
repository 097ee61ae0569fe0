/*
 * Non-cancelable dialog that shows a bitmap inside a square progress bar with a centered
 * percentage, so an upload can report its progress through setPro.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.midatec.app.R;
import com.midatec.app.ui.prograss.PercentStyle;
import com.midatec.app.ui.prograss.SquareProgressBar;
import com.midatec.app.util.ViewUtils;

public class UploadDialog extends Dialog{

	Bitmap bitmap;
	SquareProgressBar squareProgressBar;
	

	public UploadDialog(Context context, int theme,Bitmap bitmap) {
		super(context, theme);
		this.bitmap = bitmap;
		if (bitmap == null) {
			dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload);
		squareProgressBar = (SquareProgressBar)findViewById(R.id.upload_sprogressbar);
		squareProgressBar.setImage(bitmap);
		// Progress starts at zero, and later values come only through setPro.
		squareProgressBar.setProgress(0.0);
		
		squareProgressBar.setColorRGB(ViewUtils.m500);
		squareProgressBar.setOpacity(true, false);
		// The back key cannot cancel this dialog, so whoever shows it must also dismiss it.
		setCancelable(false);
		squareProgressBar.showProgress(true);
		PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, 40f, true);
        percentStyle.setTextColor(ViewUtils.m500);
        squareProgressBar.setImageScaleType(ImageView.ScaleType.CENTER);
        squareProgressBar.setPercentStyle(percentStyle);
	}
	
	/**
	 * squareProgressBar stays null until onCreate runs on show() or create(), so call this only
	 * after that. The long value is narrowed to int before it is passed on.
	 */
	public void setPro(long progress) {
		squareProgressBar.setProgress((int)progress);
	}

}
