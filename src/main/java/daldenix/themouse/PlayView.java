/*
 * Runs one level of a grid puzzle. The layout from Play_Lv is copied into the color matrix and
 * drawn as rows of cell views inside playLl. The player drags along a row or column to mark cells.
 * onTouch keeps color and the cell backgrounds in step, clears the cells marked for removal on
 * release, then calls checkFinish to test for an empty board. A cleared board saves progress
 * through DBadapter and shows an overlay leading to the next level, the chapter screen, a
 * chapter-finish picture or EndingView. initOther runs first because it sets the scale, chapter,
 * level and matrix that everything else reads; touches and clicks do nothing until the title
 * animation ends and sets clickable.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Touches on the board go to onTouch and button taps go to onClick; both check clickable first.
 */
public class PlayView extends Activity implements OnTouchListener, OnClickListener {
	RelativeLayout rl, bossRl;
	LinearLayout playLl;
	/**
	 * Cell states indexed [column][row]: 0 empty, 1 filled, 2 part of a selection shorter than
	 * amount, 3 marked for removal on release, 4 selected beyond amount.
	 */
	int[][] color;
	DBadapter db;
	/**
	 * _scale maps design units on a 1280-high canvas to pixels using the screen height only; _addX
	 * is the left offset that centres the 720-wide design on the screen.
	 */
	double _scale,_addX,_scaleW,_scaleH;
	int _screenW,_screenH;
	/**
	 * clickable gates all input, finish records a cleared board for back(), changeMusic decides
	 * whether onResume starts music, and next stops onPause from stopping the music while moving
	 * to another screen.
	 */
	boolean clickable = false,finish =false,changeMusic=false,next=false;
	/**
	 * Top-left of the first cell in design units, one entry per chapter: the board position plus
	 * its 5-unit padding, for example 15+5=20 and 178.199+5=183.199.
	 */
	double[] colorStartX = {20,20,20,20,20,20,20,20},
			 colorStartY = {183.199,183.199,183.199,152.87,152.87,129.267,129.267,129.267};
	/**
	 * Extra gap added to the cell size in the touch mapping; 0 means touch cells abut exactly.
	 */
	int colorSpace = 0;
	
	int[] bgm = {R.raw.bgm1,R.raw.bgm2,R.raw.bgm3,R.raw.bgm4,R.raw.bgm5,R.raw.bgm6,R.raw.bgm7,R.raw.bgm8};
	/**
	 * lv holds the level layout from Play_Lv, read as [column][row]; mouse holds one
	 * frame-animation resource per chapter for each of the four level bands picked in checkFinish.
	 */
	int[][] lv, mouse = {	{R.anim.ch1_mouse1,R.anim.ch1_mouse2,R.anim.ch1_mouse3,R.anim.ch1_mouse4},
							{R.anim.ch2_mouse1,R.anim.ch2_mouse2,R.anim.ch2_mouse3,R.anim.ch2_mouse4},
							{R.anim.ch3_mouse1,R.anim.ch3_mouse2,R.anim.ch3_mouse3,R.anim.ch3_mouse4},
							{R.anim.ch4_mouse1,R.anim.ch4_mouse2,R.anim.ch4_mouse3,R.anim.ch4_mouse4},
							{R.anim.ch5_mouse1,R.anim.ch5_mouse2,R.anim.ch5_mouse3,R.anim.ch5_mouse4},
							{R.anim.ch6_mouse1,R.anim.ch6_mouse2,R.anim.ch6_mouse3,R.anim.ch6_mouse4},
							{R.anim.ch7_mouse1,R.anim.ch7_mouse2,R.anim.ch7_mouse3,R.anim.ch7_mouse4},
							{R.anim.ch8_mouse1,R.anim.ch8_mouse2,R.anim.ch8_mouse3,R.anim.ch8_mouse4}};
	/**
	 * Position and size, in design units, of the completion animation for each chapter and level
	 * band, read with the same [chapterIndex][temp] pair as mouse.
	 */
	double[][] mouseX = {	{98.819,97.604,99.259,99.751},
							{100.499,100.499,98.523,13.013},
							{100.499,100.620,97.023,97.023},
							{98.821,98.821,165.980,167.121},
							{98.821,98.821,98.536,165.103},
							{98.821,98.821,98.688,99.067},
							{99.358,58.990,59.195,58.667},
							{98.821,98.821,98.819,99.143}},
						 mouseY = {	{179.633,177.806,178.539,180.908},
							{186.427,186.265,186.518,179.299},
							{223.608,226.977,223.609,223.608},
							{217.354,218.530,263.927,114.797},
							{207.819,208.446,207.819,229.533},
							{224.447,225.555,159.140,85.854},
							{229.693,230.207,214.056,214.056},
							{189.217,189.217,189.217,189.217}},
						 mouseW = {	{433.075,508.171,508.171,508.171},
							{433.076,433.076,433.076,545.569},
							{433.076,432.832,432.832,432.832},
							{433.076,433.076,366.414,366.413},
							{433.076,433.076,466.438,400.286},
							{433.076,433.076,433.076,433.076},
							{433.075,472.970, 472.970,472.970},
							{433.076,433.076,433.076,433.076}},
						 mouseH = {	{683.238,683.238,683.238,683.238},
							{676.234,676.234,676.233,684.948},
							{638.992,638.991,638.991,638.991},
							{644.341,644.341,600.057,748.971},
							{655.051,655.051,655.051,633.337},
							{637.315,637.315,703.256,777.168},
							{632.892,632.892,648.815,648.815},
							{673.653,673.653,673.653,673.653}};
	/**
	 * finishMouse and finishBg have seven entries, for chapters 0 to 6; checkFinish reads them
	 * only when chapterIndex is not 7. The remaining per-chapter tables have eight entries.
	 */
	int[] finishMouse = {	R.drawable.ch1_finishmouse,
							R.drawable.ch2_finishmouse,
							R.drawable.ch3_finishmouse,
							R.drawable.ch4_finishmouse,
							R.drawable.ch5_finishmouse,
							R.drawable.ch6_finishmouse,
							R.drawable.ch7_finishmouse},
						finishBg = {	R.drawable.ch1_finishbg,
									R.drawable.ch2_finishbg,
									R.drawable.ch3_finishbg,
									R.drawable.ch4_finishbg,
									R.drawable.ch5_finishbg,
									R.drawable.ch6_finishbg,
									R.drawable.ch7_finishbg},
				  		bg ={	R.drawable.ch1_bg,
							R.drawable.ch2_bg,
							R.drawable.ch3_bg,
							R.drawable.ch4_bg,
							R.drawable.ch5_bg,
							R.drawable.ch6_bg,
							R.drawable.ch7_bg,
							R.drawable.ch8_bg},
					playLlBg = {R.drawable.play_grid1,R.drawable.play_grid1,R.drawable.play_grid1,
								R.drawable.play_grid2,R.drawable.play_grid2,
								R.drawable.play_grid3,R.drawable.play_grid3,R.drawable.play_grid3},
					item[] = {{R.drawable.ch1_i0,R.drawable.ch1_i1,R.drawable.ch1_i2,R.drawable.ch1_i3},
							{R.drawable.ch2_i0,R.drawable.ch2_i1,R.drawable.ch2_i2,R.drawable.ch2_i3},
							{R.drawable.ch3_i0,R.drawable.ch3_i1,R.drawable.ch3_i2,R.drawable.ch3_i3},
							{R.drawable.ch4_i0,R.drawable.ch4_i1,R.drawable.ch4_i2,R.drawable.ch4_i3},
							{R.drawable.ch5_i0,R.drawable.ch5_i1,R.drawable.ch5_i2,R.drawable.ch5_i3},
							{R.drawable.ch6_i0,R.drawable.ch6_i1,R.drawable.ch6_i2,R.drawable.ch6_i3},
							{R.drawable.ch7_i0,R.drawable.ch7_i1,R.drawable.ch7_i2,R.drawable.ch7_i3},
							{R.drawable.ch8_i0,R.drawable.ch8_i1,R.drawable.ch8_i2,R.drawable.ch8_i3}},
					boss = {R.drawable.ch1_boss,R.drawable.ch2_boss,R.drawable.ch3_boss,R.drawable.ch4_boss,
							R.drawable.ch5_boss,R.drawable.ch6_boss,R.drawable.ch7_boss,R.drawable.ch8_boss},
					titleColor = {Color.rgb(130,195,65),Color.rgb(255,255,255),Color.rgb(255,126,162),
								  Color.rgb(0,152,255),Color.rgb(255,194,0),Color.rgb(149,38,143),Color.rgb(255,250,199),
								  Color.rgb(255,255,0)},
					amount = {2,3,3,4,4,5,5,6};
	
	/**
	 * Columns and rows of the board per chapter; color, the cell loops and the touch clamping all
	 * use these bounds.
	 */
	int[][] grid = {{7,9},{7,9},{7,9},{8,11},{8,11},{9,13},{9,13},{9,13}};
	/**
	 * Cell side and board placement in design units. Columns times size roughly fills the 690-wide
	 * board less its padding: 7*97.067=679.47 and 8*85.002=680.02, against 690-10=680.
	 */
	double[] size = {97.067,97.067,97.067,85.002,85.002,75.559,75.559,75.559},
			 playLlY = {178.199,178.199,178.199,147.87,147.87,124.267,124.267,124.267},
			 playLlH = {883.602,883.602,883.602,944.26,944.26,991.467,991.467,991.467};
			 
	
	int chapterIndex = 0, 
		lvIndex = 0;
	/**
	 * Fixed view ids for the buttons. Cell views use 100000+column*100+row, which keeps them apart
	 * from these small ids and unique while the row stays below 100.
	 */
	final int backId = 1,retryId = 2,adsId = 5,back2Id = 6, nextId = 7;
	int titleId = 3,numId = 4;
	/**
	 * -1 in startX/startY means no gesture is active. lastX/lastY hold the cell last handled by a
	 * move, and path records the drag direction.
	 */
	int startX = -1, startY = -1, lastX = -1, lastY = -1, //标记触碰点
			center = 0, horizontal = 1, vertical = 2, other = 3, path = center,
			status = center;
	int time=0;
	/**
	 * Step values that ending() switches on; each matching value adds or changes one view of the
	 * sequence.
	 */
	final int tBg = 100, tLight1 = 1600, tLight2 = 2600, tMouse1 = 4100, tMouse2 = 5100, tMouse3 = 5600, tMouse4 = 6100,
				tMouse5 = 6600, tMouse6 = 7100, tMouse7 = 7600, tMouse8 = 9100, tMouse9 = 8100;
			
	int animMouse1Id = 5, animEMId = 6; 

				

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before the layout is built, because bg[chapterIndex] and everything in init
		// depend on the chapter, level and scale read here.
		initOther();
		
		rl= new RelativeLayout(this);
		rl.setBackgroundResource(bg[chapterIndex]);
		setContentView(rl);
		
		init();
		
		// Level index 14 is the boss level. Its board is drawn empty behind an overlay and gets no
		// touch listener until the overlay is tapped.
		if(lvIndex !=14)
		{
			setPlayLlOnTouch();
		}
		else
		{
			bossRl = new RelativeLayout(this);
			Image.addView(this, boss[chapterIndex], 0, bossRl, scale(20.000)+_addX,scale(133.120), scale(680.000), scale(755.591));
			ImageView g = Image.addViewRR(this,R.anim.boss_challenge, 0, bossRl, scale(20.120)+_addX, scale(921.719),scale(679.881), scale(160.030));
			AnimationDrawable frameAnimation = (AnimationDrawable) g.getBackground();
			frameAnimation.start();
			
			// The overlay covers the whole screen, so its click handler catches the first tap.
			Relative.addView(bossRl, rl, 0, 0, _screenW, _screenH);
			
			bossRl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
			// Dismissing the overlay paints the board from lv through reset(). Only then is the
			// touch listener attached.
			bossRl.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					bossRl.removeAllViews();
					rl.removeView(bossRl);
					reset();
					setPlayLlOnTouch();
				}});
		}
	}
	
	public void setPlayLlOnTouch()
	{
		playLl.setOnTouchListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Drops references to views and tables once the activity is gone, then asks for a garbage
		// collection.
		super.onDestroy();
		rl=null;
		bossRl=null;
		playLl=null;
		color=null;
		db=null;
		colorStartX=null;
		colorStartY = null;
		bgm=null;
		mouse=null;
		mouseX=null;
		mouseY=null;
		mouseW=null;
		mouseH=null;
		finishMouse=null;
		finishBg=null;
		bg=null;
		playLlBg=null;
		item=null;
		boss=null;
		titleColor=null;
		amount=null;
		grid=null;
		size=null;
		playLlY=null;
		playLlH=null;
		lv=null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// changeMusic comes from the "music" extra on the first resume, so music starts only when
		// the caller asked. Every later resume restarts the chapter track.
		if(changeMusic)
			Music.play(this,bgm[chapterIndex]);
		changeMusic = true;
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// next is set just before moving to another screen of the game, so the track keeps playing
		// across that move.
		if(!next)
			Music.stop(this);
	}

	/**
	 * Adds the top bar (back, retry, title, remaining-amount label), the board and the bottom
	 * banner, then starts their entry animations.
	 */
	public void init()
	{
		Button.addViewR(this, R.drawable.play_back, backId, rl, _addX+scale(10.001), scale(12.337), scale(94.000), scale(94.000)).setOnClickListener(this);
		Button.addViewR(this, R.drawable.play_retry, retryId, rl, _addX+scale(114.001), scale(12.337), scale(94.000), scale(94.000)).setOnClickListener(this);
		Text.addView(this, R.drawable.play_title, titleId, rl,"Ch. " + (chapterIndex+1) + "- " + (lvIndex+1) , scale(30.000),titleColor[chapterIndex],_addX+scale(218.001), scale(12.337), scale(387.917), scale(94.000));
		Text.addViewR(this, R.drawable.play_num, numId, rl,amount[chapterIndex]+"", scale(40.000),Color.rgb(40,40,40),_addX+scale(622.131), scale(13.557), scale(86.611), scale(92.780)).setPadding(0,0,0,(int)scale(10.000));
		
		// A single Animation instance drives all four bar views. Its end sets clickable, which
		// enables input once the entry animation finishes.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_title);
		anim.setInterpolator(new OvershootInterpolator());
		findViewById(backId).startAnimation(anim);
		findViewById(retryId).startAnimation(anim);
		findViewById(titleId).startAnimation(anim);
		findViewById(numId).startAnimation(anim);
		
		anim.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				clickable = true;
			}
			
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		
		playLl = new LinearLayout(this);
		playLl.setBackgroundResource(playLlBg[chapterIndex]);
		playLl.setPadding((int)scale(5.000), (int)scale(5.000), (int)scale(5.000), (int)scale(5.000));
		playLl.setOrientation(LinearLayout.VERTICAL);
		
		// Rows form the outer loop and columns the inner loop. Each row becomes its own horizontal
		// LinearLayout stacked inside the vertical playLl, and each cell gets the id used
		// everywhere else.
		for(int j=0;j<grid[chapterIndex][1];j++)
		{
			LinearLayout ll=new LinearLayout(this);
			for(int i=0;i<grid[chapterIndex][0];i++)
			{
				color[i][j]=lv[i][j];
				
				// On the boss level every cell starts transparent, even filled ones, because the
				// overlay's tap calls reset() to show them.
				if(color[i][j]==0 || lvIndex ==14)
					Image.addViewW(this, android.R.color.transparent, 100000+i*100+j, ll,i,j,grid[chapterIndex][0]);
				else
					Image.addViewW(this, item[chapterIndex][0], 100000+i*100+j, ll,i,j,grid[chapterIndex][0]);
			}
			Linear.addView(ll,0,playLl,grid[chapterIndex][1]);
		}
		
		Linear.addView(playLl, 0, rl, _addX+scale(15.000), scale(playLlY[chapterIndex]), scale(690.000), scale(playLlH[chapterIndex]));	
		playLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
		
		Button.addViewR(this, R.drawable.ads, adsId, rl, _addX+scale(15.000), scale(1127.047), scale(690.000), scale(143.397)).setOnClickListener(this);
	}
	
	/**
	 * Restores color from lv and repaints every cell. Cells whose lv value is 1 show the item and
	 * fade in; all others turn transparent. Used by retry and by the boss overlay.
	 */
	public void reset()
	{
		for(int j=0;j<grid[chapterIndex][1];j++)
		{
			for(int i=0;i<grid[chapterIndex][0];i++)
			{
				color[i][j]=lv[i][j];
				if(color[i][j]==1)
				{
					findViewById(100000+i*100+j).setBackgroundResource(item[chapterIndex][0]);
					findViewById(100000+i*100+j).startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
				}
				else
				{
					findViewById(100000+i*100+j).setBackgroundResource(android.R.color.transparent);
				}
			}
		}
	}
	
	public double scale(double n){	
		return _scale*n;
	}
	
	/**
	 * Example: a 1200x1920 screen gives _scale=1.5 and _scaleW=1080, so _addX=(1200-1080)/2=60 and
	 * the design is centred with 60-pixel margins.
	 */
	public void initOther(){
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		_scaleW = 720/1280.000*_screenH;//screenW/screenH=scaleW/scaleH;
		_scaleH = _screenH;
		_scale = _scaleH/1280.000;
		_addX = (_screenW-_scaleW)/2.000;
		
		Bundle bundle =getIntent().getExtras();
		chapterIndex = bundle.getInt("chapterIndex");
		lvIndex = bundle.getInt("lvIndex");
		// A missing "music" extra reads as 0, so a caller that omits it leaves the music as it is
		// on the first resume.
		if(bundle.getInt("music")==0)
			changeMusic = false;
		else
			changeMusic = true;
		lv = Play_Lv.getLv(chapterIndex, lvIndex);
		
		// Sized from grid, so chapterIndex must already be read; it is filled from lv in init.
		color = new int[grid[chapterIndex][0]][grid[chapterIndex][1]];
	}

	/**
	 * Touches become cell coordinates, then ACTION_DOWN fixes the start cell, ACTION_MOVE re-marks
	 * the selection each time the finger enters a new cell, and ACTION_UP applies it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if(clickable)
		{
			// Pixel-to-cell mapping. With _scale=1, _addX=0 and chapter 0, rawX=120 gives
			// (120-20)/97.067=1.03, which truncates to column 1.
			int X = (int) ((e.getRawX()-scale(colorStartX[chapterIndex])-_addX)/(scale(size[chapterIndex]+colorSpace))),
				Y = (int) ((e.getRawY()-scale(colorStartY[chapterIndex]))/(scale(size[chapterIndex]+colorSpace)));
			
			// Truncation sends points less than one cell outside to 0 or grid-1 already; these
			// checks also pull in points one further cell out (-1, or grid) to the edge. Points
			// farther out fail the range checks below.
			if(X==-1)
			{
				X=0;
			}
			else if(X==grid[chapterIndex][0])
			{
				X=grid[chapterIndex][0]-1;
			}
			if(Y==-1)
			{
				Y=0;
			}
			else if(Y==grid[chapterIndex][1])
			{
				Y=grid[chapterIndex][1]-1;
			}
					
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(X>=0 && X<=grid[chapterIndex][0]-1 && Y>=0 && Y<=grid[chapterIndex][1]-1)
					{
						startX=X;
						startY=Y;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A gesture that went down before touches were enabled has no start cell.
					if(startX==-1)
						break;
					// 1 if any cell had to be put back (state 2 or 4), else 2 if at least one cell
					// was removed. Once set, 1 is never downgraded, so a mixed selection plays the
					// fail sound even though its state-3 cells are removed.
					int isChange = 0;
					
					// A selection only ever lies on the start cell's row or column, so scanning
					// these two lines finds every marked cell. Cells marked 3 are removed (set to
					// 0), and cells marked 2 or 4 go back to 1.
					for(int i=0;i<grid[chapterIndex][0];i++)
					{
						if(color[i][startY]==2 || color[i][startY]==4)
						{
							findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
							color[i][startY]=1;
							if(isChange!=1)
								isChange=1;
						}
						else if(color[i][startY]==3)
						{
							findViewById(100000+i*100+startY).setBackgroundResource(android.R.color.transparent);
							color[i][startY]=0;
							if(isChange!=1)
								isChange=2;
						}					
					}
					for(int j=0;j<grid[chapterIndex][1];j++)
					{
						if(color[startX][j]==2 || color[startX][j]==4)
						{
							findViewById(100000+startX*100+j).setBackgroundResource(item[chapterIndex][0]);
							color[startX][j]=1;
							
							if(isChange!=1)
								isChange=1;
						}
						else if(color[startX][j]==3)
						{
							findViewById(100000+startX*100+j).setBackgroundResource(android.R.color.transparent);
							color[startX][j]=0;
							if(isChange!=1)
								isChange=2;
						}
					}
					
					switch(isChange)
					{
						case 1:
							Sound.play(this,R.raw.fail);
							break;
						case 2: 
							Sound.play(this,R.raw.correct);
							break;
					}
					
					// Clears all gesture state before checkFinish, so the next touch starts fresh
					// even if the board was not cleared.
					startX=-1;
					startY=-1;
					lastX=-1;
					lastY=-1;
					path=center;
					status = center;
					checkFinish();
					break;
				// Each move recomputes the whole selection from the start cell to the current
				// cell, rather than adding to the previous one.
				case MotionEvent.ACTION_MOVE:
					if(startX!=-1 && X>=0 && X<=grid[chapterIndex][0]-1 && Y>=0 && Y<=grid[chapterIndex][1]-1)
					{		
						// A drag that began on an empty cell re-anchors on the first filled cell
						// it reaches.
						if(color[startX][startY]==0 && color[X][Y]!=0){
							startX=X;
							startY=Y;
						}
						// Moves inside the same cell do nothing, which avoids repainting on every
						// small finger movement.
						if(lastX==X && lastY==Y)
							break;
						
						// empty counts empty cells inside the dragged span. temp counts the empty
						// cells met so far while scanning from the start cell, so the removal
						// cut-off can skip over gaps.
						int temp = 0,empty=0;
						// Dragging left along the start row: the span runs from startX down to X.
						if(startX>X && startY==Y)
						{
							path=horizontal;
							
							// If the start cell is empty, the start moves to the first filled cell
							// toward X. Setting i to -1 ends the loop.
							for(int i=startX;i>=X;i--)
							{
								if(color[startX][startY]==0 && color[i][Y]!=0)
								{
									startX=i;
									i=-1;
								}
							}
							
							for(int i=startX;i>=X;i--)
								if(color[i][startY]==0)
									empty++;
							
							// Every filled cell in the row is first reset to state 1, which clears
							// marks left by a longer earlier drag. Only cells inside the span are
							// then re-marked.
							for(int i=grid[chapterIndex][0]-1;i>=0 ;i--)
							{
								if(color[i][startY]!=0)
								{
									findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
									color[i][startY]=1;
									
									if(i<=startX && i>=X)
									{
										// Filled cells in the span. Example: startX=5, X=1, cell 3
										// empty gives 5-1+1-1=4.
										int selectNum = startX-X+1-empty;
										if(amount[chapterIndex]>selectNum)
										{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][1]);
											color[i][startY]=2;
										}
										else if(amount[chapterIndex]==selectNum)
										{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
											color[i][startY]=3;
										}
										else if(amount[chapterIndex]<selectNum)
										{
											// When the span holds too many cells, the first amount
											// filled cells from the start become state 3 and the
											// rest state 4. With amount=2, startX=5, cells 4 and 3
											// filled, the cut-off 5-(2+temp) keeps cells 5 and 4
											// as 3.
											if(i<=startX && i>startX-(amount[chapterIndex]+temp))
											{
												findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
												color[i][startY]=3;
											}
											else
											{
												findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][3]);
												color[i][startY]=4;
											}
										}
									}
								}
								else
								{
									// Counted only inside the span and in scan order, so at each
									// cell temp equals the gaps between it and the start.
									if(i<=startX && i>=X)
										temp++;
								}
							}	
						}
						else if(startX<X && startY==Y)
						{
							// Mirror of the leftward case for dragging right, scanning the row
							// from column 0 upward.
							path=horizontal;

							for(int i=startX;i<=X;i++)
							{
								if(color[startX][startY]==0 && color[i][Y]!=0)
								{
									startX=i;
									// After the move the start cell is filled, so the condition
									// cannot hold again and the restarted loop changes nothing.
									i=-1;
								}
							}
							
							for(int i=startX;i<=X;i++)
								if(color[i][startY]==0)
									empty++;
							
							for(int i=0;i<grid[chapterIndex][0];i++)
							{
								if(color[i][startY]!=0)
								{
									findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
									color[i][startY]=1;
									
									if(i>=startX && i<=X)
									{
										int selectNum = X+1-startX-empty;
										if(amount[chapterIndex]>selectNum)
										{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][1]);
											color[i][startY]=2;
										}
										else if(amount[chapterIndex]==selectNum)
										{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
											color[i][startY]=3;
										}
										else if(amount[chapterIndex]<selectNum)
										{
											if(i>=startX && i<startX+(amount[chapterIndex]+temp))
											{
												findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
												color[i][startY]=3;
											}
											else
											{
												findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][3]);
												color[i][startY]=4;
											}
										}
									}
								}
								else
								{
									if(i>=startX && i<=X)
										temp++;
								}
							}	
						}
						else if(startY>Y && startX==X)
						{
							// Vertical drag upward along the start column, with the same counting
							// as the row cases. The id expression equals startX*100+j.
							path=vertical;

							for(int j=startY;j>=Y;j--)
							{
								if(color[startX][startY]==0 && color[X][j]!=0)
								{
									startY=j;
									j=-1;
								}
							}
							
							for(int j=startY;j>=Y;j--)
								if(color[startX][j]==0)
									empty++;
							
							for(int j=grid[chapterIndex][1]-1;j>=0 ;j--)
							{
								if(color[startX][j]!=0)
								{
									findViewById(100000+j+(startX*100)).setBackgroundResource(item[chapterIndex][0]);
									color[startX][j]=1;
									
									if(j<=startY && j>=Y)
									{
										int selectNum = startY-Y+1-empty;
										if(amount[chapterIndex]>selectNum)
										{
											findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][1]);
											color[startX][j]=2;
										}
										else if(amount[chapterIndex]==selectNum)
										{
											findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][2]);
											color[startX][j]=3;
										}
										else if(amount[chapterIndex]<selectNum)
										{
											if(j<=startY && j>startY-(amount[chapterIndex]+temp))
											{
												findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][2]);
												color[startX][j]=3;
											}
											else
											{
												findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][3]);
												color[startX][j]=4;
											}
										}
									}
								}
								else
								{
									if(j>=Y && j<=startY)
										temp++;
								}
							}	
						}
						else if(startY<Y && startX==X)
						{
							// Vertical drag downward along the start column, scanning from row 0.
							path=vertical;

							for(int j=startY;j<=Y;j++)
							{
								if(color[startX][startY]==0 && color[X][j]!=0)
								{
									startY=j;
									j=-1;
								}
							}
							
							for(int j=startY;j<=Y;j++)
								if(color[startX][j]==0)
									empty++;
							
							for(int j=0;j<grid[chapterIndex][1];j++)
							{
								if(color[startX][j]!=0)
								{
									findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][0]);
									color[startX][j]=1;
									
									if(j>=startY && j<=Y)
									{
										int selectNum = Y+1-startY-empty;
										if(amount[chapterIndex]>selectNum)
										{
											findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][1]);
											color[startX][j]=2;
										}
										else if(amount[chapterIndex]==selectNum)
										{
											findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][2]);
											color[startX][j]=3;
										}
										else if(amount[chapterIndex]<selectNum)
										{
											if(j>=startY && j<startY+(amount[chapterIndex]+temp))
											{
												findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][2]);
												color[startX][j]=3;
											}
											else
											{
												findViewById(100000+j+startX*100).setBackgroundResource(item[chapterIndex][3]);
												color[startX][j]=4;
											}
										}
									}
								}
								else
								{
									if(j>=startY && j<=Y)
										temp++;
								}
							}	
						}
						else if(startY!=Y || startX!=X)
						{
							// The finger has left both the start row and the start column. All
							// marks on that row and column are cleared, leaving only the start
							// cell as a one-cell selection.
							path=other;

							for(int i=0 ;i<grid[chapterIndex][0] ;i++)
							{
								if(color[i][startY]!=0)
								{
									findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
									color[i][startY]=1;
								}
							}
							for(int j=0 ;j<grid[chapterIndex][1] ;j++)
							{
								if(color[startX][j]!=0)
								{
									findViewById(100000+startX*100+j).setBackgroundResource(item[chapterIndex][0]);
									color[startX][j]=1;
								}
							}
							
							if(color[startX][startY]!=0)
							{
								findViewById(100000+startX*100+startY).setBackgroundResource(item[chapterIndex][1]);
								color[startX][startY]=2;
							}
						}
						else// still on the start cell
						{
							// Back on the start cell: the selection shrinks to that single cell,
							// as on a fresh press.
							if(color[startX][startY]!=0)
							{
								path = center;
								for(int i=0 ;i<grid[chapterIndex][0] ;i++)
								{
									if(color[i][startY]!=0)
									{
										findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
										color[i][startY]=1;
									}
								}
								for(int j=0 ;j<grid[chapterIndex][1] ;j++)
								{
									if(color[startX][j]!=0)
									{
										findViewById(100000+startX*100+j).setBackgroundResource(item[chapterIndex][0]);
										color[startX][j]=1;
									}
								}
								
								findViewById(100000+startX*100+startY).setBackgroundResource(item[chapterIndex][1]);
								color[startX][startY]=2;
							}
						}
						// Remembered so repeated moves within this cell are skipped.
						lastX=X;lastY=Y;
					}
					break;
				}
		}
		// Always consumes the event so the view keeps sending the move and up events of the
		// gesture, even while input is disabled.
		return true;
	}
	
	/**
	 * Reads the stored value of row id from column 1 as an integer string. If there is no row it
	 * returns 1, which is below any encoded progress value.
	 */
	private int DBGet(int id) {
		db.open();
		Cursor c = db.getTitle(id);
		int value = 1;
		if (c.moveToFirst())
			value = Integer.valueOf(c.getString(1));
		c.close();
		db.close();
		return value;
	}
	
	/**
	 * Starts a new instance of this screen for the following level. next keeps the music playing,
	 * and without a "music" extra the new instance does not restart it on its first resume.
	 */
	public void next()
	{
		next = true;
		Intent goToNextActivity = new Intent(getApplicationContext(), PlayView.class);
		goToNextActivity.putExtra("chapterIndex", chapterIndex);
		goToNextActivity.putExtra("lvIndex", lvIndex+1);
		startActivity(goToNextActivity);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * Unlike scale(), these stretch width and height independently to the full screen.
	 */
	public double scaleW(double n){	
		return n/720.000*_screenW;
	}
	public double scaleH(double n){	
		return n/1280.000*_screenH;
	}
	
	public void checkFinish()
	{
		// This local shadows the field; only this.finish below is seen by back().
		boolean finish = true;
		for(int j=0;j<grid[chapterIndex][1];j++)
		{
			for(int i=0;i<grid[chapterIndex][0];i++)
			{
				if(color[i][j] != 0)
				{
					finish = false;
					// Pushing both indices to their bounds ends both loops at the first filled
					// cell.
					i=grid[chapterIndex][0];
					j=grid[chapterIndex][1];
				}
			}
		}
				
		if(finish)
		{
			this.finish = true;
			db = new DBadapter(this);
			// Progress is encoded as (chapter+1)*100+(level+1), for example chapter index 2 and
			// level index 4 give 305. It is stored only if it beats the saved value.
			if(DBGet(1)<((chapterIndex+1)*100+(lvIndex+1)))
			{
				DBUpdateGrade (1, ((chapterIndex+1)*100+(lvIndex+1)));
			}
			
			if(lvIndex != 14)
				Sound.play(PlayView.this,R.raw.win1);
			else
				Sound.play(PlayView.this,R.raw.win2);
			
			final RelativeLayout completeRl = new RelativeLayout(this);
			completeRl.setBackgroundResource(R.drawable.play_completebg);
			
			// Tapping the completion overlay goes to the next level. On the boss level it shows
			// the chapter-finish picture instead, or EndingView after the chapter at index 7.
			completeRl.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if(lvIndex!=14)
						next();
					else
					{
						if(chapterIndex!=7)
						{
							// Stops further taps on the completion overlay while the finish
							// picture takes over.
							completeRl.setClickable(false);
							Image.addView(PlayView.this, R.drawable.play_finishbg, 0, bossRl, 0, 0, _screenW, _screenH);
							Image.addView(PlayView.this, finishBg[chapterIndex], 0, bossRl, _addX+scale(325.973), scale(233.285), scale(456.110), scale(456.110));
							Image.addView(PlayView.this, finishMouse[chapterIndex], 0, bossRl, _addX+scale(80.265), scale(440.484), scale(313.390), scale(733.308));
							// The layout is 1.3 screens wide and starts 0.3 screens to the left. A
							// tap on it leads to back(), which opens the chapter screen for the
							// next chapter.
							Relative.addView(bossRl, rl, 0, 0, -_screenW*0.3, 0, _screenW*1.3, _screenH);
							
							bossRl.setOnClickListener(new OnClickListener(){
								public void onClick(View arg0) {
									
									back();
								}
							});
							
								
							bossRl.startAnimation(AnimationUtils.loadAnimation(PlayView.this, R.anim.play_fadein));
						}
						else
						{
							Intent goToNextActivity = new Intent(getApplicationContext(), EndingView.class);
							startActivity(goToNextActivity);
							overridePendingTransition(0, 0);
							finish();
						}
					}
				}});
			
			// Level band for the completion animation: levels 0-3 use 0, 4-8 use 1, 9-13 use 2,
			// and the boss level uses 3.
			int temp = 0;
			if(lvIndex<4)
				temp = 0;
			else if(lvIndex<9)
				temp = 1;
			else if(lvIndex<14)
				temp = 2;
			else
				temp = 3;
			
			// Only non-boss levels get a second back button and the next arrow. Two play_next
			// images are placed at the same spot, and only the second one is animated.
			if(lvIndex != 14)
			{
				Button.addViewR(this, R.drawable.play_back, back2Id, completeRl, _addX+scale(10.001), scale(12.337), scale(94.000), scale(94.000)).setOnClickListener(this);
				
				
				Image.addView(this, R.drawable.play_next, 0, completeRl, scaleW(573.714), scaleH(972.277), scaleW(67.146), scaleH(56.422));
				Image.addViewR(this, R.drawable.play_next, 0, completeRl, scaleW(573.714), scaleH(972.277), scaleW(67.146), scaleH(56.422)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_next));
			}
			
			ImageView g = Image.addViewRR(this, mouse[chapterIndex][temp], 0, completeRl, _addX+scale(mouseX[chapterIndex][temp]), scale(mouseY[chapterIndex][temp]), scale(mouseW[chapterIndex][temp]), scale(mouseH[chapterIndex][temp]));
			AnimationDrawable frameAnimation = (AnimationDrawable) g.getBackground();
			
			
			Image.addView(this, R.drawable.play_complete, 0, completeRl, _addX+scale(46.543), scale(676.193), scale(626.914), scale(270.349));
			Relative.addView(completeRl, rl, 0, 0, _screenW, _screenH);
			
			completeRl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
			// The frame animation is started after its view has been added to the layout.
			frameAnimation.start();
			
			g.startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_mouse));
		} 
	}
	
	/**
	 * Plays one step of a timed sequence; the caller passes one of the t* values, and any other
	 * value does nothing. tBg must come first because it creates the bossRl that later steps add
	 * to.
	 */
	public void ending(int time)
	{		
		switch(time)
		{
			case tBg:
				bossRl= Relative.addViewCR(this, Color.rgb(35, 35, 35), 0, rl, 0, 0, _screenW, _screenH);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.wel_fadein);
				anim.setDuration(600);
				bossRl.startAnimation(anim);
			break;
			
			case tLight1:
				Image.addView(this, R.drawable.startanim_light1, 0 , bossRl, _addX+scale(276.478), 0, scale(168.045), scale(25.130));
				break;
			case tLight2:
				Animation last = AnimationUtils.loadAnimation(this, R.anim.startanim_light2);
				Image.addViewR(this, R.drawable.startanim_light2, 0 , bossRl, _addX+scale(97.272), 0, scale(526.455), scale(1038.850)).startAnimation(last);
				break;
			case tMouse1:
				last = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
				Image.addViewR(this, R.drawable.tut_mouse1, animMouse1Id , bossRl, _addX+scale(101.273), scale(380.772), scale(433.075), scale(660.094)).startAnimation(last);
				break;
			// Steps tMouse2 to tMouse7 alternate the image of the view created at tMouse1 between
			// two frames.
			case tMouse2:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
				break;
			case tMouse3:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
				break;
			case tMouse4:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
				break;
			case tMouse5:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
				break;
			case tMouse6:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
				break;
			case tMouse7:
				((ImageView)findViewById(animMouse1Id)).setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
				break;
			case tMouse8:
				anim = new AlphaAnimation(0, 1);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(1000);
				anim.setFillAfter(true);
				Image.addViewR(this, R.drawable.ending_em, animEMId , bossRl, _addX+scale(546.594), scale(227.402), scale(89.574), scale(215.411)).startAnimation(anim);
				break;
			case tMouse9:
				anim = new AlphaAnimation(0, 1);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(1000);
				anim.setFillAfter(true);
				Image.addViewR(this, R.drawable.ending_em, animEMId , bossRl, _addX+scale(546.594), scale(227.402), scale(89.574), scale(215.411)).startAnimation(anim);
				break;
		}
	}
	
	/**
	 * Updates the row and falls back to an insert when updateTitle reports failure, such as when
	 * the row does not exist yet.
	 */
	private void DBUpdateGrade(int id, int status) {
		db.open();
		if (!db.updateTitle(id, status))
			DBInsertGrade(id, status);
		db.close();
	}

	private void DBInsertGrade(int id, int status) {
		db.open();
		db.insertTitle(id, status);
		db.close();
	}
	
	/**
	 * After a cleared board it leaves at once. On the boss level it passes the next chapter and
	 * asks the chapter screen for music. Otherwise it runs the exit animation and leaves when that
	 * ends.
	 */
	public void back() {
		if(finish){
			next=true;
			Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
			if(lvIndex==14)
				goToNextActivity.putExtra("chapterIndex", chapterIndex+1);
			else
				goToNextActivity.putExtra("chapterIndex", chapterIndex);
			if(lvIndex!=14)
				goToNextActivity.putExtra("music", 0);
			else
				goToNextActivity.putExtra("music", 1);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
		else if(clickable)
		{
			// Turning input off first stops a second back or tap from starting the exit twice.
			clickable = false;
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.ch_title);
			anim.setInterpolator(new AnticipateInterpolator());
			anim.setFillAfter(true);
			
			findViewById(backId).startAnimation(anim);
			findViewById(retryId).startAnimation(anim);
			findViewById(titleId).startAnimation(anim);
			findViewById(numId).startAnimation(anim);
			
			anim = AnimationUtils.loadAnimation(this,R.anim.ch_fadeout);
			anim.setFillAfter(true);
			playLl.startAnimation(anim);
			
			// The screen is left only when the board's fade-out ends, so the exit animation plays
			// in full.
			anim.setAnimationListener(new AnimationListener(){

				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					next = true;
					Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
					goToNextActivity.putExtra("chapterIndex", chapterIndex);
					goToNextActivity.putExtra("music", 0);
					startActivity(goToNextActivity);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts only while input is enabled.
		if(keyCode==KeyEvent.KEYCODE_BACK )
			if(clickable)
				back();
		return false;
	}
	
	/**
	 * back and back2 share one path. Retry restores the level from lv. The banner stops the music
	 * and opens an external store page.
	 */
	public void onClick(View v) {
		if(clickable)
			switch(v.getId())
			{
				case backId:
				case back2Id:
					back();
					break;
				case retryId:
					reset();
					break;
				case adsId:
					Music.stop(this);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=daldenix.touchgrid"));
					startActivity(browserIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
			}
	}
}
