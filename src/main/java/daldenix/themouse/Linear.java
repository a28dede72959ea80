/*
 * Two helpers that give an existing LinearLayout an optional id (0 skips it) and add it to a
 * parent. One adds it by weight into another LinearLayout; the other places it at a left/top
 * margin with truncated pixel size in a RelativeLayout.
 */
package daldenix.themouse;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Linear {

	public static void addView(LinearLayout ll1, int id,
		LinearLayout ll2, float weight) {
		if (id != 0) ll1.setId(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight);
		ll2.addView(ll1, params);
	}

	public static void addView(LinearLayout ll, int id,
		RelativeLayout rl, double x, double y, double w, double h) {
		if (id != 0) ll.setId(id);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x; params.topMargin = (int)y;
		rl.addView(ll, params);
	}

}
