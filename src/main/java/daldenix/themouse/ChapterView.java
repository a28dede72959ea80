/*
 * Shows the chapter map: all eight chapter pages sit side by side in one wide layout, and the
 * player moves between them by swiping or with the arrow buttons. Tapping a level button fades the
 * page out and starts PlayView for that chapter and level. onCreate builds everything through
 * init, where initOther must run first because it sets the screen sizes, the scale factors and the
 * wide layout that initImg and updateLvBtn draw into. updateLvBtn reads the stored progress
 * through DBGet, styles level buttons as cleared or current, and covers later chapters with a lock
 * overlay. The clickable flag, opened by the title animation in onResume, gates onTouch, onClick
 * and the back key, while a settings popup toggles music and sound saved in the same table through
 * DBUpdateGrade.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Acts as its own click listener for the arrow, setting, link and back buttons and as its own
 * touch listener for the wide layout and every level button, telling them apart by view id.
 */
public class ChapterView extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * rl is the content view; chapterRl is the wide strip holding every chapter page, scrolled by
	 * changing its layout position; settingRl is rebuilt for each popup; lockRl is the dark
	 * overlay over locked chapters.
	 */
	RelativeLayout rl, chapterRl, settingRl, lockRl;
	ImageView overImg, musicIv, soundIv;
	Animation arrowAnim;
	
	/**
	 * Starts false and becomes true only when the title animation from onResume ends; it goes
	 * false again once a level is chosen, so touches, clicks and back are ignored during
	 * transitions.
	 */
	boolean clickable = false;
	
	/**
	 * Non-null exactly while the settings popup is open; closePopup resets it, and onResume, the
	 * back key and the settings back button test it.
	 */
	PopupWindow mPopupWindow = null;

	/**
	 * Set in initOther from a 720 by 1280 design: _scale is screen height over 1280, _scaleW the
	 * width of a centred 9:16 area and _addX that area's left offset.
	 */
	double _scaleW, _scaleH, _scale, _addX;
	int _screenW, _screenH;
	
	/**
	 * changeMusic lets the first onResume skip starting music when the launching intent passed
	 * music as 0; next is set just before PlayView starts so onPause leaves the music playing.
	 */
	boolean changeMusic = true, music = true, sound = true, next = false;
	
	ImageView settingTitle;
	
	DBadapter db;
	
    /**
     * Ids for the fixed controls; they stay clear of the generated ids from initImg (10 to 17 for
     * titles, chapter*1000+level for level buttons, chapter*10000+level for arrows).
     */
    final int leftId = 1;
    final int rightId = 2;
    final int settingId = 3;
    final int settingTitleId = 4;
    final int settingMusicId = 5;
    final int settingSoundId = 6;
    final int settingFacebookId = 7;
    final int settingWebsiteId = 8;
    final int settingEmailId = 9;
    final int settingBackId = 30;
    final int adsId = 31;
	
	/**
	 * True while a touch that began on a level button still counts as a tap; it turns false once
	 * the finger passes the swipe threshold and is reset on every ACTION_UP.
	 */
	boolean canClickLvBtn = true;
	       
    int arrowId = 0;
    /**
     * Bounds of chapterRl captured on ACTION_DOWN, so each move offsets the strip from where the
     * gesture began rather than from the previous move.
     */
    int chapterL = 0, chapterT = 0, chapterR = 0, chapterB = 0;
    float startX = 0;
    
    /**
     * chapterIndex is the zero-based chapter on screen; chapterSpeed is the snap animation length
     * in milliseconds used by chapterAnim.
     */
    int chapterIndex = 0, chapterSpeed = 300;
	
    /**
     * Per-chapter tables indexed by chapterIndex, one entry per chapter; bg.length serves
     * throughout as the chapter count.
     */
    int[] bgm = new int[]{R.raw.bgm1, R.raw.bgm2, R.raw.bgm3, R.raw.bgm4, R.raw.bgm5, R.raw.bgm6, R.raw.bgm7, R.raw.bgm8};
    /**
     * emd1 and emd2 pick, per chapter, which of the two drawables in em1 or em2 marks level 5 and
     * level 10 respectively.
     */
    int[] emd1 = new int[]{1, 1, 0, 1, 0, 0, 1, 1};
    int[] emd2 = new int[]{1, 0, 1, 0, 1, 1, 0, 1};
    int[] em1 = new int[]{R.drawable.ch_em1, R.drawable.ch_em2};
    int[] em2 = new int[]{R.drawable.ch_em3, R.drawable.ch_em4};
    int[] bg = new int[]{R.drawable.ch1_bg, R.drawable.ch2_bg, R.drawable.ch3_bg, R.drawable.ch4_bg, R.drawable.ch5_bg, R.drawable.ch6_bg, R.drawable.ch7_bg, R.drawable.ch8_bg};
    int[] titleImg = new int[]{R.drawable.ch1_title, R.drawable.ch2_title, R.drawable.ch3_title, R.drawable.ch4_title, R.drawable.ch5_title, R.drawable.ch6_title, R.drawable.ch7_title, R.drawable.ch8_title};
    /**
     * Per chapter, index 0 is the plain level button drawable and index 1 the highlighted one for
     * the next level to play.
     */
    int[][] lvBtn = new int[][]{{R.drawable.ch1_lv0, R.drawable.ch1_lv1}, 
    							{R.drawable.ch2_lv0, R.drawable.ch2_lv1}, 
    							{R.drawable.ch3_lv0, R.drawable.ch3_lv1}, 
    							{R.drawable.ch4_lv0, R.drawable.ch4_lv1}, 
    							{R.drawable.ch5_lv0, R.drawable.ch5_lv1}, 
    							{R.drawable.ch6_lv0, R.drawable.ch6_lv1}, 
    							{R.drawable.ch7_lv0, R.drawable.ch7_lv1}, 
    							{R.drawable.ch8_lv0, R.drawable.ch8_lv1}
    							};
    /**
     * Level button positions in 720 by 1280 design units, indexed by level minus one; entries 4
     * and 9 are zero because levels 5 and 10 are placed from lvI instead, and entry 14 is the boss
     * button.
     */
    double lvSize = 75.450 ;
    double lvX[] = new double[]{446.627, 370.277, 303.045, 249.573, 0, 340.772, 420.537, 477.227, 379.500, 0, 310.372, 406.525, 498.365, 573.537, 566.299};
    double lvY[] = new double[]{1006.498, 903.500, 807.137, 713.374, 0, 661.617, 611.142, 533.451, 493.677, 0, 415.125, 378.026, 338.252, 287.777, 120.854};
    /**
     * Two rows per chapter, each x, y, width and height in design units: row chapter*2 places
     * level 5 and row chapter*2+1 places level 10, so sixteen rows serve eight chapters.
     */
    double lvI[][] = new double[][]{{61.724, 302.226, 161.487, 161.488}, 
    								{316.570, 201.613, 100.652, 100.651}, 
    								{28.015, 772.121, 161.488, 161.488}, 
    								{130.149, 496.249, 100.652, 100.653}, 
    								{68.432, 465.748, 161.460, 161.460}, 
    								{578.317, 428.650, 100.652, 100.652}, 
    								{544.533, 483.882, 161.487, 161.487}, 
    								{237.499, 209.871, 100.652, 100.653}, 
    								{58.393, 805.955, 161.460, 161.460}, 
    								{229.427, 511.478, 100.651, 100.651},
    								{55.19, 510.240, 161.460, 161.460},
    								{358.573, 157.919, 100.652, 100.651},
    								{547.901, 631.347, 161.487, 161.487},
    								{129.012, 465.748, 100.652, 100.652},
    								{547.902, 827.146, 161.487, 161.487},
    								{185.753, 187.085, 100.653, 100.653}};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rl = new RelativeLayout(this);

		setContentView(rl);
		init();
		
		// init adds the black overlay last, on top of everything; bringing these four controls
		// forward keeps them above it and above the chapter strip.
		findViewById(leftId).bringToFront();
		findViewById(rightId).bringToFront();
		findViewById(settingId).bringToFront();
		findViewById(adsId).bringToFront();
		
		// Runs after init because it looks up level buttons and arrows by the ids initImg gave
		// them.
		updateLvBtn();
	}
	
	/**
	 * Styles the level buttons from the progress stored under key 1; a value of 1, which is also
	 * what DBGet returns when no row exists, means a new game.
	 */
	public void updateLvBtn(){
		int chapterProgress = DBGet(1);
        
		int index = 0, lv = 0;
        boolean first = true;
		if(chapterProgress != 1){
			// progress is stored as chapter * 100 + level
	        index = chapterProgress / 100;
	        lv = chapterProgress % 100;
	        first = false;
	        
			// A finished chapter moves the current point to the next one: progress 215 becomes
			// chapter 3, level 0, so level 1 of chapter 3 is highlighted. Chapter 8 has no next
			// chapter and keeps lv 15.
			if(lv == 15 && index != 8){
				index += 1;
				lv = 0;
			}
			
			// The overlay starts at page index (zero-based, the page after the current chapter)
			// and spans the remaining bg.length-index pages, with one lock image centred on each;
			// for index 3 it covers pages 3 to 7 with five locks.
			lockRl = new RelativeLayout(this);
			lockRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
			
			int i;
			for(i = 0; i < bg.length - index; i++){
				Image.addView(this, R.drawable.ch_lock, 0, lockRl, _addX+scale(270)+_screenW*i, scale(432.189), scale(180), scale(250));
			}
			
	        Relative.addView(lockRl, chapterRl, _screenW * index, 0, _screenW * (bg.length - index), _screenH);
			
			// Walks chapters 1 to bg.length and levels 1 to 15 in play order, finding views by the
			// chapter*1000+level and chapter*10000+level ids made in initImg.
			for(i = 1; i <= bg.length; i++){					
				for(int j = 1; j <= 15; j++){
					// The first level past the stored one in the current chapter gets the
					// highlighted look and an animated arrow; every level before it gets the plain
					// cleared look, and levels after it are not changed here.
					if(i == index && j > lv){
						// Levels 5 and 10 have no arrow view and take a per-chapter emblem
						// instead; level 15 is the boss button.
						if((j % 5) == 0){
							if(j == 15){
								android.widget.Button btn = (android.widget.Button) findViewById(i * 1000 + j);
								btn.setBackgroundResource(R.drawable.ch_boss1);
								btn.setText(j + "");
								btn.setOnTouchListener(this);
								
								findViewById(i * 10000 + j).setBackgroundResource(R.drawable.ch_arrow1);
								findViewById(i * 10000 + j).startAnimation(arrowAnim);
							}
							else{
								findViewById(i * 1000 + j).setOnTouchListener(this);
	
								findViewById(i * 1000 + j).setBackgroundResource(j == 5 ? em1[emd1[i - 1]] : em2[emd2[i - 1]]);
								
								// The emblem of the current level pulses with its own animation in
								// place of an arrow.
								findViewById(i * 1000 + j).startAnimation(AnimationUtils.loadAnimation(this, R.anim.ch_btn510));
							}
						}
						else{
							android.widget.Button btn = (android.widget.Button) findViewById(i * 1000 + j);
							btn.setBackgroundResource(lvBtn[i - 1][1]);
							btn.setText(j + "");
							btn.setOnTouchListener(this);
							
							findViewById(i * 10000 + j).setBackgroundResource(R.drawable.ch_arrow1);
							findViewById(i * 10000 + j).startAnimation(arrowAnim);
						}
						
						// stop at the first level not yet cleared
						i = 99;
						j = 99;
					}
					else{
						if((j % 5) == 0){
							if(j == 15){
								android.widget.Button btn = (android.widget.Button) findViewById(i * 1000 + j);
								btn.setBackgroundResource(R.drawable.ch_boss2);
								btn.setText(j + "");
								btn.setOnTouchListener(this);
								
								findViewById(i * 10000 + j).setBackgroundResource(R.drawable.ch_arrow0);
							}
							else{
								findViewById(i * 1000 + j).setOnTouchListener(this);
								
								findViewById(i * 1000 + j).setBackgroundResource(j == 5 ? em1[emd1[i - 1]] : em2[emd2[i - 1]]);
							}
						}
						else{
							android.widget.Button btn = (android.widget.Button) findViewById(i * 1000 + j);
							btn.setBackgroundResource(lvBtn[i - 1][0]);
							btn.setText(j + "");
							btn.setOnTouchListener(this);
							
							findViewById(i * 10000 + j).setBackgroundResource(R.drawable.ch_arrow0);
						}
					}
				}
			}
			
			// With the last chapter fully cleared (815) the loop never finds a next level, so
			// every button gets the cleared look; this re-highlights the final boss so a current
			// target still shows.
			if(chapterProgress == 815){
				android.widget.Button btn = (android.widget.Button) findViewById(8015);
				btn.setBackgroundResource(R.drawable.ch_boss1);
				btn.setText("15");
				btn.setOnTouchListener(this);
				
				findViewById(80015).setBackgroundResource(R.drawable.ch_arrow1);
				findViewById(80015).startAnimation(arrowAnim);
			}
		}
		
		// New game: only chapter 1 level 1 is highlighted, and index is set to 1 so the lock
		// overlay covers chapters 2 to 8 with seven locks.
		if(first){
			android.widget.Button btn = (android.widget.Button) findViewById(1001);
			btn.setBackgroundResource(lvBtn[0][1]);
			btn.setText("1");
			btn.setOnTouchListener(this);
			index = 1;
			
			findViewById(10001).setBackgroundResource(R.drawable.ch_arrow1);
			findViewById(10001).startAnimation(arrowAnim);
			
			lockRl = new RelativeLayout(this);
			lockRl.setBackgroundColor(Color.argb(200,0,0,0));
			
			int i;
			for(i = 0; i < bg.length - index; i++){
				Image.addView(this, R.drawable.ch_lock, 0, lockRl, _addX+scale(270)+_screenW*i, scale(432.189), scale(180), scale(250));
			}
			
	        Relative.addView(lockRl, chapterRl, _screenW * index, 0, _screenW * (bg.length - index), _screenH);
		}
        
		db.close();
	}
	
	/**
	 * Drops the activity's references to views, the animation, the adapter and the resource
	 * tables, then asks the runtime to collect them.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		lockRl = null;
		rl = null;
		chapterRl = null;
		settingRl = null;
		overImg = null;
		musicIv = null;
		soundIv = null;
		arrowAnim = null;
		mPopupWindow = null;
		settingTitle = null;
		db = null;
		
		// Setting
		musicOn = null;
		musicOff = null;
		soundOn = null;
		soundOff = null;
		facebook = null;
		website = null;
		settingBack = null;
		
        bgm = null;
        emd1 = null;
        emd2 = null;
        em1 = null;
        em2 = null;
        bg = null;
        titleImg = null;
        lvBtn = null;
        lvX = null;
        lvY = null;
        lvI = null;
		
		System.gc();
	}
	
	@Override
    protected void onResume(){
        super.onResume();
        
        // Positions the strip so page chapterIndex fills the screen; with a 1080 px wide screen
        // and chapterIndex 2 the left margin is -2160.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chapterRl.getLayoutParams();
		params.leftMargin = -chapterIndex*_screenW;
		params.rightMargin = -bg.length*_screenW - chapterIndex*_screenW;
			
		chapterRl.setLayoutParams(params);
		
		// With no popup open the title overshoots in, and only the end of that animation sets
		// clickable, so input waits for it.
		if(mPopupWindow == null){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_title);
            anim.setInterpolator(new OvershootInterpolator());
			findViewById(chapterIndex+10).startAnimation(anim);
	        
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					clickable = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		
		System.gc();
		
		// changeMusic is false only on the first resume after a launch with music 0; resetting it
		// makes later resumes, such as returning from a link, restart the chapter's track.
		if(changeMusic)
			Music.play(this, bgm[chapterIndex]);
		changeMusic = true;
    }
	
	@Override
	protected void onPause(){
	    super.onPause();
	    // Music keeps running only when leaving for PlayView; any other pause, including opening a
	    // link, stops it.
	    if(!next){
	    	Music.stop(this);
	    }
	}
	
	/**
	 * Order matters: initOther sets sizes and creates chapterRl, initImg fills it, the strip
	 * (bg.length screens wide) is added to rl, and the black overlay goes on last so it starts
	 * above the strip.
	 */
	public void init(){
		initOther();
		initImg();
		
		Relative.addView(chapterRl, rl, 0, 0, _screenW * bg.length, _screenH);
		
		overImg = initOver();
	}
	
	/**
	 * Builds each page at x = page * screen width inside chapterRl: background, a title with id
	 * page+10, and 15 level buttons. Button ids are (page+1)*1000+level, so chapter 3 level 7 is
	 * 3007 and its arrow 30007; updateLvBtn, onTouch and onResume rely on these ids.
	 */
	public void initImg(){
        for(int i = 0; i < bg.length; i++){
        	Image.addView(this, bg[i], 0, chapterRl, _screenW * i, 0, _screenW, _screenH);
        	
        	Image.addView(this, titleImg[i], i + 10, chapterRl, _screenW * i, 0, _screenW, scaleH(153.224));
        	
        	for(int j = 0; j < 15; j++){
        		// Levels 5 and 10 start as transparent hit areas sized from lvI; updateLvBtn later
        		// gives them an emblem.
        		if(j == 4){
        			Button.addViewR(this, android.R.color.transparent, (i+1) * 1000 + (j +1), chapterRl, _screenW * i + scaleW(lvI[i * 2][0]), scaleH(lvI[i * 2][1]), scaleW(lvI[i * 2][2]), scaleH(lvI[i * 2][3]));
        		}
        		else if(j == 9){
        			Button.addViewR(this, android.R.color.transparent, (i+1) * 1000 + (j +1), chapterRl, _screenW * i + scaleW(lvI[i * 2 + 1][0]), scaleH(lvI[i * 2 + 1][1]), scaleW(lvI[i * 2 + 1][2]), scaleH(lvI[i * 2 + 1][3]));
        		}
        		else if(j == 14){
                	// The top padding moves the boss label down inside the boss drawable, and its
                	// arrow uses its own offsets below the taller button.
                	android.widget.Button btn = Button.addViewR(this, R.drawable.ch_boss0, (i + 1) * 1000 + (j + 1), " ", -1, scale(30), chapterRl, _screenW * i + scaleW(lvX[j]), scaleH(lvY[j]), scaleW(92.021), scaleH(121.550));
                	btn.setPadding(0, (int) scale(30), 0, 0);
                	
                	Image.addView(this, R.drawable.ch_arrow0, (i + 1) * 10000 + (j + 1), chapterRl, _screenW * i + scaleW(lvX[j] + 28.586), scaleH(lvY[j] + 127.321), scaleW(29.818), scaleH(21.402));
        		}
        		else{
                	Button.addViewR(this, R.drawable.ch_lv0, (i + 1) * 1000 + (j + 1), " ", -1, scale(30), chapterRl, _screenW * i + scaleW(lvX[j]), scaleH(lvY[j]), scaleW(lvSize), scaleH(lvSize));
                	
                	Image.addView(this, R.drawable.ch_arrow0, (i + 1) * 10000 + (j + 1), chapterRl, _screenW * i + scaleW(lvX[j] + 21.922), scaleH(lvY[j] + 79.548), scaleW(29.818), scaleH(21.402));
        		}
        	}
        }
        
    	// The side arrows, setting and ads buttons live in rl, outside the strip, so they stay put
    	// while pages scroll.
    	Button.addViewR(this, R.drawable.ch_left, leftId, rl, 0, scale(583.002), scale(61.983), scale(113.995)).setOnClickListener(this);
    	Button.addViewR(this, R.drawable.ch_right, rightId, rl, _screenW-scale(61.983), scale(583.002), scale(61.983), scale(113.995)).setOnClickListener(this);

    	Button.addViewR(this, R.drawable.setting_icon, settingId, rl, scale(9.983), scale(118.995), scale(94), scale(94)).setOnClickListener(this);
        
        Button.addViewR(this, R.drawable.ads, adsId, rl, _addX + scale(15), scale(1127.047), scale(690), scale(143.397)).setOnClickListener(this);
	}
	
	/**
	 * Returns a full-screen black view that fades from opaque to transparent over 400 ms;
	 * fill-after keeps it transparent, while the view itself stays in rl.
	 */
	public ImageView initOver(){
        Animation anim = new AlphaAnimation(1, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(400);
        anim.setFillAfter(true);
        
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(Color.BLACK);
        iv.setAnimation(anim);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_screenW, _screenH);
        params.leftMargin = 0;
        params.topMargin = 0;
        rl.addView(iv, params);
        
        anim.startNow();
        
        return iv;
	}
    
    /**
     * Serves chapterRl, which has no id and so reports View.NO_ID (-1), and the level buttons. A
     * touch on the background always drags the strip; one on a button counts as a tap until it
     * passes the swipe threshold. Events are consumed except on ACTION_UP; while clickable is
     * false every event is consumed and ignored.
     */
    public boolean onTouch(View v, MotionEvent ev){
		if(clickable){
			int id = v.getId();
			float nowX = ev.getRawX();
			
	    	switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen x is used because the strip moves under the finger, so view-relative
				// x would shift with it.
				startX = nowX;
	    		
		    	chapterL = chapterRl.getLeft();
		    	chapterT = chapterRl.getTop();
		    	chapterR = chapterRl.getRight();
		    	chapterB = chapterRl.getBottom();
				break;
			case MotionEvent.ACTION_MOVE:
				if(id == -1){
			    	// Moves only while the strip still covers the screen, left edge at or before 0
			    	// and right edge at or past the screen width, so the first and last pages
			    	// cannot be pulled past the edge.
			    	if(chapterL + nowX - startX <= 0 && chapterR + nowX - startX >= _screenW)
						chapterRl.layout((int) (chapterL + nowX - startX), chapterT, (int) (chapterR + nowX - startX), chapterB);
				}
				else{
					// Either test passing is enough, so the threshold is the smaller of 100 px and
					// a fifth of the width; on a 1080 px screen a move of 101 px starts the drag.
					// From then on canClickLvBtn is false and the else branch keeps following the
					// finger.
					if(((nowX - startX > 100) || (nowX - startX > _screenW / 5) || (nowX - startX < -100) || (nowX - startX < -_screenW / 5)) && canClickLvBtn){
				    	if(chapterL + nowX - startX <= 0 && chapterR + nowX - startX >= _screenW){
							chapterRl.layout((int) (chapterL + nowX - startX), chapterT, (int) (chapterR + nowX - startX), chapterB);
							canClickLvBtn = false;
				    	}
					}
					else{
						if(!canClickLvBtn){
					    	if(chapterL + nowX - startX <= 0 && chapterR + nowX - startX >= _screenW)
								chapterRl.layout((int) (chapterL + nowX - startX), chapterT, (int) (chapterR + nowX - startX), chapterB);
						}
					}
				}
								
				break;
			case MotionEvent.ACTION_UP:
				// A tap on a level button: input is blocked, then the title, this chapter's
				// buttons and arrows and the side arrows fade out, and the end of the fade starts
				// PlayView.
				if(id != -1 && canClickLvBtn && clickable){
					clickable = false;
					
					Sound.play(ChapterView.this, R.raw.level);
					sound = !sound;
					
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.ch_title);
		            anim.setInterpolator( new AnticipateInterpolator());
					anim.setFillAfter(true);
					findViewById(chapterIndex+10).startAnimation(anim);
					
					anim = AnimationUtils.loadAnimation(ChapterView.this, R.anim.ch_fadeout);
			        anim.setFillAfter(true);
			        
					for(int i = 1; i <= 15; i++){
						findViewById((chapterIndex+1)*1000 + i).startAnimation(anim);
						
						// Levels 5 and 10 have no arrow view.
						if(i != 5 && i != 10)
							findViewById((chapterIndex+1)*10000 + i).startAnimation(anim);
					}
					
					findViewById(leftId).startAnimation(anim);
					findViewById(rightId).startAnimation(anim);
					
					anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(
								Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}

						@Override
						public void onAnimationEnd(
								Animation animation) {
							// next is set before startActivity so the pause that follows keeps the
							// music playing into PlayView.
							next = true;
							Intent goToNextActivity = new Intent(getApplicationContext(), PlayView.class);
							goToNextActivity.putExtra("chapterIndex",chapterIndex);
							// lvIndex is zero-based: id 3007 gives 3007 % 100 - 1 = 6, for level
							// 7.
							goToNextActivity.putExtra("lvIndex",id%100-1);
							startActivity(goToNextActivity);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							finish();
						}
						
					});
				}
				else{
					// Same threshold as the drag: a rightward release moves to the previous
					// chapter, a leftward one to the next, bounded at the first and last; a
					// smaller move, or one at an end, just snaps back through chapterAnim.
					if((nowX - startX > 100) || (nowX - startX > _screenW / 5)){
						if(chapterIndex != 0){
							chapterIndex--;
							Music.stop(this);
							Music.play(this, bgm[chapterIndex]);
						}
					}
					else if((nowX - startX < -100) || (nowX - startX < -_screenW / 5)){
						if(chapterIndex != bg.length - 1){
							chapterIndex++;
							Music.stop(this);
							Music.play(this, bgm[chapterIndex]);
						}
					}
					
					chapterAnim();
				}
				
				// Reset so the next gesture on a button starts as a possible tap.
				canClickLvBtn = true;
				return false;
	    	default:
	    		break;
			}
		}
    	
    	return true;
	}
    
    
    /**
     * Slides the strip from its current left edge to -chapterIndex * screen width over
     * chapterSpeed ms, linearly in the remaining time. With a 1080 px screen, chapterIndex 1 and
     * left -700, at 150 ms left tickX = -1080 + (-700 + 1080) * 150 / 300 = -890. onFinish sets
     * the exact end position, since the last tick need not land on zero.
     */
    public void chapterAnim(){
    	int chapterL = chapterRl.getLeft();
		int chapterT = chapterRl.getTop();
		int chapterB = chapterRl.getBottom();
		
		for(int i = 0; i < bg.length; i++){
			new CountDownTimer(chapterSpeed, 1) {
				public void onTick(long millisUntilFinished) {
					int tickX = (int) (-chapterIndex * _screenW + (chapterL + chapterIndex * _screenW) * millisUntilFinished / chapterSpeed);
					chapterRl.layout(tickX, chapterT, tickX + _screenW * bg.length, chapterB);
				}

				public void onFinish() {
					chapterRl.layout(-chapterIndex * _screenW, chapterT, _screenW * bg.length - chapterIndex * _screenW, chapterB);
				}
			}.start();
		}
    }
    
    /**
     * Converts design units to pixels with one factor from the screen height, keeping proportions;
     * on a 1920 px tall screen scale(100) is 150.
     */
    public double scale(double i){
    	return _scale * i;
    }
    /**
     * Stretches x from a 720-wide design to the full screen width, so positions inside a page
     * follow the screen's own aspect.
     */
    public double scaleW(double i){
    	return i / 720 * _screenW;
    }
    /**
     * Stretches y from a 1280-high design to the screen height.
     */
    public double scaleH(double i){
    	return i / 1280 * _screenH;
    }
    
    /**
     * On a 1200 by 1920 screen this gives _scale 1.5, _scaleW 1080 and _addX 60, so centred items
     * start 60 px in.
     */
    public void initOther(){
		_screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		_screenH = this.getWindowManager().getDefaultDisplay().getHeight();

		_scaleW = 9.0/16 * _screenH;
		_scaleH = _screenH;

		_scale = _scaleH / 1280;
		_addX = (_screenW - _scaleW)/2.0;
		
		chapterRl = new RelativeLayout(this);
		chapterRl.setOnTouchListener(this);
		
		arrowAnim = AnimationUtils.loadAnimation(this, R.anim.ch_arrow);
		
		// The launching intent must carry extras with chapterIndex; a missing music extra reads as
		// 0 and suppresses the first music start.
		Bundle bundle = this.getIntent().getExtras();
		chapterIndex = bundle.getInt("chapterIndex");
		
		if(bundle.getInt("music") == 0)
			changeMusic = false;
		else 
			changeMusic = true;
		
		db = new DBadapter(this);
		
		// Keys 3 and 4 hold the music and sound switches as 1 or 0; with no row DBGet returns 1,
		// so both default to on.
		if(DBGet(3) == 1)
			music = true;
		else
			music = false;
		
		if(DBGet(4) == 1)
			sound = true;
		else
			sound = false;
	}

    /**
     * Buttons of the settings popup, recreated by each initSetting call.
     */
    android.widget.Button facebook, website, musicOn, musicOff, soundOn, soundOff, settingBack;
	/**
	 * Builds a fresh settings layout each time the popup opens, with music and sound images
	 * matching the current flags. Transparent buttons over the on and off halves of each row flip
	 * a flag only when it changes, save it under key 3 or 4 and swap the image. Returns true on
	 * every path, so onClick always goes on to show the popup.
	 */
	public boolean initSetting(){
        settingRl = new RelativeLayout(this);
        settingRl.setBackgroundColor(Color.argb(200, 0, 0, 0));
		
		settingTitle = Image.addViewR(this, R.drawable.setting_title, settingTitleId, settingRl, _addX+scale(10), scale(12.337), scale(697.622), scale(94.250));
		
		settingBack = Button.addViewR(this, android.R.color.transparent, settingBackId, settingRl, _addX+scale(10), scale(12.587), scale(94), scale(94));
	    settingBack.setOnClickListener(this);
		
	    if(music)
	    	musicIv = Image.addViewR(this, R.drawable.setting_music1, settingMusicId, settingRl, _addX+scale(95.564), scale(350.797), scale(529.379), scale(104.147));
	    else
	    	musicIv = Image.addViewR(this, R.drawable.setting_music0, settingMusicId, settingRl, _addX+scale(95.564), scale(350.797), scale(529.379), scale(104.147));
	    
	    if(sound)
	    	soundIv = Image.addViewR(this, R.drawable.setting_sound1, settingSoundId, settingRl, _addX+scale(95.564), scale(465.426), scale(529.379), scale(104.147));
	    else
	    	soundIv = Image.addViewR(this, R.drawable.setting_sound0, settingSoundId, settingRl, _addX+scale(95.564), scale(465.426), scale(529.379), scale(104.147));
	    
	    facebook = Button.addViewR(this, R.drawable.setting_facebook, settingFacebookId, settingRl, _addX+scale(95.564), scale(592.250), scale(529.379), scale(104.147));
	    website = Button.addViewR(this, R.drawable.setting_website, settingWebsiteId, settingRl, _addX+scale(95.564), scale(706.891), scale(529.379), scale(104.147));
	    
	    Image.addView(this, R.drawable.setting_email, settingEmailId, settingRl, _addX+scale(232.372), scale(996.376), scale(255.257), scale(99.344));
	    
	    // Id 0 keeps these four buttons out of onClick's switch; each has its own listener below.
	    musicOn = Button.addViewR(this, android.R.color.transparent, 0, settingRl, _addX+scale(360.270), scale(353.081), scale(131.195), scale(99.579));
	    musicOff = Button.addViewR(this, android.R.color.transparent, 0, settingRl, _addX+scale(491.465), scale(353.081), scale(131.195), scale(99.579));
	    
	    soundOn = Button.addViewR(this, android.R.color.transparent, 0, settingRl, _addX+scale(360.270), scale(468.336), scale(131.195), scale(99.579));
	    soundOff = Button.addViewR(this, android.R.color.transparent, 0, settingRl, _addX+scale(491.465), scale(468.336), scale(131.195), scale(99.579));
	    
	    facebook.setOnClickListener(this);
	    website.setOnClickListener(this);
	    
	    musicOn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!music){
					Sound.play(ChapterView.this, R.raw.level);
					music = !music;
					DBUpdateGrade(3, 1);
					
					musicIv.setImageBitmap(Image.readBitMap(ChapterView.this, R.drawable.setting_music1));
					Music.play(ChapterView.this, bgm[chapterIndex]);
				}
			}
	    });
	    
	    musicOff.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(music){
					Sound.play(ChapterView.this, R.raw.level);
					music = !music;
					DBUpdateGrade(3, 0);
					
					musicIv.setImageBitmap(Image.readBitMap(ChapterView.this, R.drawable.setting_music0));
					
					Music.stop(ChapterView.this);
				}
			}
	    });
	    
	    soundOn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!sound){
					sound = !sound;
					DBUpdateGrade(4, 1);
					Sound.play(ChapterView.this, R.raw.level);
					
					soundIv.setImageBitmap(Image.readBitMap(ChapterView.this, R.drawable.setting_sound1));
				}
			}
	    });
	    
	    soundOff.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(sound){
					sound = !sound;
					DBUpdateGrade(4, 0);
					
					soundIv.setImageBitmap(Image.readBitMap(ChapterView.this, R.drawable.setting_sound0));
				}
			}
	    });
	    
		return true;
	}
    
    /**
     * Stores the second argument under the key given by the first, inserting a row when
     * updateTitle reports no change; key 1 is read by updateLvBtn and keys 3 and 4 by initOther.
     */
    private void DBUpdateGrade(int lv, int index){
		db.open();
		if(!db.updateTitle(lv, index))
			DBInsertGrade(lv, index);
		db.close();
	}
	
	/**
	 * Adds the row for a key that updateTitle could not change.
	 */
	private void DBInsertGrade(int lv, int index){
		db.open();
		db.insertTitle(lv, index);
		db.close();
	}
	
    /**
     * Needs an open popup, so callers check mPopupWindow first; the chapter title overshoots back
     * in, and clearing the field lets onResume and the back key treat the popup as closed.
     */
    public void closePopup(){
    	mPopupWindow.dismiss();
    	Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_title);
        anim.setInterpolator(new OvershootInterpolator());
		findViewById(chapterIndex+10).startAnimation(anim);
		
    	mPopupWindow = null;
    }
    
    /**
     * Back works only while clickable: it closes an open popup first, otherwise returns to
     * WelcomeView and finishes this activity. Returns false in every case.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
    	if((keyCode == KeyEvent.KEYCODE_BACK) && clickable){
			if(mPopupWindow != null){
				closePopup();
			}
			else{
				Intent goToNextActivity = new Intent(getApplicationContext(), WelcomeView.class);
				startActivity(goToNextActivity);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}
		
    	return false;
    }

	/**
	 * Ignored while clickable is false. The side arrows keep chapterIndex within 0 to bg.length-1,
	 * restart the track only when it changes, and always snap with chapterAnim.
	 */
	@Override
	public void onClick(View v) {
		if(clickable){
		int id = v.getId();
		
		switch(id){
        case leftId:
        	if(chapterIndex != 0){
        		chapterIndex--;
        		Music.stop(this);
        		Music.play(this, bgm[chapterIndex]);
        	}
        	chapterAnim();
    		break;
    	case rightId:
    		if(chapterIndex != bg.length - 1){
    			chapterIndex++;
    			Music.stop(this);
        		Music.play(this, bgm[chapterIndex]);
    		}
        	chapterAnim();
    		break;
		// The chapter title animates out first; only at its end is the popup created and shown, so
		// mPopupWindow stays null during that animation.
		case settingId:
			if(initSetting()){
				
				Sound.play(this, R.raw.level);
				Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.ch_title);
	            anim2.setInterpolator( new AnticipateInterpolator());
				anim2.setFillAfter(true);
				findViewById(chapterIndex+10).startAnimation(anim2);
				anim2.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						mPopupWindow = new PopupWindow(settingRl, _screenW, _screenH);
						mPopupWindow.setAnimationStyle(R.style.PopUpAnimation);
						mPopupWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
						
						Animation anim = AnimationUtils.loadAnimation(ChapterView.this, R.anim.play_title);
			            anim.setInterpolator(new OvershootInterpolator());
						settingTitle.startAnimation(anim);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
			}
			break;
			
		// Each link stops the music before leaving for the browser or store; onResume starts it
		// again on return, since changeMusic is true by then.
		case settingFacebookId:
			Music.stop(this);
			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio"));
			startActivity(browserIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case settingWebsiteId:
			Music.stop(this);
			
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplestudio.example/"));
			startActivity(browserIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
			
		case settingBackId:
			if(mPopupWindow != null)
				closePopup();
			break;

		case adsId:
			Music.stop(this);
			
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=daldenix.touchgrid"));
			startActivity(browserIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}}
	}
	
    /**
     * Returns the integer in column 1 of the row for the given key, or 1 when the cursor is empty,
     * which callers read as a new game for key 1 and as on for keys 3 and 4. The adapter is opened
     * and closed around each read.
     */
    private int DBGet(int index){
		db.open();
		Cursor c = db.getTitle(index);
		int i = 1;
		if (c.moveToFirst()){
			i = Integer.valueOf(c.getString(1));
		}
		c.close();
		db.close();
		
		return i;
	}
}
