/*
 * Static helpers that create an ImageView, give it an optional id and drawable, and add it to a
 * parent layout at a size taken from the (int)-truncated w and h. The variants differ in two ways:
 * whether the drawable is decoded into a bitmap with readBitMap or set as a background resource,
 * which frame-animation drawables need, and whether the new view is returned. An id or img of 0
 * leaves that part unset. In the variants that check margins, a value of -1000 leaves that margin
 * unset.
 */
package daldenix.themouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class Image {

	/**
	 * Places the view by left and top margins only. The casts truncate, so an x of 164.9 becomes a
	 * 164 px margin.
	 */
	public static void addView1(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(context);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x; params.topMargin = (int)y;
		rl.addView(iv, params);
	}

	/**
	 * Decodes the drawable through readBitMap and stretches it to fill w by h with FIT_XY.
	 */
	public static void addView(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setImageBitmap(readBitMap(context, img));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x; params.topMargin = (int)y;
		rl.addView(iv, params);
	}

	/**
	 * Works the same as the bitmap addView but returns the view, so callers can animate it right
	 * away.
	 */
	public static ImageView addViewR(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setImageBitmap(readBitMap(context, img));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x; params.topMargin = (int)y;
		rl.addView(iv, params);
		return iv;
	}

	public static ImageView addViewRR(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double w, double h) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		params.leftMargin = (int)x; params.topMargin = (int)y;
		rl.addView(iv, params);
		return iv;
	}

	/**
	 * Four-margin variant: any of x, y, r or b equal to -1000 is skipped, leaving that margin at
	 * the layout params' default.
	 */
	public static void addView(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double r, double b, double w, double h) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		if (x != -1000) params.leftMargin = (int)x;
		if (y != -1000) params.topMargin = (int)y;
		if (r != -1000) params.rightMargin = (int)r;
		if (b != -1000) params.bottomMargin = (int)b;
		rl.addView(iv, params);
	}

	public static ImageView addViewR(Context context, int img, int id,
		RelativeLayout rl, double x, double y, double r, double b, double w, double h) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (img != 0) iv.setBackgroundResource(img);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		if (x != -1000) params.leftMargin = (int)x;
		if (y != -1000) params.topMargin = (int)y;
		if (r != -1000) params.rightMargin = (int)r;
		if (b != -1000) params.bottomMargin = (int)b;
		rl.addView(iv, params);
		return iv;
	}

	/**
	 * Sizes the view by layout weight inside the linear layout instead of by pixel width and
	 * height.
	 */
	public static void addViewW(Context context, int bg, int id,
		LinearLayout ll, double x, double y, float weight) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0) iv.setId(id);
		if (bg != 0) iv.setBackgroundResource(bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight);
		ll.addView(iv, params);
	}

	/**
	 * Requests RGB_565 decoding at two bytes per pixel and closes the stream afterwards. A failing
	 * close is ignored and the bitmap is still returned, which is null if the stream cannot be
	 * decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Adds a view that is already built. An x or y of -1000 leaves that margin unset.
	 */
	public static void addView(ImageView iv, RelativeLayout rl, double x, double y, double w, double h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
		if (x != -1000) params.leftMargin = (int)x;
		if (y != -1000) params.topMargin = (int)y;
		rl.addView(iv, params);
	}

}
