/*
 * Drives TutorialView through its two boards. Each test opens it with music 0 and waits for the
 * intro; at places points at cell centres as Game.cell does, but with one board size. Finishing
 * stores key 2 as 1 and opens chapter 0 with music 1; leaving by back stores nothing.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewTest {

	TutorialView t;

	@Before
	public void start() {
		t = open(TutorialView.class, intent(TutorialView.class).putExtra("music", 0));
		idle(700);
	}

	@After
	public void stopMusic() {
		Music.stop(null);
	}

	double[] at(int i, int j) {
		return new double[] {t._addX + t.scale(t.colorStartX + (i + .5) * t.size), t.scale(t.colorStartY + (j + .5) * t.size)};
	}

	@Test
	public void clearingBothBoardsStoresTutorialDoneAndOpensChapterOne() {
		// A three-cell drag along row 4 clears the first board and moves to index 1; the same drag
		// does not finish the second, a four-cell drag down column 3 does.
		drag(t.playLl, at(2, 4), at(3, 4), at(4, 4));
		assertEquals(1, t.index);
		drag(t.playLl, at(2, 4), at(3, 4), at(4, 4));
		assertFalse(t.finish);
		drag(t.playLl, at(3, 3), at(3, 4), at(3, 5), at(3, 6));
		assertTrue(t.finish);
		t.rl.getChildAt(t.rl.getChildCount() - 1).performClick();
		t.bossRl.performClick();
		assertEquals(1, key(2));
		ChapterView c = follow(t, ChapterView.class);
		assertEquals(0, c.chapterIndex);
		assertEquals(1, c.getIntent().getIntExtra("music", -1));
	}

	@Test
	public void fingerDownDuringTheIntroMovesNothingAndClearsPlayCorrect() {
		recordSounds();
		ShadowChoreographer.setPaused(true);
		// Replaces the board opened before the test with one whose frames wait for the clock.
		t = open(TutorialView.class, intent(TutorialView.class).putExtra("music", 0));
		assertFalse(t.clickable);
		// The touch-down comes before clickable, so the later move and lift leave cell (2, 4) in
		// place.
		touch(t.playLl, MotionEvent.ACTION_DOWN, at(2, 4));
		runFrames(1000);
		assertTrue(t.clickable);
		touch(t.playLl, MotionEvent.ACTION_MOVE, at(3, 4));
		touch(t.playLl, MotionEvent.ACTION_UP, at(3, 4));
		assertEquals(1, t.color[2][4]);
		drag(t.playLl, at(2, 4), at(3, 4), at(4, 4));
		drag(t.playLl, at(2, 4), at(3, 4));
		// The early touch plays nothing; only the later two drags play, correct then fail.
		assertEquals(Arrays.asList(R.raw.correct, R.raw.fail), sounds());
	}

	@Test
	public void backButtonLeavesForChapterOne() {
		t.findViewById(t.backId).performClick();
		idle(600);
		assertEquals(0, follow(t, ChapterView.class).chapterIndex);
		// -1 means key 2 has no row: leaving by back does not mark the tutorial done.
		assertEquals(-1, key(2));
	}
}
