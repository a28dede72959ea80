/*
 * Shows the logo on a white screen and runs logo_anim over the whole layout, then opens
 * WelcomeView and finishes when the animation ends. The logo's rectangle uses a 720×1280 design
 * scaled to the screen height and centred horizontally, computed by initOther before the logo is
 * added.
 */
package daldenix.themouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class LogoView extends Activity {

	int _screenW;
	int _screenH;
	double _scaleW;
	double _scaleH;
	double _scale;
	double _addX;

	RelativeLayout rl;

	int logoId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		rl = new RelativeLayout(this);
		rl.setBackgroundColor(0xffffffff);
		setContentView(rl);

		init();
		logoAnim();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rl = null;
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

	public void init() {
		// This must run first because the logo's position and size come from _scale and _addX.
		initOther();
		Image.addView(this, R.drawable.logo, logoId, rl,
			_addX + scale(248.594), scale(465.926), scale(252.916), scale(348.146));
	}

	public void logoAnim() {
		Animation anim;
		anim = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
		// The animation targets the root layout, so the logo and the white background animate
		// together.
		rl.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(getApplicationContext(), WelcomeView.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		});
	}

	public double scale(double num) {
		return _scale * num;
	}

	public void initOther() {
		_screenW = getWindowManager().getDefaultDisplay().getWidth();
		_screenH = getWindowManager().getDefaultDisplay().getHeight();
		_scaleW = _screenH * (720.0 / 1280);
		_scaleH = _screenH;
		_scale = _scaleH / 1280;
		_addX = (_screenW - _scaleW) / 2;
	}

	/**
	 * Every key returns false without reaching Activity.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
