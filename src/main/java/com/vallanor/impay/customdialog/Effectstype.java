package com.vallanor.impay.customdialog;

/**
 * The dialog effects: Slidetop slides the view in from above, Slidetop1 slides it out upwards.
 */
public enum Effectstype {
	Slidetop(SlideTop.class), Slidetop1(SlideTopOut.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> clazz) {
		effectsClazz = clazz;
	}

	/** A new animator of this effect each time. */
	public BaseEffects getAnimator() {
		try {
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
