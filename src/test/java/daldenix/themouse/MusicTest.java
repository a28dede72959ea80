package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Before
	public void record() {
		recordSounds();
	}

	@After
	public void quiet() {
		Music.stop(RuntimeEnvironment.getApplication());
	}

	private static void settings(ChapterView cv) {
		cv.findViewById(cv.settingId).performClick();
		idle(600);
	}

	/** Opens a screen and keeps its controller, to pause it as Android does when it hands over. */
	private static <T extends Activity> ActivityController<T> run(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		idle(700);
		return c;
	}

	/** Taps level 1; ChapterView is paused, as Android pauses it, before PlayView comes. */
	private static ActivityController<PlayView> level1(ActivityController<ChapterView> c) {
		double[] at = {100, 300};
		touch(c.get().findViewById(1001), MotionEvent.ACTION_DOWN, at);
		touch(c.get().findViewById(1001), MotionEvent.ACTION_UP, at);
		idle(600);
		return run(PlayView.class, next(c.pause().get()));
	}

	/** Chapter 1 level 1: a short pick goes back (fail), then a pair goes (correct). */
	private static void play(PlayView p) {
		drag(p.playLl, cell(p, 1, 5), cell(p, 1, 5));
		assertEquals(1, p.color[1][5]);
		drag(p.playLl, cell(p, 0, 1), cell(p, 4, 1));
		assertEquals(0, p.color[4][1]);
	}

	private static boolean shows(ImageView v, int image) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(Image.readBitMap(v.getContext(), image));
	}

	// Switched off, no screen plays the track or an effect (correct, fail, win1).
	@Test
	public void switchesOffSilenceEveryScreen() {
		ActivityController<ChapterView> c = run(ChapterView.class, intent(ChapterView.class, 0, 0, 1));
		ChapterView cv = c.get();
		assertEquals(R.raw.bgm1, Music.track);
		settings(cv);
		cv.musicOff.performClick();
		cv.soundOff.performClick();
		assertNull(Music.player);
		assertEquals(0, key(3));
		assertEquals(0, key(4));
		cv.settingBack.performClick();
		players.clear();

		PlayView p = level1(c).get();
		play(p);
		drag(p.playLl, cell(p, 1, 5), cell(p, 1, 6));
		assertTrue(p.finish);
		p.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		cv = follow(p, ChapterView.class);
		idle(700);
		cv.findViewById(cv.rightId).performClick();
		assertNull(Music.player);
		assertEquals(Arrays.asList(), sounds());
	}

	// A new screen reads the stored switches, and switching on plays again.
	@Test
	public void newScreenReadsSwitchesAndSwitchesOn() {
		setKey(3, 0);
		setKey(4, 0);
		ChapterView cv = run(ChapterView.class, intent(ChapterView.class, 2, 0, 1)).get();
		assertNull(Music.player);
		assertFalse(cv.music);
		assertFalse(cv.sound);
		settings(cv);
		assertTrue(shows(cv.musicIv, R.drawable.setting_music0));
		assertTrue(shows(cv.soundIv, R.drawable.setting_sound0));
		cv.musicOn.performClick();
		assertEquals(1, key(3));
		assertEquals(R.raw.bgm3, Music.track);
		assertTrue(Music.player.isPlaying());
		cv.soundOn.performClick();
		assertEquals(1, key(4));
		assertEquals(Arrays.asList(R.raw.bgm3, R.raw.level), sounds());
		assertTrue(shows(cv.soundIv, R.drawable.setting_sound1));
	}

	// The page's track plays on into the level and back, with its effects between.
	@Test
	public void trackCarriesIntoLevelAndBack() {
		ActivityController<ChapterView> c = run(ChapterView.class, intent(ChapterView.class, 0, 0, 1));
		MediaPlayer bgm = Music.player;
		ActivityController<PlayView> p = level1(c);
		play(p.get());
		assertSame(bgm, Music.player);
		assertTrue(bgm.isPlaying());
		p.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(600);
		run(ChapterView.class, next(p.pause().get()));
		assertSame(bgm, Music.player);
		assertTrue(bgm.isPlaying());
		assertEquals(Arrays.asList(R.raw.bgm1, R.raw.level, R.raw.fail, R.raw.correct), sounds());
	}
}
