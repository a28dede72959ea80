/*
 * Runs an on-device editor and tester for one chapter's grid of blocks. onCreate computes a scale
 * from the screen height, builds the header buttons and a grid of cell views whose ids encode
 * their column and row, and sends grid touches to onTouch. In test mode a tap toggles a cell of
 * the lv layout. In play mode a drag along a row or column marks cells in the color array, and
 * lifting the finger clears the ones chosen. lv is the shared source: changeNormal copies it into
 * color when play starts, and the back button logs it as array text.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Serves as the touch listener for the grid and as the click listener for the four header views.
 */
public class testView extends Activity implements View.OnTouchListener ,View.OnClickListener{
	/**
	 * _scale converts design units on a 1280-high canvas to pixels, _scaleW is the canvas width on
	 * screen, and _addX is the left margin that centres it; initOther sets all of them.
	 */
	double _addX,_scale,_scaleW,_scaleH;
	int _screenW,_screenH;
	
	RelativeLayout rl;
	LinearLayout playLl;
	/**
	 * testMode picks which half of onTouch runs; finish makes back leave without its exit
	 * animation.
	 */
	boolean testMode=true,finish=false;
	
	/**
	 * Play-mode state of each cell, indexed [x][y]: 0 empty (transparent), 1 normal, 2
	 * highlighted, 3 chosen for removal, 4 swept but beyond amount; states 1 to 4 show item images
	 * 0 to 3.
	 */
	int[][] color;
	/**
	 * Design-unit origin of the first cell for each chapter; onTouch divides a point's distance
	 * from it by size+colorSpace to find the cell.
	 */
	double[] colorStartX = {20,20,20,20,20,20,20,20};
	double[] colorStartY = {183.199,183.199,183.199,152.87,152.87,152.87,129.267,129.267};
	/**
	 * Gap between cells in design units, added to size to give the cell pitch.
	 */
	int colorSpace = 0;
	/**
	 * Four animation resources per chapter; the mouseX, mouseY, mouseW and mouseH tables below
	 * share the same [chapter][index] layout.
	 */
	int mouse[][] = {
			{R.anim.ch1_mouse1,R.anim.ch1_mouse2,R.anim.ch1_mouse3,R.anim.ch1_mouse4},
			{R.anim.ch2_mouse1,R.anim.ch2_mouse2,R.anim.ch2_mouse3,R.anim.ch2_mouse4},
			{R.anim.ch3_mouse1,R.anim.ch3_mouse2,R.anim.ch3_mouse3,R.anim.ch3_mouse4},
			{R.anim.ch4_mouse1,R.anim.ch4_mouse2,R.anim.ch4_mouse3,R.anim.ch4_mouse4},
			{R.anim.ch5_mouse1,R.anim.ch5_mouse2,R.anim.ch5_mouse3,R.anim.ch5_mouse4},
			{R.anim.ch6_mouse1,R.anim.ch6_mouse2,R.anim.ch6_mouse3,R.anim.ch6_mouse4},
			{R.anim.ch7_mouse1,R.anim.ch7_mouse2,R.anim.ch7_mouse3,R.anim.ch7_mouse4},
			{R.anim.ch8_mouse1,R.anim.ch8_mouse2,R.anim.ch8_mouse3,R.anim.ch8_mouse4}};
	double mouseX[][] = {
			{98.819,97.604,99.259,99.751},
			{100.499,100.499,98.523,13.013},
			{100.499,100.62,97.023,432.832},
			{98.821,98.821,165.98,167.121},
			{98.821,98.821,98.536,165.103},
			{98.821,98.821,98.688,99.067},
			{99.358,58.99,59.195,58.667},
			{98.821,98.821,98.819,99.143}};
	double mouseY[][] = {
			{179.633,177.806,178.539,180.908},
			{186.427,186.265,186.518,179.299},
			{223.608,226.977,223.609,223.608},
			{217.354,218.53,263.927,114.797},
			{207.819,208.446,207.819,229.533},
			{224.447,225.555,159.14,85.854},
			{229.693,230.207,214.056,214.056},
			{189.217,189.217,189.217,189.217}};
	double mouseW[][] = {
			{433.075,508.171,508.171,508.171},
			{433.076,433.076,433.076,545.569},
			{433.076,432.832,432.832,432.832},
			{433.076,433.076,366.414,366.413},
			{433.076,433.076,466.438,400.286},
			{433.076,433.076,433.076,433.076},
			{433.075,472.97,472.97,472.97},
			{433.076,433.076,433.076,433.076}};
	double mouseH[][] = {
			{683.238,683.238,683.238,683.238},
			{676.234,676.234,676.233,684.948},
			{638.992,638.991,638.991,638.991},
			{644.341,644.341,600.057,748.971},
			{655.051,655.051,655.051,633.337},
			{637.315,637.315,703.256,777.168},
			{632.892,632.892,648.815,648.815},
			{673.653,673.653,673.653,673.653}};
	int bg[] = {
			R.drawable.ch1_bg,
			R.drawable.ch2_bg,
			R.drawable.ch3_bg,
			R.drawable.ch4_bg,
			R.drawable.ch5_bg,
			R.drawable.ch6_bg,
			R.drawable.ch7_bg,
			R.drawable.ch8_bg};
	/**
	 * Grid backgrounds follow the same 3, 3, 2 grouping of chapters as grid, size, playLlY and
	 * playLlH.
	 */
	int playLlBg[] = {
			R.drawable.play_grid1,
			R.drawable.play_grid1,
			R.drawable.play_grid1,
			R.drawable.play_grid2,
			R.drawable.play_grid2,
			R.drawable.play_grid2,
			R.drawable.play_grid3,
			R.drawable.play_grid3};
	int item[][] = {
			{R.drawable.ch1_i0,R.drawable.ch1_i1,R.drawable.ch1_i2,R.drawable.ch1_i3},
			{R.drawable.ch2_i0,R.drawable.ch2_i1,R.drawable.ch2_i2,R.drawable.ch2_i3},
			{R.drawable.ch3_i0,R.drawable.ch3_i1,R.drawable.ch3_i2,R.drawable.ch3_i3},
			{R.drawable.ch4_i0,R.drawable.ch4_i1,R.drawable.ch4_i2,R.drawable.ch4_i3},
			{R.drawable.ch5_i0,R.drawable.ch5_i1,R.drawable.ch5_i2,R.drawable.ch5_i3},
			{R.drawable.ch6_i0,R.drawable.ch6_i1,R.drawable.ch6_i2,R.drawable.ch6_i3},
			{R.drawable.ch7_i0,R.drawable.ch7_i1,R.drawable.ch7_i2,R.drawable.ch7_i3},
			{R.drawable.ch8_i0,R.drawable.ch8_i1,R.drawable.ch8_i2,R.drawable.ch8_i3}};
	int titleColor[] = {
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62),
			Color.rgb(255, 102, 62)};
	/**
	 * How many filled cells a straight drag can choose; the number button cycles it from 2 to 8.
	 */
	int amount = 2;
	/**
	 * {columns, rows} per chapter, so every [chapterIndex][0] bound below is an x limit and every
	 * [1] bound is a y limit.
	 */
	int grid[][] = {
			{7,9},{7,9},{7,9},
			{8,11},{8,11},{8,11},
			{9,13},{9,13}};
	/**
	 * Cell size in design units. Columns × size comes close to 680, which is the 690 grid width
	 * less 10 of padding; for example 9 × 75.559 ≈ 680.0.
	 */
	double size[] = {
			97.067,
			97.067,
			97.067,
			85.002,
			85.002,
			85.002,
			75.559,
			75.559
			};
	/**
	 * Each value is 5 less than colorStartY, matching the padding inside the grid view.
	 */
	double playLlY[] = {
			178.199,
			178.199,
			178.199,
			147.87,
			147.87,
			147.87,
			124.267,
			124.267
	};
	double playLlH[] = {
			883.602,
			883.602,
			883.602,
			944.26,
			944.26,
			944.26,
			991.467,
			991.467
	};
	/**
	 * Level layout indexed [x][y]; 15×15 leaves room for the largest grid of 9 columns by 13 rows,
	 * and test mode only ever writes 0 or 1 into it.
	 */
	int lv[][] = {
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}
	};
	/**
	 * chapterIndex selects the row of every per-chapter table, so it must stay within 0..7.
	 */
	int chapterIndex = 7,lvIndex=0;
	
	/**
	 * Ids for the header views; cell ids start at 100000, so the two sets cannot clash.
	 */
	final int backId=1,retryId=2,titleId=3,numId=4;
	/**
	 * -1 in the start and last fields means no cell; center, horizontal, vertical and other are
	 * the codes stored in path and status.
	 */
	int startX = -1,startY = -1,lastX = -1,lastY = -1,center=0,horizontal = 1,vertical = 2,other = 3;
	int path = center,status = center;

	/**
	 * Order matters: initOther supplies the scale and color, rl must exist before init adds views
	 * to it, and the listener can only be set once init has created playLl.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOther();	
	    rl = new RelativeLayout(this);
	    rl.setBackgroundResource(bg[chapterIndex]);
	    this.setContentView(rl);
	    
	    init();
	    playLl.setOnTouchListener(this);
	}
	
	/**
	 * Drops references to the views and tables once the activity is gone; System.gc only requests
	 * a collection.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    rl = null;
	    playLl = null;
	    color = null;
	    bg = null;
	    playLlBg = null;
	    item = null;
	    titleColor = null;	    
	    grid = null;
	    size = null;
	    playLlY = null;
	    playLlH = null;
	    lv = null;
	    System.gc();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	/**
	 * Builds the screen in scaled design units: four header views along the top of the centred
	 * canvas, then one row of cell views per grid row, then the grid itself added to rl. It must
	 * run after initOther, since every position uses _scale and _addX.
	 */
	public void init(){
		Log.d("TheMouse","1");
		// The ids passed here are the ones init, back and onClick later look up with findViewById.
		Button.addViewR(this, R.drawable.play_back, backId,rl, _addX+scale(10.001), scale(12.337), scale(94),scale(94)).setOnClickListener(this);
		Button.addViewR(this, R.drawable.play_retry, retryId,rl, _addX+scale(114.001), scale(12.337), scale(94),scale(94)).setOnClickListener(this);
		Text.addViewR(this, R.drawable.play_title, titleId,rl, "TestMode", scale(30), titleColor[chapterIndex], _addX+scale(218.001), scale(12.337), scale(387.917),scale(94)).setOnClickListener(this);
		TextView tv = Text.addViewR(this, R.drawable.play_num, numId,rl, ""+amount, scale(40), Color.rgb(40, 40, 40), _addX+scale(622.131), scale(13.557), scale(86.611),scale(92.780));
		tv.setPadding(0, 0,0, (int) scale(10));
		tv.setOnClickListener(this);
		// One Animation instance is started on all four header views, so they animate together.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_title);
		anim.setInterpolator(new OvershootInterpolator());
		findViewById(backId).startAnimation(anim);
		findViewById(retryId).startAnimation(anim);
		findViewById(titleId).startAnimation(anim);
		findViewById(numId).startAnimation(anim);
		Log.d("TheMouse","2");
		//Play grid
		playLl = new LinearLayout(this);
		playLl.setBackgroundResource(playLlBg[chapterIndex]);
	    // The 5-unit padding matches the offset between the grid's origin (x 15, playLlY) and the
	    // touch origin (colorStartX, colorStartY).
	    playLl.setPadding((int)scale(5), (int)scale(5), (int)scale(5), (int)scale(5));
		playLl.setOrientation(LinearLayout.VERTICAL);
		Log.d("TheMouse","3");
		//cell views get the id 100000+x*100+y
		for(int y=0;y<grid[chapterIndex][1];y++){
			Log.d("TheMouse","a");
			LinearLayout ll = new LinearLayout(this);
			for(int x=0;x<grid[chapterIndex][0];x++){
				Log.d("TheMouse","b");
				// lv is read as [x][y], matching the cell id formula; filled cells show the
				// chapter's first item image.
				if(lv[x][y]!=0){
					Image.addViewW(this, item[chapterIndex][0], 100000+x*100+y, ll, x, y,grid[chapterIndex][0]);		
					Log.d("TheMouse","c1");
				}else{
					Image.addViewW(this, android.R.color.transparent, 100000+x*100+y, ll, x, y,grid[chapterIndex][0]);
					Log.d("TheMouse","c2");
				}
			}
			// The 0 is an id (none): each row goes below the last, so row 0 is on top.
			Linear.addView(ll,0, playLl, grid[chapterIndex][1]);
			Log.d("TheMouse","d");
		}
		// Placed at design x 15 with width 690; playLlY and playLlH give this chapter's top and
		// height.
		Linear.addView(playLl, 0, rl, _addX+scale(15), scale(playLlY[chapterIndex]), scale(690), scale(playLlH[chapterIndex]));
	    playLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
	    Log.d("TheMouse","4");
	}

	/**
	 * Converts design units to pixels; with _scale 1.5, scale(94) is 141.
	 */
	public double scale(double d){
		return d*_scale;
	}
	
	/**
	 * Must run before init and before any touch, since it sets the scale and allocates color.
	 */
	public void initOther(){
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		// The design canvas is 720×1280 (720/1280 = 0.5625), so its on-screen width follows from
		// the screen height.
		_scaleW = _screenH*0.5625;
		_scaleH = _screenH;
		_scale = _scaleH/1280;
		// Example: a 1200×1920 screen gives _scale 1.5, canvas width 1080 and _addX (1200 − 1080)
		// / 2 = 60.
		_addX = (_screenW-_scaleW)/2;
		// color is sized exactly to this chapter's columns × rows, whereas lv is a fixed 15×15.
		color = new int[grid[chapterIndex][0]][grid[chapterIndex][1]];
	}
	
	/**
	 * Maps the raw screen point to a grid cell on every event, then runs the test-mode or
	 * play-mode gesture logic. Gesture progress lives in startX/startY and lastX/lastY between
	 * events.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(testMode){			
			// Cell = (raw − margin − scaled origin) / scaled pitch, truncated. With chapter 7,
			// _scale 1.5, _addX 0 and rawX 200, (200 − 30) / 113.34 ≈ 1.5 gives column 1.
			int nowX = (int)((event.getRawX()-_addX-scale(colorStartX[chapterIndex]))/scale(size[chapterIndex]+colorSpace));
			int nowY = (int)((event.getRawY()-scale(colorStartY[chapterIndex]))/scale(size[chapterIndex]+colorSpace));
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A press outside the grid leaves startX at -1, so the UP branch ignores it.
				if(nowX>=0&&nowX<=grid[chapterIndex][0]-1&&nowY>=0&&nowY<=grid[chapterIndex][1]-1){
					startX = nowX;
					startY = nowY;					
				}
				break;
			case MotionEvent.ACTION_UP:
				// The cell toggled is the one where the touch went down, not where it was lifted.
				// Nothing toggles unless both the press and the release land inside the grid.
				if(startX!=-1&&nowX>=0&&nowX<=grid[chapterIndex][0]-1&&nowY>=0&&nowY<=grid[chapterIndex][1]-1){
					
					// Test mode edits only lv; color picks up the change when changeNormal runs on
					// the switch to play mode.
					if(lv[startX][startY]==0){
						findViewById(100000+startX*100+startY).setBackgroundResource(item[chapterIndex][0]);
						lv[startX][startY] = 1;
					}else if(lv[startX][startY]==1){
						findViewById(100000+startX*100+startY).setBackgroundResource(android.R.color.transparent);
						lv[startX][startY] = 0;
					}
				}
				startX = -1;
				startY = -1;
				lastX = -1;
				lastY = -1;
				path = center;
				status = center;
				break;
			default:
				break;
			}
		}else{
			// Same cell mapping as in test mode.
			int nowX = (int)((event.getRawX()-_addX-scale(colorStartX[chapterIndex]))/scale(size[chapterIndex]+colorSpace));
			int nowY = (int)((event.getRawY()-scale(colorStartY[chapterIndex]))/scale(size[chapterIndex]+colorSpace));
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(nowX>=0&&nowX<=grid[chapterIndex][0]-1&&nowY>=0&&nowY<=grid[chapterIndex][1]-1){
					startX = nowX;
					startY = nowY;					
				}
				break;
			// Each new cell the finger enters recomputes the marks along the start row or column
			// from scratch, so shortening the drag also shortens the marks.
			case MotionEvent.ACTION_MOVE:
				if(startX!=-1&&nowX>=0&&nowX<=grid[chapterIndex][0]-1&&nowY>=0&&nowY<=grid[chapterIndex][1]-1){
					// A drag that began on an empty cell adopts the first filled cell the finger
					// reaches as its start.
					if(color[startX][startY]==0&&color[nowX][nowY]!=0){
						startX = nowX;
						startY = nowY;
					}
					// MOVE fires many times inside one cell; skipping a repeat avoids redrawing
					// the same line.
					if(lastX==nowX&&lastY==nowY){
						break;
					}
					// temp counts holes already passed inside the span; numOfEmpty counts all
					// holes in it.
					int temp = 0;
					int numOfEmpty = 0;
					// Leftward drag along the start row. Example with amount 2 and filled cells at
					// x 5, 4 and 3, starting at 5 with the finger on 3: there are 3 filled cells,
					// more than amount, so x 5 and 4 become state 3 and x 3 becomes state 4.
					if(startX>nowX&&startY==nowY){
						path = horizontal;
						// If the start cell is empty, moves start to the first filled cell between
						// it and the finger; setting i to -1 stops the scan.
						for(int i=startX;i>=nowX;i--){
							if(color[startX][startY]==0&&color[i][nowY]!=0){
								startX = i;
								i=-1;
							}
						}
						// After this, startX−nowX+1−numOfEmpty is the number of filled cells
						// swept.
						for(int i=startX;i>=nowX;i--){
							if(color[i][startY]==0){
								numOfEmpty++;
							}
						}
						// Walks the whole row from its right end, so every filled cell is first
						// reset to state 1 and the span is met starting at startX.
						for(int i=grid[chapterIndex][0]-1;i>=0;i--){
							if(color[i][startY]!=0){
								findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
								color[i][startY]=1;
								if(i>=nowX&&i<=startX){
									// Fewer filled cells than amount: the span is only highlighted
									// (state 2). Exactly amount: all of them are chosen (state 3).
									if(amount>startX-nowX+1-numOfEmpty){
										findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][1]);
										color[i][startY]=2;
									}else if(amount==startX-nowX+1-numOfEmpty){
										findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
										color[i][startY]=3;
									}else if(amount<startX-nowX+1-numOfEmpty){
										// More than amount: i > startX−(amount+temp) holds exactly
										// while the filled cells from startX down to i number at
										// most amount, so those become state 3 and the rest state
										// 4.
										if(i<=startX&&i>startX-(amount+temp)){
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
											color[i][startY]=3;
										}else{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][3]);
											color[i][startY]=4;
										}
									}												
								}
							}else{
								if(i>=nowX&&i<=startX){
									temp++;
								}
							}
						}
						
					}else if(startX<nowX&&startY==nowY){
						// Mirror of the leftward case for a rightward drag. After a jump, i
						// becomes -1 and the scan runs on from 0, but the empty-start test then
						// fails, so startX moves at most once.
						path = horizontal;
						for(int i=startX;i<=nowX;i++){
							if(color[startX][startY]==0&&color[i][nowY]!=0){
								startX = i;
								i=-1;
							}
						}
						for(int i=startX;i<=nowX;i++){
							if(color[i][startY]==0){
								numOfEmpty++;
							}
						}
						for(int i=0;i<grid[chapterIndex][0];i++){
							if(color[i][startY]!=0){
								findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
								color[i][startY]=1;
								if(i>=startX&&i<=nowX){
									if(amount>nowX+1-startX-numOfEmpty){
										findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][1]);
										color[i][startY]=2;
									}else if(amount==nowX+1-startX-numOfEmpty){
										findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
										color[i][startY]=3;
									}else if(amount<nowX+1-startX-numOfEmpty){
										// Here the chosen cells are the amount filled ones counted
										// rightward from startX.
										if(i>=startX&&i<startX+(amount+temp)){
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][2]);
											color[i][startY]=3;
										}else{
											findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][3]);
											color[i][startY]=4;
										}
									}												
								}
							}else{
								if(i>=startX&&i<=nowX){
									temp++;
								}
							}
						}
						
						
					}else if(startY>nowY&&startX==nowX){
						// The same selection applied to the start column for an upward drag; the
						// ids use the same 100000+x*100+y formula with its terms reordered.
						path = vertical;
						for(int i=startY;i>=nowY;i--){
							if(color[startX][startY]==0&&color[nowX][i]!=0){
								startY = i;
								i=-1;
							}
						}
						for(int i=startY;i>=nowY;i--){
							if(color[startX][i]==0){
								numOfEmpty++;
							}
						}
						for(int i=grid[chapterIndex][1]-1;i>=0;i--){
							if(color[startX][i]!=0){
								findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][0]);
								color[startX][i]=1;
								if(i>=nowY&&i<=startY){
									if(amount>startY-nowY+1-numOfEmpty){
										findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][1]);
										color[startX][i]=2;
									}else if(amount==startY-nowY+1-numOfEmpty){
										findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][2]);
										color[startX][i]=3;
									}else if(amount<startY-nowY+1-numOfEmpty){
										if(i<=startY&&i>startY-(amount+temp)){
											findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][2]);
											color[startX][i]=3;
										}else{
											findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][3]);
											color[startX][i]=4;
										}
									}												
								}
							}else{
								if(i>=nowY&&i<=startY){
									temp++;
								}
							}
						}
						
						
					}else if(startY<nowY&&startX==nowX){
						// Downward drag along the start column, mirroring the upward case.
						path = vertical;
						for(int i=startY;i<=nowY;i++){
							if(color[startX][startY]==0&&color[nowX][i]!=0){
								startY = i;
								i=-1;
							}
						}
						for(int i=startY;i<=nowY;i++){
							if(color[startX][i]==0){
								numOfEmpty++;
							}
						}
						for(int i=0;i<grid[chapterIndex][1];i++){
							if(color[startX][i]!=0){
								findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][0]);
								color[startX][i]=1;
								if(i>=startY&&i<=nowY){
									if(amount>nowY+1-startY-numOfEmpty){
										findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][1]);
										color[startX][i]=2;
									}else if(amount==nowY+1-startY-numOfEmpty){
										findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][2]);
										color[startX][i]=3;
									}else if(amount<nowY+1-startY-numOfEmpty){
										if(i>=startY&&i<startY+(amount+temp)){
											findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][2]);
											color[startX][i]=3;
										}else{
											findViewById(100000+i+startX*100).setBackgroundResource(item[chapterIndex][3]);
											color[startX][i]=4;
										}
									}												
								}
							}else{
								if(i>=startY&&i<=nowY){
									temp++;
								}
							}
						}
						
						
					}else if(startY==nowY&&startX==nowX){
						// Finger back on the start cell: the start row and column return to state
						// 1, and only the start cell is highlighted, provided it is filled.
						if(color[startX][startY]!=0){
							path = center;
							for(int i=0;i<grid[chapterIndex][0];i++){
								if(color[i][startY]!=0){
									findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
									color[i][startY]=1;
								}
							}
							for(int i=0;i<grid[chapterIndex][1];i++){
								if(color[startX][i]!=0){
									findViewById(100000+startX*100+i).setBackgroundResource(item[chapterIndex][0]);
									color[startX][i]=1;
								}
							}
							findViewById(100000+startX*100+startY).setBackgroundResource(item[chapterIndex][1]);
							color[startX][startY]=2;
						}
					}else{
						// Diagonal position: nothing along the drag is marked; the start row and
						// column are reset, and the start cell is highlighted if it is filled.
						path = other;
						for(int i=0;i<grid[chapterIndex][0];i++){
							if(color[i][startY]!=0){
								findViewById(100000+i*100+startY).setBackgroundResource(item[chapterIndex][0]);
								color[i][startY]=1;
							}
						}
						for(int i=0;i<grid[chapterIndex][1];i++){
							if(color[startX][i]!=0){
								findViewById(100000+startX*100+i).setBackgroundResource(item[chapterIndex][0]);
								color[startX][i]=1;
							}
						}
						if(color[startX][startY]!=0){
							findViewById(100000+startX*100+startY).setBackgroundResource(item[chapterIndex][1]);
							color[startX][startY]=2;
						}
					}
					// Remembered so that later MOVE events in the same cell are skipped by the
					// check above.
					lastX = nowX;
					lastY = nowY;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A press outside the grid selected nothing.
				if(startX==-1)
					break;
				//selected cells (3) are removed, highlighted ones (2, 4) go back to normal
				for(int x=0;x<grid[chapterIndex][0];x++){
					// Marks only ever sit on the start row and column, so these two loops clear
					// them all; the shared start cell is seen by both, and the second loop finds
					// it already updated.
					if(color[x][startY]==2||color[x][startY]==4){
						findViewById(100000+x*100+startY).setBackgroundResource(item[chapterIndex][0]);
						color[x][startY]=1;
					}else if(color[x][startY]==3){
						findViewById(100000+x*100+startY).setBackgroundResource(android.R.color.transparent);
						color[x][startY]=0;
					}
				}
				for(int y=0;y<grid[chapterIndex][1];y++){
					if(color[startX][y]==2||color[startX][y]==4){
						findViewById(100000+startX*100+y).setBackgroundResource(item[chapterIndex][0]);
						color[startX][y]=1;
					}else if(color[startX][y]==3){
						findViewById(100000+startX*100+y).setBackgroundResource(android.R.color.transparent);
						color[startX][y]=0;
					}
				}
				// Reset so the next gesture starts with no selection.
				startX = -1;
				startY = -1;
				lastX = -1;
				lastY = -1;
				path = center;
				status = center;
				break;
			default:
				break;
			}
		}
		// Consumes every event, so the grid keeps receiving MOVE and UP after DOWN.
		return true;
	}
	
	/**
	 * Returns to ChapterView with the chapter index as an extra. With finish set it leaves at
	 * once; otherwise the header views play an exit animation, the grid fades out, and the switch
	 * happens when the fade ends.
	 */
	public void back(){
		if(finish){
			Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
			goToNextActivity.putExtra("chapterIndex", chapterIndex);
			startActivity(goToNextActivity);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
		}else{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.ch_title);				
			anim.setInterpolator(new AnticipateInterpolator());
			anim.setFillAfter(true);
			findViewById(backId).startAnimation(anim); 
			findViewById(retryId).startAnimation(anim); 
			findViewById(titleId).startAnimation(anim); 
			findViewById(numId).startAnimation(anim); 
			// fillAfter keeps each view in its end state until the next screen takes over.
			anim = AnimationUtils.loadAnimation(this, R.anim.ch_fadeout);
			anim.setFillAfter(true);
			playLl.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation a) {
					Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
					goToNextActivity.putExtra("chapterIndex", chapterIndex);
					startActivity(goToNextActivity);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					testView.this.finish();
				}
				public void onAnimationRepeat(Animation a) {}
				public void onAnimationStart(Animation a) {}
				});
		}
	}

	/**
	 * Overrides without calling super, so Activity's own key-down handling is skipped and every
	 * key is reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Redraws the grid from lv without touching color; any play-mode progress stays in color until
	 * changeNormal overwrites it.
	 */
	public void changeTest(){
		for(int y=0;y<grid[chapterIndex][1];y++){
			for(int x=0;x<grid[chapterIndex][0];x++){
				if(lv[x][y]==1){
					findViewById(100000+x*100+y).setBackgroundResource(item[chapterIndex][0]);
				}else{
					findViewById(100000+x*100+y).setBackgroundResource(android.R.color.transparent);	
				}
			}
		}
	}
	/**
	 * Starts a fresh play round: color becomes a copy of lv, so every cell is 0 or 1, and each
	 * view gets the normal image or transparency to match.
	 */
	public void changeNormal(){
		for(int y=0;y<grid[chapterIndex][1];y++){
			for(int x=0;x<grid[chapterIndex][0];x++){
				color[x][y]=lv[x][y];
				if(color[x][y]==1){
					findViewById(100000+x*100+y).setBackgroundResource(item[chapterIndex][0]);
				}else{
					findViewById(100000+x*100+y).setBackgroundResource(android.R.color.transparent);	
				}
			}
		}	
	}
	
	/**
	 * Dispatches on the ids assigned in init.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case backId:
			//dump the level layout to the log
			String log="{{";
			// The outer loop runs over columns, so each inner brace group is one column of lv from
			// top to bottom, with a trailing comma; a 2×2 grid with only (1,1) set logs
			// {{0,0,},{0,1,}},.
			for(int x=0;x<grid[chapterIndex][0];x++){
				for(int y=0;y<grid[chapterIndex][1];y++){
					log+=lv[x][y]+",";
				}
				if(x<grid[chapterIndex][0]-1) log+="},{";
			}
			log+="}},";
			Log.d("TheMouse", log);
			break;
		case retryId:
			// Test mode wipes the layout itself; play mode only reloads color from lv, undoing any
			// removals.
			if(testMode){
				for(int y=0;y<grid[chapterIndex][1];y++){
					for(int x=0;x<grid[chapterIndex][0];x++){
						lv[x][y]=0;
						findViewById(x*100+100000+y).setBackgroundResource(android.R.color.transparent);
					}
				}
			}else{
				for(int y=0;y<grid[chapterIndex][1];y++){
					for(int x=0;x<grid[chapterIndex][0];x++){
						color[x][y]=lv[x][y];
						if(color[x][y]==1){
							findViewById(x*100+100000+y).setBackgroundResource(item[chapterIndex][0]);
						}else{
							findViewById(x*100+100000+y).setBackgroundResource(android.R.color.transparent);
						}
					}
				}
				changeNormal();
			}
			break;
		case titleId:
			// Each switch shows the other array: test mode draws lv, and play mode restarts from a
			// fresh copy of it.
			testMode = !testMode;
			if(testMode){
				changeTest();
				TextView tv = (TextView)this.findViewById(titleId);
				tv.setText("TestMode");
			}else{
				changeNormal();
				TextView tv = (TextView)this.findViewById(titleId);
				tv.setText("PlayMode");
			}
			break;
		case numId:
			// Cycles amount through 2 to 8: 7 becomes 8, and 8 wraps to 2.
			amount = amount<=7? amount+1:2;
			TextView tv = (TextView)this.findViewById(numId);
			tv.setText(""+amount);
			break;
		}
	}
}
