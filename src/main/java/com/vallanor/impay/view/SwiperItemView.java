package com.vallanor.impay.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one tile of the swiper screen; its check mark is shown for the chosen reader.
 */
public class SwiperItemView {
	private ImageView imageView;
	private TextView textView;
	private RelativeLayout checkedView;
	private View rootView;

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setCheckedView(RelativeLayout checkedView) {
		this.checkedView = checkedView;
	}

	public RelativeLayout getCheckedView() {
		return checkedView;
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
}
