/*
 * Runs a two-level tutorial for a block-clearing puzzle on a 7-column by 9-row board. A press
 * picks a start cell, and dragging along its row or column marks the blocks in the span against
 * the level's required count. Release clears the marked blocks only when exactly that many were
 * covered. All of this works through the shared color array and the start and last cell fields.
 * checkFinish advances from level 0 to level 1 and then shows a completion overlay whose taps lead
 * to back(), which records progress and returns to ChapterView.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialView extends Activity implements View.OnTouchListener, View.OnClickListener{
	/**
	 * False until the header intro animation ends; onTouch and onClick both do nothing while it is
	 * false.
	 */
	boolean clickable = false;
	/**
	 * Set only when the second level is cleared; back() then records the grade and leaves at once
	 * instead of playing the exit animation.
	 */
	boolean finish = false;
	/**
	 * Taken from the "music" extra; when false, the first onResume skips starting the music, and
	 * every later resume plays it.
	 */
	boolean changeMusic = true;
	
	RelativeLayout rl, bossRl;
	LinearLayout playLl;
	/**
	 * Layout assumes a 720x1280 design space; _scale maps design pixels to screen pixels by
	 * height, and _addX centres the design width horizontally.
	 */
	double _scale, _scaleW, _scaleH, _addX;
	int _screenW, _screenH;
	DBadapter db;
	
	/**
	 * Cell states indexed [x][y]: 0 empty, 1 idle block, 2 marked but fewer than amount, 3 marked
	 * within amount (cleared on release), 4 marked beyond amount (reverted on release).
	 */
	int [][] color;
	/**
	 * Top-left of the first cell in design pixels: the board sits at x 15 and y 178.199 with 5 px
	 * padding, giving 20 and 183.199.
	 */
	double colorStartX = 20;
	double colorStartY = 183.199;
	int colorSpace = 0;
	int mouse = R.anim.tut_mouse;
	double mouseX = 98.819;
	double mouseY = 179.633;
	double mouseW = 433.075;
	double mouseH = 683.238;
	int finishMouse = R.drawable.ch0_finishmouse;
	int finishBg = R.drawable.ch0_finishbg;
	int bg = R.drawable.ch1_bg;
	int playLlBg = R.drawable.play_grid1;
	int [] item = {R.drawable.ch0_i0, R.drawable.ch0_i1, R.drawable.ch0_i2, R.drawable.ch0_i3};
	int titleColor = Color.rgb(255,102,62);
	
	/**
	 * Blocks one swipe must cover for each level, also shown in the counter; index selects the
	 * entry.
	 */
	int [] amount = {2, 3};
	/**
	 * Level layouts indexed [level][x][y]. Level 0 has blocks at (2,4) and (4,4), so one swipe
	 * across row 4 covering 3 cells with 1 gap meets amount 2.
	 */
	int [][][] lv = 
		{
		{	
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,1,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,1,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0}
		},
		{
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,1,0,0,0,0},
			{0,0,0,1,1,1,1,0,0},
			{0,0,0,0,1,0,0,0,0},
			{0,0,0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0,0,0}
		}
	};
	
	/**
	 * Columns then rows; color, the view ids and the touch clamping all use these bounds.
	 */
	int [] grid = {7,9};
	/**
	 * Cell edge in design pixels: board height 883.602 minus 10 px padding, divided by 9 rows,
	 * gives 97.067.
	 */
	double size = 97.067;
	double playLlY = 178.199;
	double playLlH = 883.602;
	
	/**
	 * These two are final because onClick uses them as switch case labels, which need compile-time
	 * constants.
	 */
	final int backId = 1;
	final int retryId = 2;
	int titleId = 3;
	int numId = 4;
	int tut23Id = 5;
	int rightId = 6;
	int downId = 7;
	/**
	 * index is the current level (0 or 1); step tracks the level-1 hint, 0 showing the right arrow
	 * and 1 the down arrow.
	 */
	int index = 0;
	int step = 0;

	
	/**
	 * -1 means no gesture is in progress; onTouch ignores moves and releases until a press inside
	 * the board sets startX and startY.
	 */
	int startX = -1;
	int startY = -1;
	int lastX = -1;
	int lastY = -1;
	/**
	 * Values for path and status, describing how the current drag relates to the start cell.
	 */
	int center = 0;
	int horizontal = 1;
	int vertical = 2;
	int other = 3;
	int path = center;
	int status = center;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init(), which reads _scale, _addX and the color array that initOther
		// creates.
		initOther();
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(40, 40, 40));
		setContentView(rl);
		init();
		setPlayLlOnTouch();
	}
	
	public void setPlayLlOnTouch(){
		playLl.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rl = null;
		bossRl = null;
		playLl = null;
		db = null;
		color = null;
		item = null;
		amount = null;
		grid = null;
		lv = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Skips playback only on the first resume after a launch with music 0; resetting the flag
		// makes later resumes start bgm0 again, matching onPause stopping it.
		if(changeMusic){
			Music.play(this, R.raw.bgm0);
		}
		changeMusic = true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Music.stop(this);
	}
	
	public void init(){
		// Header row: back and retry buttons, title and the per-swipe counter, all offset by _addX
		// so they stay centred.
		Button.addViewR(this, R.drawable.play_back, backId, rl, _addX+scale(10.001), scale(12.337), scale(94), scale(94)).setOnClickListener(this);
		Button.addViewR(this, R.drawable.play_retry, retryId, rl, _addX+scale(114.001), scale(12.337), scale(94), scale(94)).setOnClickListener(this);
		Text.addView(this, R.drawable.play_title, titleId, rl, "Tutorial", scale(30), titleColor, _addX+scale(218.001), scale(12.337), scale(387.917), scale(94));
		Text.addViewR(this, R.drawable.play_num, numId, rl, amount[index]+"", scale(40), Color.rgb(40, 40, 40), _addX+scale(622.131), scale(13.557), scale(86.611), scale(92.78)).setPadding(0, 0, 0, (int)scale(10));
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_title);
		anim.setInterpolator(new OvershootInterpolator());
		// One Animation instance drives all four header views, so its single end callback marks
		// the point where input is enabled.
		findViewById(backId).startAnimation(anim);
		findViewById(retryId).startAnimation(anim);
		findViewById(titleId).startAnimation(anim);
		findViewById(numId).startAnimation(anim);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				clickable = true;
			}
		});
		
		playLl = new LinearLayout(this);
		playLl.setBackgroundResource(playLlBg);	
		playLl.setPadding((int)scale(5), (int)scale(5), (int)scale(5), (int)scale(5));
		playLl.setOrientation(LinearLayout.VERTICAL);
		// Builds one horizontal row per y and one cell per x, copying the level into color as it
		// goes.
		for(int y=0;y<grid[1];y++){
			LinearLayout ll = new LinearLayout(this);
			for(int x=0;x<grid[0];x++){			
				color[x][y] = lv[index][x][y];
				if(color[x][y] != 0){
					// Each cell's view id encodes its position as 100000 + x*100 + y; for example,
					// (3,5) is 100305. Every later lookup uses this id.
					Image.addViewW(this, item[0], 100000+(x*100+y), ll, x, y, grid[0]);
				}
				else{
					Image.addViewW(this, android.R.color.transparent, 100000+(x*100+y), ll, x, y, grid[0]);
				}
			}
			Linear.addView(ll, 0, playLl, grid[1]);
		}
		// Board placed at design x 15 with width 690 and height 883.602; touch mapping assumes
		// exactly these values plus the 5 px padding.
		Linear.addView(playLl, 0, rl, _addX + scale(15), scale(playLlY), scale(690), scale(playLlH));
		playLl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
		
		// Instruction image and the right-arrow hint for the first level.
		Image.addViewR(this, R.drawable.tut_2, tut23Id, rl, _addX+scale(43.039), scale(123), scale(635), scale(187)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.tut_23));
		anim = AnimationUtils.loadAnimation(this, R.anim.tut_right);
		Image.addViewR(this, R.drawable.tut_right, rightId, rl, _addX+scale(238.573), scale(587.183), scale(250), scale(65.412)).startAnimation(anim);
	}
	
	/**
	 * Reloads the current level into color and the cell views; it is used both for retry and when
	 * checkFinish advances to level 1.
	 */
	public void reset(){
		for(int y=0;y<grid[1];y++){
			for(int x=0;x<grid[0];x++){
				color[x][y] = lv[index][x][y];
				if(color[x][y]==1){
					findViewById(100000+(x*100+y)).setBackgroundResource(item[0]);
					findViewById(100000+(x*100+y)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.play_fadein));
				}else{
					findViewById(100000+(x*100+y)).setBackgroundResource(android.R.color.transparent);
				}
			}
		}
		
		// If the down-arrow hint is showing on level 1, restores the right arrow, since the level
		// restarts from its first swipe.
		if(index==1 && step==1){
			step = 0;
			findViewById(downId).getAnimation().cancel();
			findViewById(downId).clearAnimation();
			rl.removeView(findViewById(downId));
			Image.addViewR(this, R.drawable.tut_right, rightId, rl, _addX+scale(238.573), scale(587.183), scale(250), scale(65.412)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.tut_right));
		}
	}
	
	/**
	 * Converts a design-pixel value to screen pixels; for example, on a 1920 px tall screen _scale
	 * is 1.5, so 94 becomes 141.
	 */
	public double scale(double n){
		return (_scale * n);
	}
	
	public void initOther(){
		Display display = getWindowManager().getDefaultDisplay();
		_screenW = display.getWidth();
		_screenH = display.getHeight();
		// Design width is 0.5625 of the height (720/1280). On a 1200x1920 screen, _scaleW is 1080
		// and _addX is 60.
		_scaleW = 0.5625*_screenH;
		_scaleH = _screenH;
		_scale = _scaleH/1280;
		_addX = (_screenW - _scaleW)/2;
		color = new int[grid[0]][grid[1]];
		
		// A "music" extra of 0 means the previous screen's music should keep going, so the first
		// onResume must not restart it.
		if(this.getIntent().getExtras().getInt("music") == 0){
			changeMusic = false;
		}
		else{
			changeMusic = true;
		}
		
		db = new DBadapter(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(clickable){
			// Maps raw screen coordinates to a cell. With _scale 1 and _addX 0, rawX 320 gives
			// (320-20)/97.067 ≈ 3.09, which truncates to column 3.
			int nowX = (int)((event.getRawX()-scale(colorStartX)-_addX)/scale(size+colorSpace));
			int nowY = (int)((event.getRawY()-scale(colorStartY))/scale(size+colorSpace));
						
			// Truncation already maps slight overshoot to 0. A point more than one cell outside
			// gives -1 or grid size, and this pulls it back to the edge; anything further stays
			// out of range and is ignored below.
			if(nowX == -1){
				nowX = 0;
			}
			else if(nowX == grid[0]){
				nowX = grid[0]-1;
			}
			
			if(nowY == -1){
				nowY = 0;
			}
			else if(nowY == grid[1]){
				nowY = grid[1]-1;
			}
			
			int temp=0, numOfEmpty = 0;
			
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Only a press inside the board starts a gesture.
					if(nowX >= 0 && nowX <= grid[0]-1 && nowY >= 0 && nowY <= grid[1]-1){
						startX = nowX;
						startY = nowY;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A gesture that went down during the intro has no start cell.
					if(startX == -1)
						break;
					int sound=0;
					// Commits the drag. Only the start cell's row and column can hold marks, so
					// only they are scanned: 2 and 4 revert to blocks, and 3 are removed.
					for(int x=0;x<grid[0];x++){
						if(color[x][startY]==2 || color[x][startY]==4){
							findViewById(100000+(x*100+startY)).setBackgroundResource(item[0]);
							color[x][startY] = 1;
							sound = 1;
						}
						else if(color[x][startY]==3){
							findViewById(100000+(x*100+startY)).setBackgroundResource(android.R.color.transparent);
							color[x][startY] = 0;
							// A revert has priority, so any 2 or 4 plays the fail sound even if
							// some cells were cleared in the same release.
							if(sound!=1){
								sound = 2;
							}
						}
					}
					for(int y=0;y<grid[1];y++){
						if(color[startX][y]==2 || color[startX][y]==4){
							findViewById(100000+(startX*100+y)).setBackgroundResource(item[0]);
							color[startX][y] = 1;
							sound = 1;
						}
						else if(color[startX][y]==3){
							findViewById(100000+(startX*100+y)).setBackgroundResource(android.R.color.transparent);
							color[startX][y] = 0;
							if(sound!=1){
								sound = 2;
							}
						}
					}
					switch(sound){
						case 1:
							Sound.play(TutorialView.this, R.raw.fail);
							break;
						case 2:
							Sound.play(TutorialView.this, R.raw.correct);
							break;
					}
					
					// Level 1 needs row 4 emptied first; once (2,4), (3,4) and (4,4) are gone, the
					// hint switches to the down arrow for column 3.
					if(index==1&&step==0&&color[2][4]==0&&color[3][4]==0&&color[4][4]==0){
						step = 1;
						findViewById(rightId).getAnimation().cancel();
						findViewById(rightId).clearAnimation();
						rl.removeView(findViewById(rightId));
						Image.addViewR(TutorialView.this, R.drawable.tut_down, downId, rl, _addX+scale(328.013), scale(498.642), scale(64.789), scale(348.296)).startAnimation(AnimationUtils.loadAnimation(TutorialView.this, R.anim.tut_down));
					}
					// Ends the gesture so later moves are ignored until the next press.
					startX = -1;
					startY = -1;
					lastX = -1;
					lastY = -1;
					path = center;
					status = center;
					checkFinish();
					break;
				case MotionEvent.ACTION_MOVE:
					if(startX != -1 && nowX >= 0 && nowX <= grid[0]-1 && nowY >= 0 && nowY <= grid[1]-1){	
						// A drag that starts on an empty cell re-anchors at the first block the
						// finger reaches.
						if(color[startX][startY]==0 && color[nowX][nowY]!=0){
							startX = nowX;
							startY = nowY;
						}
						// The finger is still in the same cell as the last event, so the marks are
						// left as they are.
						if(lastX==nowX&&lastY==nowY){
							
						}
						else if(startX > nowX && startY == nowY){
							path = horizontal;
							/**Test if any block in path*/
							for(int i=startX;i>=nowX;i--){
								if(color[startX][startY]==0 && color[i][nowY]!=0){
									startX = i;
									i=-1;
								}
							}
							// Gaps in the span, so span length minus numOfEmpty is the number of
							// blocks covered.
							for(int i=startX;i>=nowX;i--){
								if(color[i][startY]==0)
									numOfEmpty++;
							}
							
							// Redraws the whole row from the right end. Every block is reset to 1
							// first, so cells that left the span lose their marks, and then blocks
							// inside the span are classed against amount.
							for(int i=grid[0]-1;i>=0;i--){
								if(color[i][startY]!=0){
									findViewById(100000+(i*100+startY)).setBackgroundResource(item[0]);
									color[i][startY] = 1;
									if(i>=nowX&&i<=startX){
										if(amount[index]>startX-nowX+1-numOfEmpty){
											findViewById(100000+(i*100+startY)).setBackgroundResource(item[1]);
											color[i][startY] = 2;
										}
										else if(amount[index]==startX-nowX+1-numOfEmpty){
											findViewById(100000+(i*100+startY)).setBackgroundResource(item[2]);
											color[i][startY] = 3;
										}
										else if(amount[index]<startX-nowX+1-numOfEmpty){
											// temp counts gaps already passed from startX,
											// stretching the window to the first amount blocks.
											// With amount 2, blocks at 6, 5, 3 and 2 and a gap at
											// 4, cells 6 and 5 get 3, and after temp becomes 1,
											// cells 3 and 2 get 4.
											if(i<=startX && i>startX-(amount[index]+temp)){
												findViewById(100000+(i*100+startY)).setBackgroundResource(item[2]);
												color[i][startY] = 3;
											}
											else{
												findViewById(100000+(i*100+startY)).setBackgroundResource(item[3]);
												color[i][startY] = 4;
											}
										}
									}
								}
								else if(i>=nowX&&i<=startX){
									temp++;
								}
							}	
						}
						else if(startX < nowX && startY == nowY){
							path = horizontal;
							// Setting i to -1 here restarts the scan at 0, but the start now holds
							// a block, so no further iteration changes it.
							for(int i=startX;i<=nowX;i++){
								if(color[startX][startY]==0 && color[i][nowY]!=0){
									startX = i;
									i=-1;
								}
							}
							for(int i=startX;i<=nowX;i++){
								if(color[i][startY]==0)
									numOfEmpty++;
							}
							
							for(int i=0;i<grid[0];i++){
								if(color[i][startY]!=0){
									findViewById(100000+(i*100+startY)).setBackgroundResource(item[0]);
									color[i][startY] = 1;
									if(i>=startX&&i<=nowX){
										if(amount[index]>nowX+1-startX-numOfEmpty){
											findViewById(100000+(i*100+startY)).setBackgroundResource(item[1]);
											color[i][startY] = 2;
										}
										else if(amount[index]==nowX+1-startX-numOfEmpty){
											findViewById(100000+(i*100+startY)).setBackgroundResource(item[2]);
											color[i][startY] = 3;
										}
										else if(amount[index]<nowX+1-startX-numOfEmpty){
											if(i>=startX && i<startX+(amount[index]+temp)){
												findViewById(100000+(i*100+startY)).setBackgroundResource(item[2]);
												color[i][startY] = 3;
											}
											else{
												findViewById(100000+(i*100+startY)).setBackgroundResource(item[3]);
												color[i][startY] = 4;
											}
										}
									}
								}
								else if(i>=startX&&i<=nowX){
									temp++;
								}
							}
							
						}
						else if(startY > nowY && startX == nowX){
							path = vertical;
							for(int i=startY;i>=nowY;i--){
								if(color[startX][startY]==0&&color[nowX][i]!=0){
									startY = i;
									i=-1;
								}
							}
							for(int i=startY;i>=nowY;i--){
								if(color[startX][i]==0)
									numOfEmpty++;
							}
							for(int i=grid[1]-1;i>=0;i--){
								if(color[startX][i]!=0){
									findViewById(100000+(i+startX*100)).setBackgroundResource(item[0]);
									color[startX][i] = 1;
									if(i>=nowY&&i<=startY){
										if(amount[index]>startY-nowY+1-numOfEmpty){
											findViewById(100000+(i+startX*100)).setBackgroundResource(item[1]);
											color[startX][i] = 2;
										}
										else if(amount[index]==startY-nowY+1-numOfEmpty){
											findViewById(100000+(i+startX*100)).setBackgroundResource(item[2]);
											color[startX][i] = 3;
										}
										else if(amount[index]<startY-nowY+1-numOfEmpty){
											if(i<=startY && i>startY-(amount[index]+temp)){
												findViewById(100000+(i+startX*100)).setBackgroundResource(item[2]);
												color[startX][i] = 3;
											}
											else{
												findViewById(100000+(i+startX*100)).setBackgroundResource(item[3]);
												color[startX][i] = 4;
											}
										}
									}
								}
								else if(i>=nowY&&i<=startY){
									temp++;
								}	
							}
						}
						else if(startY < nowY && startX == nowX){
							path = vertical;
							for(int i=startY;i<=nowY;i++){
								if(color[startX][startY]==0 && color[nowX][i]!=0){
									startY = i;
									i=-1;
								}
							}
							for(int i=startY;i<=nowY;i++){
								if(color[startX][i]==0)
									numOfEmpty++;
							}
							for(int i=0;i<grid[1];i++){
								if(color[startX][i]!=0){
									findViewById(100000+(i+startX*100)).setBackgroundResource(item[0]);
									color[startX][i] = 1;
									if(i>=startY&&i<=nowY){
										if(amount[index]>nowY+1-startY-numOfEmpty){
											findViewById(100000+(i+startX*100)).setBackgroundResource(item[1]);
											color[startX][i] = 2;
										}
										else if(amount[index]==nowY+1-startY-numOfEmpty){
											findViewById(100000+(i+startX*100)).setBackgroundResource(item[2]);
											color[startX][i] = 3;
										}
										else if(amount[index]<nowY+1-startY-numOfEmpty){
											if(i>=startY && i<startY+(amount[index]+temp)){
												findViewById(100000+(i+startX*100)).setBackgroundResource(item[2]);
												color[startX][i] = 3;
											}
											else{
												findViewById(100000+(i+startX*100)).setBackgroundResource(item[3]);
												color[startX][i] = 4;
											}
										}
									}
								}
								else if(i>=startY&&i<=nowY){
									temp++;
								}
							}
						}
						else if(startY == nowY && startX == nowX && color[startX][startY]!=0){
							path = center;
							for(int x=0;x<grid[0];x++){
								if(color[x][startY]!=0){
									findViewById(100000+(x*100+startY)).setBackgroundResource(item[0]);
									color[x][startY] = 1;
								}
							}
							for(int y=0;y<grid[1];y++){
								if(color[startX][y]!=0){
									findViewById(100000+(startX*100+y)).setBackgroundResource(item[0]);
									color[startX][y] = 1;
								}
							}
							findViewById(100000+(startX*100+startY)).setBackgroundResource(item[1]);
							color[startX][startY] = 2;
						}else if(startY != nowY || startX != nowX){
							path = other;
							for(int x=0;x<grid[0];x++){
								if(color[x][startY]!=0){
									findViewById(100000+(x*100+startY)).setBackgroundResource(item[0]);
									color[x][startY] = 1;
								}
							}
							for(int y=0;y<grid[1];y++){
								if(color[startX][y]!=0){
									findViewById(100000+(startX*100+y)).setBackgroundResource(item[0]);
									color[startX][y] = 1;
								}
							}
							if(color[startX][startY]!=0){
								findViewById(100000+(startX*100+startY)).setBackgroundResource(item[1]);
								color[startX][startY] = 2;
							}
						}
						// Remembered so the next move within the same cell skips all the
						// redrawing.
						lastX = nowX;
						lastY = nowY;
					}
					break;
			}
		}
		return true;
	}
	
	public void checkFinish(){
		// The local finish shadows the field; it is true only if every cell in color is 0.
		boolean finish = true;
		for(int y=0;y<grid[1];y++){
			for(int x=0;x<grid[0];x++){
				if(color[x][y]!=0){
					// Pushing both counters to their bounds exits both loops at the first
					// remaining block.
					y = grid[1];
					x = grid[0];
					finish = false;
				}
			}
		}
		if(finish){
			// Level 0 cleared: reset() with the new index loads level 1 while the hint and counter
			// fade out.
			if(index==0){
				index++;
				reset();
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.ch_fadeout);
				findViewById(tut23Id).startAnimation(anim);
				findViewById(numId).startAnimation(anim);
				
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					// After the fade-out, the counter shows level 1's amount and the hint image is
					// swapped, both fade back in, and then the hint's looping animation restarts.
					public void onAnimationEnd(Animation animation) {
						Animation anim = AnimationUtils.loadAnimation(TutorialView.this, R.anim.play_fadein);
						((TextView)findViewById(numId)).setText("3");
						((ImageView)findViewById(tut23Id)).setImageBitmap(Image.readBitMap(TutorialView.this, R.drawable.tut_3));
						findViewById(tut23Id).startAnimation(anim);
						findViewById(numId).startAnimation(anim);
						
						anim.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}
							public void onAnimationRepeat(Animation animation) {
							}
							public void onAnimationEnd(Animation animation) {
								findViewById(tut23Id).startAnimation(AnimationUtils.loadAnimation(TutorialView.this, R.anim.tut_23));
							}
						});
					}
				});
			}
			else{
				// Sets the field, so the next back() records the grade instead of playing the exit
				// animation.
				this.finish = true;
				
				Sound.play(TutorialView.this, R.raw.win1);
		    	final RelativeLayout completeRl = new RelativeLayout(TutorialView.this);
		    	completeRl.setBackgroundResource(R.drawable.play_completebg);
		    	// First tap on the completion overlay disables it and stacks the final screen on
		    	// top, whose tap calls back().
		    	completeRl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	    			completeRl.setClickable(false);
	    			bossRl = new RelativeLayout(TutorialView.this);
						Image.addView(TutorialView.this, R.drawable.play_finishbg, 0, bossRl, 0.0, 0.0, _screenW, _screenH);
						Image.addView(TutorialView.this, finishBg, 0, bossRl, _addX+scale(325.973), scale(233.285), scale(456.11), scale(456.11));
						Image.addView(TutorialView.this, finishMouse, 0, bossRl, _addX+scale(80.265), scale(440.484), scale(313.39), scale(733.308));
						Relative.addView(bossRl, rl, 0.0, 0.0, -_screenW*0.3, 0.0, _screenW*1.3, _screenH);
						bossRl.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								back();
							}
						});
						bossRl.startAnimation(AnimationUtils.loadAnimation(TutorialView.this, R.anim.play_fadein));
				}
			});
		    	
			// The animated mouse's frames are in its background AnimationDrawable, which is
			// started after the overlay is attached.
			ImageView mouseIv = Image.addViewRR(this, mouse, 0, completeRl, _addX+scale(mouseX), scale(mouseY), scale(mouseW), scale(mouseH));
		    	AnimationDrawable anim = (AnimationDrawable)mouseIv.getBackground();
	    		Image.addView(TutorialView.this, R.drawable.play_complete, 0, completeRl, _addX+scale(46.543), scale(676.193), scale(626.914), scale(270.349));
	    	    Relative.addView(completeRl, rl, 0.0, 0.0, _screenW, _screenH);
		    	    completeRl.startAnimation(AnimationUtils.loadAnimation(TutorialView.this, R.anim.play_fadein));
		    	    anim.start();
		    	    mouseIv.startAnimation(AnimationUtils.loadAnimation(TutorialView.this, R.anim.welcome_mouse));
			}
		}
	}
	
	/**
	 * Tries to update the stored grade and inserts a new row only when updateTitle reports false.
	 */
	private void DBUpdateGrade(int lv, int status) {
		db.open();
		if(!db.updateTitle(lv, status)){
			DBInsertGrade(lv, status);
		}
		db.close();
	}
	
	private void DBInsertGrade(int lv, int status){
		db.open();
		db.insertTitle(lv, status);
		db.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return false;
	}
	
	public void back(){	
		// After completion, saves the grade (2, 1) and switches to chapter 0 at once, passing
		// music 1.
		if(finish){
    		DBUpdateGrade(2, 1);
    		Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
        	goToNextActivity.putExtra("chapterIndex", 0);
        	goToNextActivity.putExtra("music", 1);
        	startActivity(goToNextActivity);
        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	finish();
		}
		else{
			// Unfinished exit: the header animates away, and fill-after keeps it hidden until the
			// switch.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.ch_title);
			anim.setInterpolator(new AnticipateInterpolator());
			anim.setFillAfter(true);
			findViewById(backId).startAnimation(anim);
			findViewById(retryId).startAnimation(anim);
			findViewById(titleId).startAnimation(anim);
			findViewById(numId).startAnimation(anim);
			
			// anim now refers to the board fade-out, so the listener below waits for the board,
			// not the header.
			anim = AnimationUtils.loadAnimation(this, R.anim.ch_fadeout);
			anim.setFillAfter(true);
			playLl.startAnimation(anim);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					Intent goToNextActivity = new Intent(getApplicationContext(), ChapterView.class);
					goToNextActivity.putExtra("chapterIndex", 0);
					goToNextActivity.putExtra("music", 1);
					startActivity(goToNextActivity);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			});		
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ignores taps until the intro animation has finished; retry only reloads the current
		// level and keeps index.
		if(clickable){
			int id = v.getId();
			switch(id){
			case backId:
				back();
				break;
			case retryId:
				reset();
				break;
			}
		}
	}
	
}
