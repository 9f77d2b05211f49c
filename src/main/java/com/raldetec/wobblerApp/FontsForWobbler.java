/*
 * Loads custom typefaces from the app's assets once and hands the same instance to every caller,
 * such as HintsActivity for its hint text.
 */
package com.raldetec.wobblerApp;

import android.content.Context;
import android.graphics.Typeface;

public class FontsForWobbler {

	/**
	 * Each field caches one typeface. It is loaded from the fonts/ asset folder on the first call
	 * to its getter and returned unchanged afterwards, so the Context passed on later calls is not
	 * used.
	 */
	private static Typeface typeFace;
	private static Typeface typeFacebold;
	private static Typeface typeFaceOswald;
	private static Typeface typeFaceTattoo;
	private static Typeface PWBubbles;

	public static Typeface getTypeFacePWBubbles(Context mContext) {
		if (PWBubbles == null) {
			PWBubbles = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + "PWBubbles.ttf");
		}
		return PWBubbles;
	}
	
	public static Typeface getTypeFaceBold(Context mContext) {
		if (typeFacebold == null) {
			typeFacebold = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + "OpenSans-Semibold.ttf");
		}
		return typeFacebold;
	}

	public static Typeface getTypeFace(Context mContext) {
		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/"
					+ "OpenSans-Light.ttf");
		}
		return typeFace;
	}

	public static Typeface getTypeFaceOswald(Context mContext) {
		if (typeFaceOswald == null) {
			typeFaceOswald = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + "Oswald-Bold.ttf");
		}
		return typeFaceOswald;
	}

	public static Typeface getTypeFaceTattoo(Context mContext) {
		if (typeFaceTattoo == null) {
			typeFaceTattoo = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + "MiltonianTattoo-Regular.ttf");
		}
		return typeFaceTattoo;
	}

}
