// Stand-in for Vitamio (a native video player, not served): there is no native library to load.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean initialize(Context context, int rawId) {
		return true;
	}
}
