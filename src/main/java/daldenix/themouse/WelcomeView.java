/*
 * Runs the game's welcome screen, built in code on one RelativeLayout and sized from a 720x1280
 * design that is scaled to the screen height and centred horizontally. onCreate reads two stored
 * values through DBadapter: one picks the mouse picture and entrance sequence, the other decides
 * what a tap does. initImgAnim chains the stars, ground, moon, title and mouse entrances, and only
 * when the rating button's animation ends are taps allowed. A tap either starts a Handler that
 * ticks every 100 ms into startAnim to play a timed cutscene ending in TutorialView, or opens
 * ChapterView at a chapter worked out from the stored progress. onPause and onResume stop and
 * restart both the music and the cutscene tick.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class WelcomeView extends Activity {
	/**
	 * Display size in pixels, filled by initOther before any view is placed.
	 */
	int _screenW, _screenH;
	/**
	 * _scaleH is the screen height, _scaleW the width of a 9:16 area of that height, and _scale
	 * the factor from the 1280 design height to pixels (1920 high gives 1.5).
	 */
	double _scaleW, _scaleH, _scale;
	/**
	 * Left offset that centres the 9:16 area: a 1200x1920 screen gives _scaleW 1080 and _addX 60.
	 * A screen narrower than 9:16 makes it negative.
	 */
	double _addX;
	RelativeLayout rl;
	RelativeLayout startRl;
	/**
	 * clickable and canStart are set true together only when the rating animation ends. The tap
	 * handler needs both, and clickable also gates the back key.
	 */
	boolean clickable = false;
	boolean canStart = false;

	/**
	 * Set false when the value stored at index 2 is 1. A tap then skips the cutscene and goes
	 * straight to chapters.
	 */
	boolean first = true;

	/**
	 * True while the cutscene ticks. The runnable reposts itself only while it holds, and
	 * onPause/onResume use it to remove or repost the tick.
	 */
	boolean animated = false;

	/**
	 * goTutor clears this so the onPause that follows its finish() leaves the music playing.
	 */
	boolean stopMusic = true;

	/**
	 * Set when stored progress equals 815. It selects the other mouse image and the shorter
	 * entrance path.
	 */
	boolean finishAll = false; // 破關

	/**
	 * View ids looked up with findViewById; they must not clash with each other or with the
	 * cutscene ids from 1001 up.
	 */
	final int groundId = 1, moonId = 2, titleId = 3, startId = 4, mouseId = 5, star1Id = 6, star2Id = 7,
			star3Id = 8, star4Id = 9, star5Id = 10, star6Id = 11, rate1Id = 12,
			rate2Id = 13;

	// 開始動畫
	Handler handler;
	Runnable animRunnable;
	/**
	 * Elapsed cutscene time in ms, raised by 100 each tick. startAnim acts only when it equals a
	 * step constant, so each constant must be a multiple of 100 or its step never fires.
	 */
	int time = 0;
	/**
	 * Cutscene step times in ms, matched as case labels in startAnim; tFinish ends the cutscene.
	 */
	final int tBg = 100, tLight1 = 1600, tLight2 = 2600, tMouse1 = 3600, tMouse2 = 5100,
			tMouse3 = 5900, tMouse4 = 6700, tMouse5 = 7500, tMouse6 = 9000,
			tMouse7 = 10200, tMouse8 = 10700, tMouse9 = 11200, tMouse10 = 12200,
			tMouse11 = 14200, tMouse12 = 16200, tMouse13 = 17700, tMouse13_2 = 19200,
			tMouse14 = 20700, tMouse15 = 21400, tMouse16 = 22100, tMouse17 = 24100,
			tMouse18 = 25100, tMouse19 = 25800, tMouse20 = 26000, tMouse21 = 26700,
			tMouse22 = 26900, tMouse23 = 27600, tMouse24 = 27800, tFinish = 29300;

	// id
	int animMouse1Id = 1001, animHungry1Id = 1002, animHungry2Id = 1003, animCloud1Id = 1004,
			animCloud2Id = 1005, animCloud3Id = 1006, animCheeseId = 1007, animMeatId = 1008,
			animMouse2Id = 1009, animMouse3Id = 1010, animMouse4Id = 1011,
			animMouse5Id = 1012, animMouse6Id = 1013;
	/**
	 * Opened and closed around every single read or write, so no connection stays open between
	 * calls.
	 */
	DBadapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Root container for all welcome images; the cutscene layer is added on top of it.
		rl = new RelativeLayout(this);
		rl.setBackgroundResource(R.drawable.welcome_bg);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are false until the entrance finishes, so taps during the intro do
				// nothing.
				if (canStart && clickable) {
					// Cleared at once, so later taps are ignored and the cutscene or navigation
					// starts only once.
					canStart = false;
					if (first) {
						animated = true;
						// Created inside onClick on the main thread, so each tick runs on the UI
						// thread where startAnim may touch views.
						handler = new Handler();
						animRunnable = new Runnable() {
							@Override
							public void run() {
								// Time rises before startAnim runs, so the first tick passes 100,
								// which is tBg.
								time += 100;
								startAnim(time);
								if (animated)
									handler.postDelayed(this, 100);
							}
						};
						if (animated)
							handler.postDelayed(animRunnable, 100);
					} else {
						nextPage();
					}
				}
			}
		});
		setContentView(rl);

		// The reads must come before init, because initImg and initImgAnim branch on finishAll.
		db = new DBadapter(this);
		if (DBGet(2) == 1) {
			first = false;
		} else {
			first = true;
		}

		if (DBGet(1) == 815) {
			finishAll = true;
		}
		// Comes after setContentView because initImgAnim finds the added views through the
		// activity's content view.
		init();
	}

	/**
	 * Reads the row for index via getTitle and parses column 1 as an int. If there is no row it
	 * returns 0; non-numeric text would throw NumberFormatException.
	 */
	private int DBGet(int index) {
		int value = 0;

		db.open();
		Cursor c = db.getTitle(index);
		if (c.moveToFirst()) { // 資料存在
			value = Integer.valueOf(c.getString(1));
		}
		c.close();
		db.close();
		return value;
	}

	/**
	 * Opens the tutorial with music extra 0 and closes this screen, so back does not return to it.
	 */
	public void goTutor() {
		// Must be set before finish() so the onPause it causes does not stop the music.
		stopMusic = false;
		Intent goToNextActivity = new Intent(getApplicationContext(), TutorialView.class);
		goToNextActivity.putExtra("music", 0);
		startActivity(goToNextActivity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Sends the player to the chapter screen with music extra 1.
	 */
	public void nextPage() {
		int progress = DBGet(1);
		// The hundreds digit, less one, picks the chapter index, so 305 gives 2. A value ending in
		// 15 moves on to the next index (315 gives 3), and exactly 815, or no progress yet (0),
		// goes to 0.
		int ch = progress / 100 - 1;

		// Without this test, 815 would go through the %100 branch: 815/100-1 = 7, plus 1 gives 8.
		// It is sent to 0 instead.
		if (progress == 815 || progress == 0) {
			ch = 0;
		} else if (progress % 100 == 15) {
			ch += 1;
		}

		Intent goToNextActivity = new Intent(getApplicationContext(),
				ChapterView.class);
		goToNextActivity.putExtra("chapterIndex", ch);
		goToNextActivity.putExtra("music", 1);
		startActivity(goToNextActivity);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Runs one cutscene step per tick; any time that matches no case does nothing. Views are found
	 * by id, so each must be added before the steps that read it: animMouse1Id is added at
	 * tMouse1, changed through tMouse13 and removed at tMouse14.
	 */
	public void startAnim(int time) {
		switch (time) {
		case tBg: { // 黑色背景
			// Dark full-screen layer over rl, the parent of every cutscene image, so each step
			// adds to or removes from startRl.
			startRl = Relative.addViewCR(this, Color.rgb(35, 35, 35), 0, rl, 0,
					0, _screenW, _screenH);
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.wel_fadein);
			alpha1.setDuration(600);
			startRl.startAnimation(alpha1);

			break;
		}
		case tLight1: { // 光圈
			// Every cutscene x is _addX plus a scaled design x, keeping the picture inside the
			// centred 9:16 area.
			Image.addView(this, R.drawable.startanim_light1, 0, startRl, _addX
					+ scale(276.478), 0, scale(168.045), scale(25.13));
			break;
		}
		case tLight2: { // 光圈
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_light2);
			Image.addViewR(this, R.drawable.startanim_light2, 0, startRl, _addX
					+ scale(97.272), 0, scale(526.455), scale(1038.85))
					.startAnimation(alpha1);
			break;
		}
		case tMouse1: { // 老鼠
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			Image.addViewR(this, R.drawable.startanim_mouse1, animMouse1Id,
					startRl, _addX + scale(182.322), scale(557.181),
					scale(427.420), scale(479.886)).startAnimation(alpha1);
			break;
		}
		// Changes the bitmap of the existing mouse view rather than adding a new one, so its
		// position and size stay.
		case tMouse2: { // 空虛的眼神
			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse2));

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(200);
			Image.addViewR(this, R.drawable.startanim_hungry1, animHungry1Id,
					startRl, _addX + scale(84.648), scale(752.408),
					scale(96.102), scale(74.717)).startAnimation(alpha1);
			break;
		}
		case tMouse3: { // 又嘴饞
			// The hungry1 view is removed here and a view with the same id is added again at
			// tMouse4, so only one view ever holds that id.
			startRl.removeView(findViewById(animHungry1Id));

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse3));

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(200);
			Image.addViewR(this, R.drawable.startanim_hungry2, animHungry2Id,
					startRl, _addX + scale(93.149), scale(854.883),
					scale(79.1), scale(33.645)).startAnimation(alpha1);
			break;
		}
		case tMouse4: { // 花心
			// hungry2 is removed here and added again with the same id at tMouse5.
			startRl.removeView(findViewById(animHungry2Id));

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(200);
			Image.addViewR(this, R.drawable.startanim_hungry1, animHungry1Id,
					startRl, _addX + scale(84.648), scale(752.408),
					scale(96.102), scale(74.717)).startAnimation(alpha1);

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse4));
			break;
		}
		case tMouse5: { // 難以專心
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(200);
			Image.addViewR(this, R.drawable.startanim_hungry2, animHungry2Id,
					startRl, _addX + scale(93.149), scale(854.883),
					scale(79.1), scale(33.645)).startAnimation(alpha1);

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse5));
			break;
		}
		case tMouse6: { // 睏倦
			// Removes both bubbles before the sleepy frame.
			startRl.removeView(findViewById(animHungry1Id));
			startRl.removeView(findViewById(animHungry2Id));

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse6));
			break;
		}
		case tMouse7: { // 雲
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(300);
			Image.addViewR(this, R.drawable.startanim_cloud1, animCloud1Id,
					startRl, _addX + scale(244.447), scale(521.245),
					scale(29.665), scale(29.782)).startAnimation(alpha1);
			break;
		}
		case tMouse8: { // 雲
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(300);
			Image.addViewR(this, R.drawable.startanim_cloud2, animCloud2Id,
					startRl, _addX + scale(201.913), scale(446.474),
					scale(48.634), scale(45.204)).startAnimation(alpha1);
			break;
		}
		case tMouse9: { // 雲
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(300);
			Image.addViewR(this, R.drawable.startanim_cloud3, animCloud3Id,
					startRl, _addX + scale(53.637), scale(274.706),
					scale(181.379), scale(160.421)).startAnimation(alpha1);
			break;
		}
		case tMouse10: { // 起士版
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(300);
			Image.addViewR(this, R.drawable.startanim_cheese, animCheeseId,
					startRl, _addX + scale(100.580), scale(318.605),
					scale(92.290), scale(69.376)).startAnimation(alpha1);

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse7));
			break;
		}
		case tMouse11: { // 肉版
			startRl.removeView(findViewById(animCheeseId));

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(300);
			Image.addViewR(this, R.drawable.startanim_meat, animMeatId,
					startRl, _addX + scale(95.645), scale(310.825),
					scale(100.664), scale(81.237)).startAnimation(alpha1);

			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse8));
			break;
		}
		case tMouse12: { // 移除肉與雲
			// Drops the meat and the three clouds, leaving only the mouse on the layer.
			startRl.removeView(findViewById(animMeatId));

			startRl.removeView(findViewById(animCloud1Id));
			startRl.removeView(findViewById(animCloud2Id));
			startRl.removeView(findViewById(animCloud3Id));
			break;
		}
		case tMouse13: { // 電影
			((ImageView) findViewById(animMouse1Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse9));
			break;
		}
		case tMouse13_2: { // 電影
			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(1500);
			// Placed on exactly the rect of animMouse1Id, so it fades in over the current frame.
			Image.addViewR(this, R.drawable.startanim_mouse10, animMouse6Id,
					startRl, _addX + scale(182.322), scale(557.181),
					scale(427.420), scale(479.886)).startAnimation(alpha1);
			break;
		}
		case tMouse14: { // 轉換老鼠
			// The fade-in started at 19200 for 1500 ms ends at 20700, which is tMouse14, so the
			// old mouse is hidden from view before it is removed.
			startRl.removeView(findViewById(animMouse1Id));

			Animation alpha2 = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			alpha2.setDuration(1500);
			// The faded view stays in the layout, so fill-after holds the animation's end state
			// instead of letting the view snap back.
			alpha2.setFillAfter(true);
			findViewById(animMouse6Id).startAnimation(alpha2);

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(1500);
			Image.addViewR(this, R.drawable.startanim_mouse11, animMouse2Id,
					startRl, _addX + scale(84.730), scale(584.147),
					scale(542.841), scale(446.031)).startAnimation(alpha1);
			break;
		}
		case tMouse15: { // 轉換老鼠
			Animation alpha2 = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			alpha2.setDuration(1500);
			alpha2.setFillAfter(true);
			// The same cross-fade: the previous mouse fades out while mouse12 fades in, each over
			// 1500 ms.
			findViewById(animMouse2Id).startAnimation(alpha2);

			Animation alpha1 = AnimationUtils.loadAnimation(this,
					R.anim.startanim_fadein);
			alpha1.setDuration(1500);
			Image.addViewR(this, R.drawable.startanim_mouse12, animMouse3Id,
					startRl, _addX + scale(119.762), scale(748.431),
					scale(527.328), scale(285.920)).startAnimation(alpha1);
			break;
		}
		case tMouse17: { // 跑起來
			Animation anim1 = AnimationUtils.loadAnimation(this,
					R.anim.welcome_mouse);
			Image.addViewR(this, R.drawable.startanim_mouse14, animMouse5Id,
					startRl, _addX + scale(212.855), scale(303.881),
					scale(280.016), scale(536.942)).startAnimation(anim1);
			// Starts after anim1 ends, so the running mouse plays two animations back to back on
			// one view.
			final Animation anim3 = AnimationUtils.loadAnimation(this,
					R.anim.welcome_mouse3);
			anim1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(animMouse5Id).startAnimation(anim3);
				}
			});
			break;
		}
		// From 25100 to 27800 the bitmap switches between mouse14 and mouse15 or mouse16 at 200 or
		// 700 ms gaps, which makes the shuffling motion.
		case tMouse18: { // 喬一喬
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse15));
			break;
		}
		case tMouse19: {
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse14));
			break;
		}
		case tMouse20: { // 喬一喬
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse16));
			break;
		}
		case tMouse21: {
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse14));
			break;
		}
		case tMouse22: { // 喬一喬
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse15));
			break;
		}
		case tMouse23: {
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse14));
			break;
		}
		case tMouse24: { // 喬一喬
			((ImageView) findViewById(animMouse5Id))
					.setImageBitmap(Image.readBitMap(this,
							R.drawable.startanim_mouse16));
			break;
		}
		case tFinish: {
			// With animated false the runnable does not repost after this step, and
			// removeCallbacks drops any tick already queued.
			animated = false;
			handler.removeCallbacks(animRunnable);
			goTutor();
			break;
		}
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the references to the views, handler and database adapter held by this screen.
		super.onDestroy();
		rl = null;
		startRl = null;
		handler = null;
		animRunnable = null;
		db=null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music starts on every resume. onPause stops it unless stopMusic was cleared.
		Music.play(this, R.raw.bgm0);
		if (animated) {
			// time is kept, so a cutscene that was paused goes on from the step it reached.
			handler.postDelayed(animRunnable, 100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (stopMusic) {
			Music.stop(this);
		}
		if (animated) {
			// Removing the queued tick stops time from advancing while the screen is hidden.
			handler.removeCallbacks(animRunnable);
		}
	}

	/**
	 * initOther must run first because all placement uses _scale and _addX; initImg must come
	 * before initImgAnim, which finds those views by id.
	 */
	public void init() {
		initOther();
		initImg();
		initImgAnim();
	}

	public void initImg() {
		// 星星
		Image.addView(this, R.drawable.welcome_star1, star1Id, rl, _addX
				+ scaleW(36.504), scaleH(294.115), scaleW(17.750),
				scaleH(17.750));
		Image.addView(this, R.drawable.welcome_star2, star2Id, rl, _addX
				+ scaleW(200.953), scaleH(200.953), scaleW(21.625),
				scaleH(21.625));
		Image.addView(this, R.drawable.welcome_star3, star3Id, rl, _addX
				+ scaleW(296.849), scaleH(37.374), scaleW(13), scaleH(13));
		Image.addView(this, R.drawable.welcome_star4, star4Id, rl, _addX
				+ scaleW(366.413), scaleH(352.550), scaleW(19.500),
				scaleH(19.500));
		Image.addView(this, R.drawable.welcome_star5, star5Id, rl, _addX
				+ scaleW(615.042), scaleH(383.398), scaleW(23.125),
				scaleH(23.125));
		Image.addView(this, R.drawable.welcome_star6, star6Id, rl, _addX
				+ scaleW(645.081), scaleH(289.230), scaleW(8.625),
				scaleH(8.625));

		// 地板
		Image.addView(this, R.drawable.welcome_ground, groundId, rl, 0,
				scale(757.962), scale(686.973), _screenW, -1000, scale(686.972));

		// 月亮
		Image.addView(this, R.drawable.welcome_moon, moonId, rl, _addX
				+ scale(431.361), scale(14.583), scale(285.206), scale(285.206));

		// 標題
		Image.addView(this, R.drawable.welcome_title, titleId, rl, _addX
				+ scale(151.404), scale(111.323), scale(417.333), scale(328));

		// 老鼠
		if (finishAll) { // 破關
			// Shown when finishAll holds, with its own position and size.
			Image.addView(this, R.drawable.welcome_mouse2, mouseId, rl, _addX
					+ scale(196.943), scale(677.613), scale(452.141),
					scale(438.345));
		} else {
			Image.addView(this, R.drawable.welcome_mouse, mouseId, rl, _addX
					+ scale(215.767), scale(495.372), scale(288.467),
					scale(553.145));
		}
	}

	/**
	 * Adds the start image, called only when the entrance reaches the point where the start prompt
	 * should appear.
	 */
	public void initStart() {
		Image.addView(this, R.drawable.welcome_start, startId, rl, _addX
				+ scale(188.569), scale(1094.394), scale(350.5), scale(72.5));
	}

	/**
	 * Adds the rating button. A click on it stops the music and opens the app's store page with
	 * ACTION_VIEW. When its animation ends, the rate2 image is laid over the same rect and taps
	 * are enabled.
	 */
	public void rating(int index) {
		Button.addViewR(this, R.drawable.rate1, rate1Id, rl, _addX
				+ scale(447.788), scale(501.194), scale(272.212),
				scale(240.806)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Music.stop(WelcomeView.this);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=daldenix.themouse"));
				startActivity(browserIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rating_anim);
		if (index == 1) {
			// The finishAll path calls rating(1) right at setup, so the 2500 ms offset holds it
			// back. rating(0) is already called late, after the mouse animations.
			anim.setStartOffset(2500);
		}
		findViewById(rate1Id).startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Image.addViewR(WelcomeView.this, R.drawable.rate2, rate2Id, rl, _addX
						+ scale(447.788), scale(501.194), scale(272.212),
						scale(240.806)).startAnimation(AnimationUtils.loadAnimation(WelcomeView.this, R.anim.ch_btn510));
				// The only place taps become possible: a tap is accepted from here on.
				canStart = true;
				clickable = true;
			}
		});
	}

	/**
	 * Starts every entrance animation, and on the normal path chains the mouse, start prompt and
	 * rating through end listeners.
	 */
	public void initImgAnim() {
		final Animation mouseAni = AnimationUtils.loadAnimation(this, R.anim.welcome_mouse);
		final Animation startAni = AnimationUtils.loadAnimation(this, R.anim.welcome_start);
		// The mouse waits 2000 ms, after the ground and moon begin at 1000 ms.
		mouseAni.setStartOffset(2000);

		final Animation mouseAni2 = AnimationUtils.loadAnimation(this, R.anim.welcome_mouse2);
		final Animation mouseAni3 = AnimationUtils.loadAnimation(this, R.anim.welcome_mouse3);
		// The normal path runs mouseAni, then the start prompt with mouseAni2, then mouseAni3 with
		// rating(0), each step waiting for the previous animation to end.
		if (!finishAll) {
			findViewById(mouseId).startAnimation(mouseAni);
			mouseAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					initStart();
					findViewById(startId).startAnimation(startAni);

					findViewById(mouseId).startAnimation(mouseAni2);
					mouseAni2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							findViewById(mouseId).startAnimation(mouseAni3);
							rating(0);
						}
					});
				}
			});
		} else {
			// On this path the mouse fades in while the start prompt and delayed rating are set up
			// at once, with no chaining.
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.play_fadein);
			ani.setStartOffset(2000);
			ani.setDuration(1200);
			findViewById(mouseId).startAnimation(ani);

			initStart();

			findViewById(startId).startAnimation(startAni);
			rating(1);
		}

		// animator 地板
		Animation anim = new TranslateAnimation(0, 0, (float) scale(523.974), 0);
		anim.setDuration(1000);
		anim.setStartOffset(1000);
		anim.setInterpolator(new OvershootInterpolator());
		findViewById(groundId).startAnimation(anim);

		// animator 月亮
		anim = new TranslateAnimation(0, 0, (float) scale(-350), 0);
		anim.setDuration(2000);
		anim.setStartOffset(1000);
		anim.setInterpolator(new BounceInterpolator());
		findViewById(moonId).startAnimation(anim);
		final Animation aa = AnimationUtils.loadAnimation(this, R.anim.welcome_moon);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(moonId).startAnimation(aa);
			}
		});

		// animator 標題
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_title);
		anim.setStartOffset(2500);
		findViewById(titleId).startAnimation(anim);
		// Follow-up title animation, started when the first title animation ends.
		final Animation aaa = AnimationUtils.loadAnimation(this, R.anim.welcome_title2);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(titleId).startAnimation(aaa);
			}
		});

		// animator 星星
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(1000);
		findViewById(star1Id).startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(1200);
		findViewById(star2Id).startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(1600);
		findViewById(star3Id).startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(900);
		findViewById(star4Id).startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(1500);
		findViewById(star5Id).startAnimation(anim);
		anim = AnimationUtils.loadAnimation(this, R.anim.welcome_star);
		anim.setStartOffset(800);
		findViewById(star6Id).startAnimation(anim);
	}

	/**
	 * Adds a black view over rl that fades from opaque to clear in 400 ms, stays clear through
	 * fill-after, and is returned to the caller. Its size is the design's 720x1280 scaled by
	 * _scale, not the raw screen size.
	 */
	public ImageView initOver() {
		Animation anmain = new AlphaAnimation(1.0f, 0.0f);
		anmain.setInterpolator(new LinearInterpolator());
		anmain.setDuration(400);
		anmain.setFillAfter(true);
		ImageView view = new ImageView(this);
		view.setBackgroundColor(Color.BLACK);
		view.setAnimation(anmain);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) scale(720), (int) scale(1280));
		params.leftMargin = 0;
		params.topMargin = 0;
		rl.addView(view, params);
		anmain.startNow();
		return view;
	}

	/**
	 * Keeps the aspect: design units times _scale, so 100 becomes 150 on a 1920-high screen.
	 */
	public double scale(double num) {
		return _scale * num;
	}

	/**
	 * Stretches on width alone: 36.504 on a 1080-wide screen gives 36.504/720*1080 = 54.756.
	 */
	public double scaleW(double num) {
		return num / (720) * _screenW;
	}

	/**
	 * Stretches on height alone, against the 1280 design height.
	 */
	public double scaleH(double num) {
		return num / (1280) * _screenH;
	}

	public void initOther() {
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();

		// A 1080x1920 screen gives _scaleW 1080, _scale 1.5 and _addX 0.
		_scaleW = 9.0 / 16.0 * _screenH;
		_scaleH = _screenH;
		_scale = _scaleH / 1280;
		_addX = (_screenW - _scaleW) / 2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// System.exit ends the whole process, and only when taps are enabled and no cutscene is
		// running. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (clickable) {
				if (!animated) {
					System.exit(0);
				}
			}
		}
		return false;
	}

	/**
	 * Writes value lv at index by trying an update first and inserting when updateTitle returns
	 * false.
	 */
	private void DBUpdateGrade(int lv, int index) {
		db.open();
		if (!db.updateTitle(lv, index)) {
			DBInsertGrade(lv, index);
		}
		db.close();
	}

	/**
	 * Opens, inserts and closes on its own, so it can also be called outside DBUpdateGrade.
	 */
	private void DBInsertGrade(int lv, int index) {
		db.open();
		db.insertTitle(lv, index);
		db.close();
	}
}
