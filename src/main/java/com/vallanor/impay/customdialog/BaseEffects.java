package com.vallanor.impay.customdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.view.View;

/**
 * An effect played on a view: the subclass fills the animator set, which runs for the duration.
 */
public abstract class BaseEffects {
	private static final int DURATION = 700;
	protected long mDuration = DURATION;
	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.setDuration(mDuration);
		mAnimatorSet.start();
	}

	/** Plays the effect, then dismisses the dialog. */
	public void start(View view, final Dialog dialog) {
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dialog.dismiss();
			}
		});
		start(view);
	}

	protected AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
