/*
 * Exercises PlayView's board. Each test opens a level with ChapterView's extras, checks the board
 * matches Play_Lv and waits until clickable, then swipes between cell centres found by Game.cell.
 * Rule checks replace the board through lv, and the retry button rebuilds color from it, so they
 * do not depend on the stored levels. Outputs checked are color, progress in DBadapter key 1,
 * recorded effects and the next started screen.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PlayViewTest {

	@After
	public void stopMusic() {
		// Music.stop never reads its context, so null suffices.
		Music.stop(null);
	}

	/** Opens a level with ChapterView's extras, checks it shows Play_Lv's board, waits for the header. */
	private PlayView play(int c, int l) {
		PlayView p = open(PlayView.class, intent(PlayView.class, c, l));
		int[][] lv = Play_Lv.getLv(c, l);
		for (int i = 0; i < p.color.length; i++)
			assertArrayEquals(Arrays.copyOf(lv[i], p.color[i].length), p.color[i]);
		idle(600);
		assertTrue(p.clickable);
		return p;
	}

	/** Makes p's level a board with items at the given cells (i, j pairs). */
	private int[][] lv(PlayView p, int... cells) {
		// Same shape as color; 1 is an item, 0 an empty cell.
		int[][] b = new int[p.color.length][p.color[0].length];
		for (int k = 0; k < cells.length; k += 2)
			b[cells[k]][cells[k + 1]] = 1;
		// Only lv changes here; color and the screen stay as they were until retry or the boss
		// reveal rebuilds them from lv.
		return p.lv = b;
	}

	private void swipe(PlayView p, int i0, int j0, int i1, int j1) {
		drag(p.playLl, cell(p, i0, j0), cell(p, i1, j1));
	}

	private int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The completion overlay, the last view the board added. */
	private void tapOverlay(PlayView p) {
		// Depends on the overlay being the last child added to rl.
		p.rl.getChildAt(p.rl.getChildCount() - 1).performClick();
	}

	@Test
	public void selectionRuleInEachDirectionAndRetry() {
		recordSounds();
		PlayView p = play(1, 0); // chapter 2: amount 3
		// Row 0 has items but at column 2; column 2 has items at rows 2, 3, 5 and 6.
		int[][] b = lv(p, 0, 0, 1, 0, 3, 0, 4, 0, 5, 0, 6, 0, 2, 2, 2, 3, 2, 5, 2, 6);
		// From i, j to i, j, then the cells that go: fewer (across a gap), exact, more.
		int[][] cases = {{0, 0, 2, 0}, {3, 0, 5, 0, 3, 0, 4, 0, 5, 0}, {0, 0, 6, 0, 0, 0, 1, 0, 3, 0}, // right
				{3, 0, 1, 0}, {6, 0, 4, 0, 6, 0, 5, 0, 4, 0}, {4, 0, 0, 0, 4, 0, 3, 0, 1, 0}, // left
				{2, 3, 2, 5}, {2, 3, 2, 6, 2, 3, 2, 5, 2, 6}, {2, 2, 2, 6, 2, 2, 2, 3, 2, 5}, // down
				{2, 5, 2, 3}, {2, 6, 2, 3, 2, 6, 2, 5, 2, 3}, {2, 6, 2, 2, 2, 6, 2, 5, 2, 3}}; // up
		for (int c = 0; c < cases.length; c++) {
			int[] t = cases[c];
			// Retry copies lv back into color, so every case starts from b, which the next line
			// confirms.
			p.findViewById(p.retryId).performClick();
			assertTrue(Arrays.deepEquals(b, p.color));
			int played = sounds().size();
			swipe(p, t[0], t[1], t[2], t[3]);
			assertEquals(played + 1, sounds().size()); // each release plays an effect
			if (c % 3 < 2) // too few fails, exactly amount is correct
				assertEquals(c % 3 == 0 ? R.raw.fail : R.raw.correct, (int) sounds().get(played));
			// Expected board: b with only the listed cells cleared. For {0, 0, 6, 0, ...} the row
			// holds items at 0, 1, 3, 4, 5, 6, and the first three from the start go: 0, 1, then 3
			// past the gap at 2.
			int[][] want = new int[b.length][];
			for (int i = 0; i < b.length; i++)
				want[i] = b[i].clone();
			// The "fewer" cases list only the two endpoints, so want stays equal to b.
			for (int k = 4; k < t.length; k += 2)
				want[t[k]][t[k + 1]] = 0;
			assertTrue(Arrays.toString(t), Arrays.deepEquals(want, p.color));
		}
		// Back reopens ChapterView on the level's own chapter after a delay.
		p.findViewById(p.backId).performClick();
		idle(500);
		Intent back = next(p);
		assertEquals(ChapterView.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("chapterIndex", -1));
	}

	@Test
	public void fingerDownBeforeTheHeaderSettlesMovesNothing() {
		// Frames wait for the clock, so the header takes its real time and the board is not yet
		// clickable when it opens.
		ShadowChoreographer.setPaused(true);
		PlayView p = open(PlayView.class, intent(PlayView.class, 0, 0));
		assertFalse(p.clickable);
		// This touch-down lands before clickable; the move and lift after it turns true must still
		// change nothing.
		touch(p.playLl, MotionEvent.ACTION_DOWN, cell(p, 0, 0));
		runFrames(1000);
		assertTrue(p.clickable);
		int[][] b = Play_Lv.getLv(0, 0);
		touch(p.playLl, MotionEvent.ACTION_MOVE, cell(p, 2, 0));
		touch(p.playLl, MotionEvent.ACTION_UP, cell(p, 2, 0));
		for (int i = 0; i < p.color.length; i++)
			assertArrayEquals(Arrays.copyOf(b[i], p.color[i].length), p.color[i]);
	}

	/** Clears the board as a player might: each move takes the first line's first amount items. */
	private void clearBoard(PlayView p) {
		// a is the chapter's items per move; lines k < w are columns (i = k), the rest rows (j = k
		// - w).
		int a = p.amount[p.chapterIndex], w = p.color.length, h = p.color[0].length;
		// At most 20 moves; if no line holds a items the loop runs out and the final assert fails.
		for (int move = 0; move < 20 && !p.finish; move++)
			lines: for (int k = 0; k < w + h; k++)
				for (int m = 0, n = 0, i0 = 0, j0 = 0; m < (k < w ? h : w); m++) {
					int i = k < w ? k : m, j = k < w ? m : k - w;
					// n counts items along the line; the test n++ == 0 holds only on the first,
					// whose cell becomes the swipe start.
					if (p.color[i][j] != 0 && n++ == 0) {
						i0 = i;
						j0 = j;
					}
					// At the a-th item the swipe covers exactly a items, the amount PlayView
					// clears; breaking to lines rescans from the first line on the new board.
					if (n == a) {
						swipe(p, i0, j0, i, j);
						break lines;
					}
				}
		assertTrue(p.finish);
	}

	@Test
	public void clearedBoardRaisesProgressAndOpensNextLevel() {
		recordSounds();
		// Clearing chapter index 0, level index 1 from 101 must store 102.
		setKey(1, 101);
		PlayView p = play(0, 1);
		clearBoard(p);
		assertEquals(102, key(1));
		assertEquals(R.raw.win1, (int) sounds().get(sounds().size() - 1));
		tapOverlay(p);
		// The overlay opens the next level, lvIndex + 1, in the same chapter.
		PlayView next = follow(p, PlayView.class);
		assertEquals(0, next.chapterIndex);
		assertEquals(2, next.lvIndex);
	}

	/** Opens chapter c's boss, reveals a one-drag board by tapping the intro, clears it. */
	private PlayView clearBoss(int c) {
		// Level index 14, the fifteenth, is the chapter's boss.
		PlayView p = play(c, 14);
		assertSame(p.rl, p.bossRl.getParent());
		for (int i = 0; i < p.color.length; i++)
			for (int j = 0; j < p.color[0].length; j++)
				assertEquals(android.R.color.transparent, bg(p, 100000 + i * 100 + j));
		int n = p.amount[c];
		int[] cells = new int[2 * n];
		// n items across row 0 at i = 0 to n - 1, cleared by one swipe.
		for (int k = 0; k < n; k++)
			cells[2 * k] = k;
		lv(p, cells);
		p.bossRl.performClick();
		assertNull(p.bossRl.getParent());
		// Once the intro goes, the last item cell shows the chapter's first item drawable.
		assertEquals(p.item[c][0], bg(p, 100000 + (n - 1) * 100));
		swipe(p, 0, 0, n - 1, 0);
		assertTrue(p.finish);
		tapOverlay(p);
		return p;
	}

	@Test
	public void bossRevealsBoardAndOpensNextChapter() {
		recordSounds();
		setKey(1, 305);
		PlayView p = clearBoss(0);
		// Clearing chapter 0's boss does not lower a stored 305.
		assertEquals(305, key(1));
		assertEquals(R.raw.win2, (int) sounds().get(sounds().size() - 1));
		// The overlay tap brings bossRl back; only the next tap on it opens the next chapter.
		assertSame(p.rl, p.bossRl.getParent());
		p.bossRl.performClick();
		ChapterView ch = follow(p, ChapterView.class);
		assertEquals(1, ch.chapterIndex);
		// The new page already plays the next chapter's track.
		assertEquals(R.raw.bgm2, Music.track);
		assertTrue(Music.player.isPlaying());
	}

	@Test
	public void lastBossOpensEnding() {
		PlayView p = clearBoss(7);
		// With no stored progress, the last boss stores 815 and opens the ending.
		assertEquals(815, key(1));
		follow(p, EndingView.class);
	}

	@Test
	public void adsButtonOpensTouchGridStore() {
		PlayView p = play(0, 0);
		p.findViewById(p.adsId).performClick();
		Intent ads = next(p);
		assertEquals(Intent.ACTION_VIEW, ads.getAction());
		assertEquals("market://details?id=daldenix.touchgrid", ads.getDataString());
	}
}
