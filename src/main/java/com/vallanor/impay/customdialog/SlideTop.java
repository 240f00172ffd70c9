package com.vallanor.impay.customdialog;

import android.animation.ObjectAnimator;
import android.view.View;

/** Slides the view down into place from above while it fades in. */
public class SlideTop extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", -300, 0),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1));
	}
}
