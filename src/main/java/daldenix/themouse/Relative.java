/*
 * Static helpers that place views inside a parent RelativeLayout at absolute pixel positions,
 * using left and top margins as the x and y offsets. Each helper builds LayoutParams from the
 * width and height cut to int, sets the margins and adds the child to rl. The variants differ in
 * whether the background is a drawable resource or a color, and whether the new child is returned.
 * A zero id or background skips that setter.
 */
package daldenix.themouse;

import android.content.Context;
import android.widget.RelativeLayout;

public class Relative {
	
	/**
	 * Creates an empty RelativeLayout child with a drawable background; nothing is returned, so
	 * callers look it up later by its id.
	 */
	public static void addView(Context con, int bg, int id, RelativeLayout rl, double x, double y, double w, double h) {
		
		RelativeLayout v = new RelativeLayout(con);
		
		// Zero means no id is assigned and the view keeps its default id.
		if(id != 0) 
			v.setId(id);
		
		if(bg != 0) 			
			v.setBackgroundResource(bg);
		
		// The casts cut toward zero, so a width of 99.7 gives 99 pixels; -1 and -2 match
		// MATCH_PARENT and WRAP_CONTENT.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		// With no alignment rules added, the margins measure from the parent's top-left corner.
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(v, para);
		
	}
	
	/**
	 * Same as addView, but bgc is an ARGB color int; 0 (fully transparent) is skipped rather than
	 * applied.
	 */
	public static void addViewC(Context con, int bgc, int id, RelativeLayout rl, double x, double y, double w, double h) {
		
		RelativeLayout v = new RelativeLayout(con);
		
		if(id != 0) 
			v.setId(id);
		
		if(bgc != 0) 			
			v.setBackgroundColor(bgc);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(v, para);
		
	}
	
	/**
	 * Returns the new child so callers can nest further views inside it.
	 */
	public static RelativeLayout addViewR(Context con, int bg, int id, RelativeLayout rl, double x, double y, double w, double h) {
		
		RelativeLayout v = new RelativeLayout(con);
		
		if(id != 0) 
			v.setId(id);
		
		if(bg != 0) 			
			v.setBackgroundResource(bg);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(v, para);
		
		return v;
		
	}
	
	public static RelativeLayout addViewCR(Context con, int bgc, int id, RelativeLayout rl, double x, double y, double w, double h) {
		
		RelativeLayout v = new RelativeLayout(con);
		
		if(id != 0) 
			v.setId(id);
		
		if(bgc != 0) 			
			v.setBackgroundColor(bgc);
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(v, para);
		
		return v;
		
	}
	
	/**
	 * Places an existing view; it must not already have a parent, or ViewGroup.addView throws
	 * IllegalStateException.
	 */
	public static void addView(RelativeLayout v, RelativeLayout rl, double x, double y, double w, double h) {
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		rl.addView(v, para);
	}
	
	/**
	 * The r and b arguments set the right and bottom margins; they sit between position and size
	 * in the argument order.
	 */
	public static void addView(RelativeLayout v, RelativeLayout rl, double x, double y, double r, double b, double w, double h) {
		
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)w, (int)h);
		para.leftMargin = (int)x;
		para.topMargin = (int)y;
		para.rightMargin = (int)r;
		para.bottomMargin = (int)b;
		rl.addView(v, para);
		
	}
	
}
