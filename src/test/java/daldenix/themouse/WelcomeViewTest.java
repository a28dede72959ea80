/*
 * Checks the launch and title flow with frames in real time: LogoView ignores back and opens
 * WelcomeView after about 2.5 s; the title ignores taps until the rate button is in; a first tap
 * plays an intro that pausing freezes, then opens TutorialView; with key 2 stored a tap opens the
 * chapter set by progress in key 1.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeViewTest {

	/** Frames wait for the clock, so animations take their real time. */
	@Before
	public void realFrames() {
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void stopMusic() {
		Music.stop(null);
	}

	@Test
	public void launcherPlaysLogoThenOpensTitleIgnoringBack() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("daldenix.themouse");
		assertEquals(LogoView.class.getName(), launch.getComponent().getClassName());
		LogoView logo = open(LogoView.class, launch);
		runFrames(500);
		// Back, pressed and released within the first second, neither finishes the logo nor starts
		// anything.
		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		runFrames(500);
		assertFalse(logo.isFinishing());
		assertNull(next(logo));
		runFrames(1500);
		follow(logo, WelcomeView.class);
	}

	@Test
	public void titleIgnoresTapsUntilRateButtonIsInThenRates() {
		WelcomeView w = open(WelcomeView.class, intent(WelcomeView.class));
		runFrames(4300);
		// At 4.3 s the tap leaves time at 0 and starts nothing.
		w.rl.performClick();
		runFrames(1000);
		assertEquals(0, w.time);
		assertNull(next(w));
		assertTrue(w.clickable);
		w.findViewById(w.rate1Id).performClick();
		Intent rate = next(w);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=daldenix.themouse", rate.getDataString());
	}

	@Test
	public void firstTapPlaysIntroFrozenByPauseThenOpensTutorial() {
		ActivityController<WelcomeView> c = Robolectric.buildActivity(WelcomeView.class, intent(WelcomeView.class)).setup();
		WelcomeView w = c.get();
		runFrames(5500);
		w.rl.performClick();
		runFrames(10000);
		// While paused for 3 s, time stays where the 10 s of frames left it.
		int t = w.time;
		c.pause();
		runFrames(3000);
		assertEquals(t, w.time);
		c.resume();
		// The wait left is 29000 - t, measured from the value reached before the pause.
		runFrames(29000 - t);
		assertNull(next(w));
		runFrames(600);
		assertEquals(0, follow(w, TutorialView.class).getIntent().getIntExtra("music", -1));
	}

	@Test
	public void returningTapOpensChapterOfProgress() {
		setKey(2, 1);
		// Progress to expected chapter: none gives 0, 305 gives 2, 315 gives 3, 815 gives 0.
		for (int[] c : new int[][] {{0, 0}, {305, 2}, {315, 3}, {815, 0}}) {
			if (c[0] > 0)
				setKey(1, c[0]);
			WelcomeView w = open(WelcomeView.class, intent(WelcomeView.class));
			runFrames(5500);
			w.rl.performClick();
			assertEquals(c[1], follow(w, ChapterView.class).chapterIndex);
		}
	}
}
