/*
 * Plays the game's ending as a timed cutscene on a 720×1280 design canvas scaled to the screen
 * height, then moves on to LogoView. A Handler-posted Runnable adds 100 ms to the shared time
 * counter on each tick and passes it to ending(). ending() then adds, swaps, animates or removes
 * views on the cue whose constant equals that time. The loop only runs while animated is true:
 * onResume sets it and posts the first tick, onPause removes pending ticks, and the tEnd cue
 * clears it for good. Later cues reach earlier views again through the fixed ids given to them
 * when they were added.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class EndingView extends Activity {

	int _screenW;
	int _screenH;
	double _scaleW;
	double _scaleH;
	double _scale;
	double _addX;

	RelativeLayout bossRl;
	RelativeLayout rl;

	boolean animated = false;
	/**
	 * Elapsed cutscene time in ms. It is kept across pause and resume, so playback continues from
	 * the same cue rather than restarting.
	 */
	int time = 0;

	Handler handler;
	Runnable r;

	/**
	 * Cue times in ms. ending() compares them for exact equality with a counter that grows by 100,
	 * so each cue must be a multiple of 100 or it never fires; e.g. tMouse2 at 5100 fires on the
	 * 51st tick.
	 */
	final int tBg     =   100;
	final int tLight1 =  1600;
	final int tLight2 =  2600;
	final int tMouse1 =  4100;
	final int tMouse2 =  5100;
	final int tMouse3 =  5600;
	final int tMouse4 =  6100;
	final int tMouse5 =  6600;
	final int tMouse6 =  7100;
	final int tMouse7 =  7600;
	final int tMouse8 =  9100;
	final int tMouse9 = 10600;
	final int tMouse10 = 11600;
	final int tMouse11 = 12600;
	final int tMouse12 = 13400;
	final int tMouse13 = 14200;
	final int tMouse14 = 15000;
	final int tMouse15 = 15800;
	final int tMouse16 = 16600;
	final int tMouse17 = 17400;
	final int tBag1 = 18200;
	final int tBag2 = 19000;
	final int tBag3 = 19800;
	final int tLight3 = 21800;
	final int tBagOut = 22800;
	final int tEnd = 24300;

	/**
	 * Ids given to views when they are added, used with findViewById on later cues to reach those
	 * same views.
	 */
	int animMouse1Id = 5;
	int animMouse2Id = 17;
	int animEMId = 6;
	int animFId = 7;
	int animBag1Id = 8;
	int animBag2Id = 9;
	int animBag3Id = 10;
	int animBag4Id = 11;
	int animb1Id = 12;
	int animb2Id = 13;
	int animLight1Id = 14;
	int animLight2Id = 15;
	int animBag5Id = 16;
	int animEndId = 17;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		initOther();
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.rgb(40, 40, 40));
		setContentView(rl);

		handler = new Handler();
		// Each tick adds 100 before calling ending(), so the first tick handles time 100 (tBg).
		// The repost comes after ending() and checks animated, so a cue that clears animated also
		// stops the loop after its own tick.
		r = new Runnable() {
			@Override
			public void run() {
				time += 100;
				ending(time);
				if (animated)
					handler.postDelayed(this, 100);
			}
		};
		// animated is still false during onCreate, so no tick is posted here; the first one comes
		// from onResume.
		if (animated)
			handler.postDelayed(r, 100);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the layout, handler and runnable references once the activity is destroyed.
		rl = null;
		bossRl = null;
		handler = null;
		r = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Starts or resumes the tick loop and the background track each time the activity comes to
		// the foreground.
		animated = true;
		if (animated)
			handler.postDelayed(r, 100);
		Music.play(this, R.raw.bgm0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing pending ticks freezes time, so no cue runs while the activity is not visible.
		if (animated)
			handler.removeCallbacks(r);
		Music.stop(this);
	}

	/**
	 * Converts a length in 1280-high design units to pixels.
	 */
	public double scale(double num) {
		return _scale * num;
	}

	public void initOther() {
		// Fits the 720×1280 design to the screen height and centres it horizontally. On a
		// 1200×1920 screen, _scale is 1.5, the design width is 1080 and _addX is 60, so a design x
		// of 100 lands at 60 + 150 = 210 px.
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		_scaleW = _screenH * (720.0 / 1280);
		_scaleH = _screenH;
		_scale = _scaleH / 1280;
		_addX = (_screenW - _scaleW) / 2;
	}

	/**
	 * Runs the one cue scheduled for this time, if there is one; any other time does nothing. Cues
	 * depend on views added by earlier cues, and tBg must run first because it creates bossRl, the
	 * parent of every later view.
	 */
	public void ending(int time) {
		Animation anim;
		switch (time) {
		case tBg: { // Background Color Fade-in
			bossRl = Relative.addViewCR(this, Color.rgb(35, 35, 35), 0, rl, 0, 0, _screenW, _screenH);
			anim = AnimationUtils.loadAnimation(this, R.anim.wel_fadein);
			anim.setDuration(600);
			bossRl.startAnimation(anim);
		}
			break;

		case tLight1: { // Light1
			Image.addView(this, R.drawable.startanim_light1, animLight1Id, bossRl,
				_addX + scale(276.478), 0, scale(168.045), scale(25.13));
		}
			break;

		case tLight2: { // Light2
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_light2);
			ImageView iv = Image.addViewR(this, R.drawable.startanim_light2, animLight2Id, bossRl,
				_addX + scale( 97.272), 0, scale(526.455), scale(1038.850));
			iv.startAnimation(anim);
		}
			break;

		case tMouse1: { // 분신쥐W1
			// Adds the mouse view whose bitmap tMouse2 to tMouse7 then toggle between two frames
			// every 500 ms, from 5100 to 7600.
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = Image.addViewR(this, R.drawable.tut_mouse1, animMouse1Id, bossRl,
				_addX + scale(109.938), scale(332.274), scale(433.328), scale(660.094));
			iv.startAnimation(anim);
		}
			break;

		case tMouse2: { // 분신쥐W2
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
		}
			break;

		case tMouse3: { // 분신쥐S1
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
		}
			break;

		case tMouse4: { // 분신쥐S2
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
		}
			break;

		case tMouse5: { // 분신쥐A1
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
		}
			break;

		case tMouse6: { // 분신쥐A2
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse2));
		}
			break;

		case tMouse7: { // 분신쥐D1
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.tut_mouse1));
		}
			break;

		case tMouse8: { // E M
			// Fill-after keeps the fully opaque end state once the 500 ms linear fade-in finishes.
			AlphaAnimation animA = new AlphaAnimation(0.0f, 1.0f);
			animA.setInterpolator(new LinearInterpolator());
			animA.setDuration(500);
			animA.setFillAfter(true);
			ImageView iv = Image.addViewR(this, R.drawable.ending_em, animEMId, bossRl,
				_addX + scale(546.594), scale(227.402), scale(89.574), scale(215.411));
			iv.startAnimation(animA);
		}
			break;

		case tMouse9: { // F
			// addViewRR sets the resource as the background, so getBackground() returns the
			// frame-animation drawable that is started here.
			ImageView iv = Image.addViewRR(this, R.anim.ending_f, animFId, bossRl,
				_addX + scale(172.003), scale(401.303), scale(370.000), scale(399.040));
			AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
			frameAnimation.start();
		}
			break;

		case tMouse10: { // Remove EM
			bossRl.removeView(findViewById(animEMId));
		}
			break;

		// tMouse12 to tMouse16 cross-fade between the two mouse views. One view fades out while
		// the other gets a new bitmap and fades in, and the two views swap these roles on each
		// cue. F is brought to the top each time so both mouse views stay beneath it.
		case tMouse12: { // 시니스터W2
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadeout);
			findViewById(animMouse1Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = Image.addViewR(this, R.drawable.ending_mouse2, animMouse2Id, bossRl,
				_addX + scale(109.938), scale(332.274), scale(433.328), scale(660.094));
			iv.startAnimation(anim);
			findViewById(animFId).bringToFront();
		}
			break;

		case tMouse13: { // 시니스터S2
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadeout);
			findViewById(animMouse2Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.ending_mouse3));
			findViewById(animMouse1Id).startAnimation(anim);
			findViewById(animFId).bringToFront();
		}
			break;

		case tMouse14: { // 시니스터A2
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadeout);
			findViewById(animMouse1Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = (ImageView) findViewById(animMouse2Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.ending_mouse4));
			findViewById(animMouse2Id).startAnimation(anim);
			findViewById(animFId).bringToFront();
		}
			break;

		case tMouse15: { // 시니스터D2
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadeout);
			findViewById(animMouse2Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = (ImageView) findViewById(animMouse1Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.ending_mouse5));
			findViewById(animMouse1Id).startAnimation(anim);
			findViewById(animFId).bringToFront();
		}
			break;

		case tMouse16: { // 시니스터W1
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadeout);
			findViewById(animMouse1Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			ImageView iv = (ImageView) findViewById(animMouse2Id);
			iv.setImageBitmap(Image.readBitMap(this, R.drawable.ending_mouse6));
			findViewById(animMouse2Id).startAnimation(anim);
			findViewById(animFId).bringToFront();
		}
			break;

		case tMouse17: { // Remove mouse, F
			// Mouse1 is removed at once, while mouse2 fades out with fill-after and stays in the
			// layout but invisible. F's frame animation is stopped before its view is removed, and
			// then the first bag and its overlay are added.
			bossRl.removeView(findViewById(animMouse1Id));
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setFillAfter(true);
			findViewById(animMouse2Id).startAnimation(anim);
			AnimationDrawable frameAnimation = (AnimationDrawable) findViewById(animFId).getBackground();
			frameAnimation.stop();
			bossRl.removeView(findViewById(animFId));
			Image.addView(this, R.drawable.ending_bag1, animBag1Id, bossRl,
				_addX + scale(109.938), scale(332.274), scale(286.105), scale(682.469));
			Image.addView(this, R.drawable.ending_b1, animb1Id, bossRl,
				_addX + scale(204.951), scale(458.897), scale(335.863), scale(459.672));
		}
			break;

		case tBag1: {
			// Each bag cue fades the current bag out over 1500 ms, with fill-after keeping it
			// hidden, while the next bag fades in over the same 1500 ms at its own position.
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setDuration(1500);
			anim.setFillAfter(true);
			findViewById(animBag1Id).startAnimation(anim);
			bossRl.removeView(findViewById(animb1Id));
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			anim.setDuration(1500);
			ImageView iv = Image.addViewR(this, R.drawable.ending_bag2, animBag2Id, bossRl,
				_addX + scale(149.940), scale(404.551), scale(281.125), scale(610.336));
			iv.startAnimation(anim);
			Image.addView(this, R.drawable.ending_b2, animb2Id, bossRl,
				_addX + scale(126.053), scale(448.548), scale(428.164), scale(505.617));
		}
			break;

		case tBag2: {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setDuration(1500);
			anim.setFillAfter(true);
			findViewById(animBag2Id).startAnimation(anim);
			bossRl.removeView(findViewById(animb2Id));
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			anim.setDuration(1500);
			ImageView iv = Image.addViewR(this, R.drawable.ending_bag3, animBag3Id, bossRl,
				_addX + scale(206.250), scale(588.426), scale(340.031), scale(442.885));
			iv.startAnimation(anim);
		}
			break;

		case tBag3: {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setDuration(1500);
			anim.setFillAfter(true);
			findViewById(animBag3Id).startAnimation(anim);
			bossRl.removeView(findViewById(animBag3Id));
			anim = AnimationUtils.loadAnimation(this, R.anim.startanim_fadein);
			anim.setDuration(1500);
			ImageView iv = Image.addViewR(this, R.drawable.ending_bag4, animBag4Id, bossRl,
				_addX + scale(138.369), scale(816.965), scale(418.155), scale(245.679));
			iv.startAnimation(anim);
		}
			break;

		case tLight3: {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setFillAfter(true);
			findViewById(animBag4Id).startAnimation(anim);
			// bag5 uses the same rectangle as bag4, so it takes bag4's place while bag4 fades out.
			ImageView iv = Image.addViewR(this, R.drawable.ending_bag5, animBag5Id, bossRl,
				_addX + scale(138.369), scale(816.965), scale(418.155), scale(245.679));
			anim = AnimationUtils.loadAnimation(this, R.anim.ending_bag5);
			iv.startAnimation(anim);
			// light2 gets ending_light with fill-after so its final state holds, while light1
			// fades out.
			anim = AnimationUtils.loadAnimation(this, R.anim.ending_light);
			anim.setFillAfter(true);
			findViewById(animLight2Id).startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setFillAfter(true);
			findViewById(animLight1Id).startAnimation(anim);
		}
			break;

		case tBagOut: {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			anim.setFillAfter(true);
			findViewById(animBag5Id).startAnimation(anim);
		}
			break;

		case tEnd: {
			// Clearing animated and removing pending ticks ends the timer loop, so no cue follows
			// tEnd.
			animated = false;
			handler.removeCallbacks(r);
			anim = AnimationUtils.loadAnimation(this, R.anim.ending_theendanim);
			anim.setFillAfter(true);
			Image.addViewR(this, R.drawable.ending_theend, animEndId, bossRl,
				_addX + scale(169.660), scale(564.368), scale(381.678), scale(155.848)).startAnimation(anim);
			// When the final animation ends, the activity opens LogoView with a fade transition
			// and finishes itself.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					animated = false;
					handler.removeCallbacks(r);
					Intent intent = new Intent(getApplicationContext(), LogoView.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			});
		}
			break;
		}
	}

	/**
	 * Returns false for every key without passing it on to Activity.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

}
