/*
 * Builds one android.widget.Button per call, optionally sets its id and background, and adds it to
 * the given RelativeLayout with a fixed pixel size and margins taken from the double arguments
 * truncated to int. Variants ending in R return the new button, and the other variants return
 * nothing. The C variants pass btnsrcid to setBackgroundColor instead of setBackgroundResource.
 * The variants with a txt argument also set centered pixel-sized text. The thirteen-argument
 * variants set all four margins and skip any margin given as -1000. No state is kept between
 * calls.
 */
package daldenix.themouse;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

//配置按钮函数
public class Button {

  /**
   * Simplest variant, with no text and position given only as left and top margins; a btnid or
   * btnsrcid of 0 leaves the button's default id or background.
   */
  public static void addView( Context context, int btnsrcid, int btnid, 
			   RelativeLayout rl, double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   
    
    //設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
    //設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
    //設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
    //設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    // The int cast truncates toward zero, so px_X 12.9 becomes a left margin of 12 px and px_W
    // 80.7 becomes a width of 80 px.
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
    //加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
  }

  /**
   * Same steps as the eight-argument addView, but it hands back the button so the caller can keep
   * it, for example to attach a click listener.
   */
  public static android.widget.Button addViewR( Context context, int btnsrcid, int btnid, 
			   RelativeLayout rl, double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   
    
    //設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
    //設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
    //設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
    //設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
    //加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
    
    // The returned button is already a child of rl, so the caller must not add it to another
    // parent without removing it first.
    return newbtn;
  }

  /**
   * Adds text to the simple variant. The text block runs for any txt that is not the empty string,
   * and a null txt also enters it because "".equals(null) is false.
   */
  public static void addView( Context context, int btnsrcid, int btnid, 
         String txt, int color, double size, RelativeLayout rl, 
   	  	   double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   

//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      // Padding is cleared and gravity centered so the text sits in the middle of the fixed-size
      // box; default button padding would take space from small buttons and shift the text.
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      // COMPLEX_UNIT_PX reads size as raw pixels, the same unit as the layout geometry, so a size
      // of 24.6 gives a 24.6f px text that does not follow the user's font scale.
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
  }

  /**
   * Returning form of the text variant, with identical setup before the button is returned.
   */
  public static android.widget.Button addViewR( Context context, int btnsrcid, int btnid, 
          String txt, int color, double size, RelativeLayout rl, 
    	  	   double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   

//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
    
    return newbtn;
  }

  /**
   * Here btnsrcid is an ARGB color int rather than a resource id. A value of 0, which is fully
   * transparent, is skipped and leaves the default button background.
   */
  public static void addViewC( Context context, int btnsrcid, int btnid, 
         String txt, int color, double size, RelativeLayout rl, 
   	  	   double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   

//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕背景顏色   
    if( btnsrcid != 0 )
      newbtn.setBackgroundColor( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
  }

  /**
   * Returning form of addViewC, with the same color-background rule.
   */
  public static android.widget.Button addViewCR( Context context, int btnsrcid, int btnid, 
         String txt, int color, double size, RelativeLayout rl, 
   	  	   double px_X, double px_Y, double px_W, double px_H )
  {
    android.widget.Button newbtn;                   

//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕背景顏色   
    if( btnsrcid != 0 )
      newbtn.setBackgroundColor( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    lParam.leftMargin = (int)px_X;
    lParam.topMargin  = (int)px_Y;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
    
    return newbtn;
  }

  /**
   * Four-margin variant. Passing -1000 for a side leaves that margin at its LayoutParams default
   * of 0, so px_X -1000 with px_R 20 gives leftMargin 0 and rightMargin 20.
   */
  public static void addView( Context context, int btnsrcid, int btnid, 
          String txt, int color, double size, RelativeLayout rl, 
    	  	   double px_X, double px_Y, double px_R, double px_B,
    	  	   double px_W, double px_H )
  {
    android.widget.Button newbtn;                   
//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離 (-1000 表示不設定該邊距)
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    // The test is an exact double comparison, so only exactly -1000 is skipped; -999.5 is cast to
    // a margin of -999.
    if( px_X != -1000 )lParam.leftMargin    = (int)px_X;
    if( px_Y != -1000 )lParam.topMargin     = (int)px_Y;
    if( px_R != -1000 )lParam.rightMargin   = (int)px_R;
    if( px_B != -1000 )lParam.bottomMargin  = (int)px_B;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
  }

  /**
   * Returning form of the four-margin variant, with the same -1000 skip rule for each side.
   */
  public static android.widget.Button addViewR( Context context, int btnsrcid, int btnid, 
          String txt, int color, double size, RelativeLayout rl, 
    	  	   double px_X, double px_Y, double px_R, double px_B,
    	  	   double px_W, double px_H )
  {
    android.widget.Button newbtn;                   
//    設定要顯示的按鈕    
    newbtn = new android.widget.Button( context );
//    設定按鈕ID    
    if( btnid != 0 )
      newbtn.setId( btnid );
//    設定按鈕資源   
    if( btnsrcid != 0 )
      newbtn.setBackgroundResource( btnsrcid );    
//  設定按鈕文字、文字大小、顏色 
    if( !"".equals(txt) )
    {    	
      newbtn.setPadding(0, 0, 0, 0);
      newbtn.setGravity(Gravity.CENTER);
      newbtn.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)size );
      newbtn.setText( txt );    
      newbtn.setTextColor( color );
    }
//    設定按鈕長寬與距離 (-1000 表示不設定該邊距)
    RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams( (int)px_W, (int)px_H );    
    if( px_X != -1000 )lParam.leftMargin    = (int)px_X;
    if( px_Y != -1000 )lParam.topMargin     = (int)px_Y;
    if( px_R != -1000 )lParam.rightMargin   = (int)px_R;
    if( px_B != -1000 )lParam.bottomMargin  = (int)px_B;
 //    加入按鈕到RelativeLayout    
    rl.addView( newbtn, lParam );
    
    return newbtn;
  }

}
