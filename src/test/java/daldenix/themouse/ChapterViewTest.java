/*
 * Drives ChapterView under Robolectric through the Game helpers. Each test opens a chapter page
 * with the intent WelcomeView would send and waits for the title to settle, then checks which
 * level buttons react, which drawables and animations they show, which track Music plays and what
 * the page starts next. Progress is written to DBadapter key 1 before the page opens, because the
 * page reads it while building its buttons.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterViewTest {

	@Before
	public void sounds() {
		// Without this, MediaPlayer.create could not open the raw tracks, and Music.track would
		// never be set for the music assertions.
		recordSounds();
	}

	@After
	public void quiet() {
		// Music keeps its player in a static field that outlives every activity, so it is released
		// here; otherwise the next test would find its track already playing and skip starting it.
		Music.stop(RuntimeEnvironment.getApplication());
	}

	/** Opened as WelcomeView.nextPage opens it, and tappable once the title has come in. */
	private static ChapterView page(int chapterIndex) {
		// The extras go to chapterIndex, lvIndex and music in that order, so this asks for lvIndex
		// 0 and music 1.
		ChapterView cv = open(ChapterView.class, intent(ChapterView.class, chapterIndex, 0, 1));
		idle(700);
		return cv;
	}

	private static int look(ChapterView cv, int id) {
		// Drawables have no useful equality, so the resource each background was created from is
		// compared instead.
		return shadowOf(cv.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static boolean tappable(ChapterView cv, int id) {
		// A level counts as open exactly when ChapterView gave its button a touch listener; a
		// locked one has none.
		return shadowOf((View) cv.findViewById(id)).getOnTouchListener() != null;
	}

	private static String link(ChapterView cv) {
		// next consumes the intent, so each call checks the newest link once.
		Intent i = next(cv);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	// Progress 305 opens chapters 1-3 up to level 6, which bobs; a tap opens it.
	@Test
	public void progressOpensLevelsUpToTheCurrentOne() {
		// Read as chapter times 100 plus levels cleared: 305 is the third chapter (index 2) with 5
		// levels done, so level 6 is the current one.
		setKey(1, 305);
		ChapterView cv = page(2);
		// Button ids are (chapterIndex + 1) * 1000 + level number, so 3001 to 3015 are this page's
		// levels.
		for (int l = 1; l <= 15; l++)
			assertEquals("level " + l, l <= 6, tappable(cv, 3000 + l));
		// 2015 is the previous chapter's last level, fully open; 4001 is the next chapter's first,
		// still locked.
		assertTrue(tappable(cv, 2015));
		assertFalse(tappable(cv, 4001));
		// Cleared level 4 and current level 6 use the chapter's own drawables, which differ;
		// locked level 7 uses the shared ch_lv0.
		assertEquals(R.drawable.ch3_lv0, look(cv, 3004));
		assertEquals(R.drawable.ch3_lv1, look(cv, 3006));
		assertEquals(R.drawable.ch_lv0, look(cv, 3007));
		// Arrow ids are (chapterIndex + 1) * 10000 + level, so 30006 is over level 6; only the
		// current level's arrow gets arrowAnim, and cleared level 4's has none.
		assertSame(cv.arrowAnim, cv.findViewById(30006).getAnimation());
		assertTrue(cv.arrowAnim.hasStarted());
		assertNull(cv.findViewById(30004).getAnimation());
		// The lock overlay sits in the scrolling strip at 3 screen widths, the fourth page, the
		// first chapter not yet open.
		assertSame(cv.chapterRl, cv.lockRl.getParent());
		assertEquals(3 * cv._screenW, cv.lockRl.getLeft());

		double[] at = {100, 300};
		touch(cv.findViewById(3006), MotionEvent.ACTION_DOWN, at);
		touch(cv.findViewById(3006), MotionEvent.ACTION_UP, at);
		// A tap does not start PlayView at once; it starts only after the looper has run the
		// delay.
		assertNull(next(cv));
		idle(600);
		Intent play = next(cv);
		assertEquals(PlayView.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("chapterIndex", -1));
		// lvIndex is zero-based, so button 3006 gives 5.
		assertEquals(5, play.getIntExtra("lvIndex", -1));
	}

	// The buttons and a swipe (on the strip or from a level) turn the page and its music.
	@Test
	public void buttonsAndSwipesTurnThePageAndItsMusic() {
		setKey(1, 305);
		ChapterView cv = page(2);
		// The track follows the page: chapterIndex 2 plays bgm3.
		assertEquals(R.raw.bgm3, Music.track);
		// The chapter and track change on the click itself; only the scroll waits for the looper.
		cv.findViewById(cv.rightId).performClick();
		assertEquals(3, cv.chapterIndex);
		assertEquals(R.raw.bgm4, Music.track);
		assertTrue(Music.player.isPlaying());
		idle(400);
		// After the scroll the strip sits at -chapterIndex screen widths.
		assertEquals(-3 * cv._screenW, cv.chapterRl.getLeft());

		// A 150 px drag right turns back; an 80 px drag left that starts on level 3001 still turns
		// forward; a 40 px drag turns nothing.
		drag(cv.chapterRl, new double[] {50, 300}, new double[] {200, 300});
		assertEquals(2, cv.chapterIndex);
		assertEquals(R.raw.bgm3, Music.track);
		drag(cv.findViewById(3001), new double[] {150, 300}, new double[] {70, 300});
		assertEquals(3, cv.chapterIndex);
		drag(cv.chapterRl, new double[] {200, 300}, new double[] {160, 300});
		assertEquals(3, cv.chapterIndex);
		idle(700);
		// None of these drags counted as a level tap, so nothing was started even after the wait.
		assertNull(next(cv));
		assertEquals(R.raw.bgm4, Music.track);
	}

	// The settings popup, its links, its back area and back key; then back leaves.
	@Test
	public void settingsPopupOpensLinksAndCloses() {
		ChapterView cv = page(0);
		cv.findViewById(cv.settingId).performClick();
		// The popup is built only after a delay, so it is still null right after the click.
		assertNull(cv.mPopupWindow);
		idle(600);
		assertTrue(cv.mPopupWindow.isShowing());
		cv.facebook.performClick();
		assertEquals("https://www.facebook.com/examplestudio", link(cv));
		cv.website.performClick();
		assertEquals("http://www.examplestudio.example/", link(cv));
		cv.settingBack.performClick();
		// Closing drops the popup entirely rather than just hiding it.
		assertNull(cv.mPopupWindow);

		cv.findViewById(cv.settingId).performClick();
		idle(600);
		assertNotNull(cv.mPopupWindow);
		// The first back only closes the popup and starts nothing; the second leaves for
		// WelcomeView.
		cv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(cv.mPopupWindow);
		assertNull(next(cv));
		cv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(WelcomeView.class.getName(), next(cv).getComponent().getClassName());
	}

	// The ads button opens the store.
	@Test
	public void adsButtonOpensTheStore() {
		ChapterView cv = page(0);
		cv.findViewById(cv.adsId).performClick();
		// The link names another package's store page, not the game's own.
		assertEquals("market://details?id=daldenix.touchgrid", link(cv));
	}
}
