/*
 * Checks every board Play_Lv returns for the 8 chapters and 15 levels: it must have the chapter's
 * GRID size, hold only 0 and 1, carry a multiple of AMOUNT items, need no fewer moves than the
 * level before, differ from the chapter's other boards and be clearable. Clearability is a
 * depth-first search over board states in clear.
 */
package daldenix.themouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class Play_LvTest {
	static final int[] AMOUNT = {2,3,3,4,4,5,5,6};
	static final int[][] GRID = {{7,9},{7,9},{7,9},{8,11},{8,11},{9,13},{9,13},{9,13}};

	@Test
	public void everyBoardIsSizedUniqueRisingAndClearable() {
		for (int c = 0; c < 8; c++) {
			int w = GRID[c][0], h = GRID[c][1], a = AMOUNT[c], last = 0;
			Set<String> boards = new HashSet<String>();
			for (int l = 0; l < 15; l++) {
				String at = "chapter " + (c + 1) + " level " + (l + 1);
				int[][] lv = Play_Lv.getLv(c, l);
				assertEquals(at, w, lv.length);
				BitSet b = new BitSet();
				for (int i = 0; i < w; i++) {
					assertEquals(at, h, lv[i].length);
					for (int j = 0; j < h; j++) {
						assertTrue(at, lv[i][j] == 0 || lv[i][j] == 1);
						// Cell (i, j) becomes bit i * h + j, so a column is h consecutive bits.
						if (lv[i][j] == 1) b.set(i * h + j);
					}
				}
				int n = b.cardinality(), moves = n / a;
				assertEquals(at, 0, n % a);
				assertTrue(at, moves >= last);
				// A chapter's first level needs at least 2 moves, its fifteenth at least 8.
				assertTrue(at, l > 0 || moves >= 2);
				assertTrue(at, l < 14 || moves >= 8);
				last = moves;
				assertTrue(at + " repeats", boards.add(Arrays.deepToString(lv)));
				assertTrue(at + " unsolvable", clear(b, w, h, a, new HashSet<BitSet>()));
			}
		}
	}

	// One move removes a items following one another (empties skipped) along a column or row.
	static boolean clear(BitSet b, int w, int h, int a, Set<BitSet> seen) {
		if (b.isEmpty()) return true;
		// A board seen before already failed, since any success returns at once; BitSet compares
		// by content.
		if (!seen.add(b)) return false;
		for (int k = 0; k < w + h; k++) {
			// Column k starts at k * h with step 1; row k - w starts at k - w with step h. With w
			// 7 and h 9, k 8 is row 1: bits 1, 10, ..., 55.
			int start = k < w ? k * h : k - w, step = k < w ? 1 : h, len = k < w ? h : w, n = 0;
			int[] items = new int[len];
			for (int p = start; p < start + len * step; p += step)
				if (b.get(p)) items[n++] = p;
			// Tries every run of a consecutive items in the line, gaps skipped.
			for (int s = 0; s + a <= n; s++) {
				BitSet next = (BitSet) b.clone();
				for (int q = s; q < s + a; q++) next.clear(items[q]);
				if (clear(next, w, h, a, seen)) return true;
			}
		}
		return false;
	}
}
