package com.vallanor.impay.customdialog;

import android.animation.ObjectAnimator;
import android.view.View;

/** Slides the view up out of place while it fades out. */
public class SlideTopOut extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, -300),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0));
	}
}
