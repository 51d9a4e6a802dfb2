/*
 * Caches display metrics. init must supply the context before load, and the getters return zeros
 * until load has run.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen size, density, orientation and diagonal (inches) of the device, read by load(). */
class ScreenInfo {
	private Context context;
	private int width, height;
	private float density, scaledDensity;
	private boolean portrait;
	double screenInches;

	void init(Context context) {
		this.context = context;
	}

	void load() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		// Only ORIENTATION_PORTRAIT counts as portrait; any other value reads as landscape.
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		double w = width / (double) dm.xdpi, h = height / (double) dm.ydpi;
		// For 1080 by 2340 pixels at 420 dpi on both axes, the sides are about 2.57 and 5.57
		// inches, giving a diagonal near 6.14.
		screenInches = Math.sqrt(w * w + h * h);
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	float getDensity() {
		return density;
	}

	float getScaledDensity() {
		return scaledDensity;
	}

	boolean isPortrait() {
		return portrait;
	}
}
