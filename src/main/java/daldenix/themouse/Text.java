/*
 * Static helpers that add a TextView to a parent RelativeLayout with its text centred, padding
 * cleared and its size given in raw pixels. The view is positioned by its left and top margins.
 * Some overloads fix the box to w by h; the others wrap the content. The addViewR variants return
 * the new TextView; the addView variants return nothing. A zero id or background skips that
 * setter.
 */
package daldenix.themouse;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Text {

	/**
	 * Fixed-box variant: the text is centred inside a w by h area whose top-left corner is at x,y.
	 */
	public static void addView(Context con, int bg, int id, RelativeLayout rl, String text, double size, int color, double x, double y, double w, double h) {
		
		TextView t = new TextView(con);
		
		if(id != 0) 
			t.setId(id);
		
		// Calling equals on the literal works for a null text: null goes to setText, while an
		// empty string skips the call.
		if(!"".equals(text)){
			t.setText(text);
		}
		
		if(bg != 0) 			
			t.setBackgroundResource(bg);
		
		// Clearing the padding lets the gravity centre the text across the whole w by h box.
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(color);
		// COMPLEX_UNIT_PX takes size as raw pixels with no scaling for the user's font setting;
		// 24.6 stays 24.6f, unlike the positions, which are cut to int.
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(t, para);
		
	}
	
	/**
	 * Same as the fixed-box addView, but returns the TextView so callers can change its text
	 * later.
	 */
	public static TextView addViewR(Context con, int bg, int id, RelativeLayout rl, String text, double size, int color, double x, double y, double w, double h) {
		
		TextView t = new TextView(con);
		
		if(id != 0) 
			t.setId(id);
		
		if(!"".equals(text)){
			t.setText(text);
		}
		
		
		if(bg != 0) 			
			t.setBackgroundResource(bg);
		
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(t, para);
		
		return t;
	}
	
	/**
	 * Wrap-content variant: the view's size follows the text and size, so x and y only place its
	 * top-left corner.
	 */
	public static void addView(Context con, int bg, int id, RelativeLayout rl, String text, double size, int color, double x, double y) {
		
		TextView t = new TextView(con);
		
		if(id != 0) 
			t.setId(id);
		
		if(!"".equals(text)){
			t.setText(text);
		}
		
		if(bg != 0) 			
			t.setBackgroundResource(bg);
		
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);	
		
		// WRAP_CONTENT means the box grows with the text length, so a longer string extends right
		// and down from x,y.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(t, para);
		
	}
	
	/**
	 * Returns the wrap-content TextView so callers can update or measure it after it is added.
	 */
	public static TextView addViewR(Context con, int bg, int id, RelativeLayout rl, String text, double size, int color, double x, double y) {
		
		TextView t = new TextView(con);
		
		if(id != 0) 
			t.setId(id);
		
		if(!"".equals(text)){
			t.setText(text);
		}
		
		if(bg != 0) 			
			t.setBackgroundResource(bg);
		
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(t, para);
		
		return t;
	}
	
}
