package com.galvitor.calculator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * A dialog without frame or background that shows only the given drawable while work goes on.
 */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, int drawableId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableId);
		setContentView(imageView);
	}
}
