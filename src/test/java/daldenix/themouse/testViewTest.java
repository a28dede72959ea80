/*
 * Tests testView, a board editor. In TestMode a tap toggles a cell in lv and its drawable, back
 * logs the 9-by-13 board as a nested-array literal under tag TheMouse, retry empties it and numId
 * steps the amount from 2 to 8 and round again. titleId switches to PlayMode, where drags clear
 * items from color and retry restores color from lv.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class testViewTest {

	testView v;

	@Before
	public void start() {
		v = open(testView.class, intent(testView.class));
		idle(700);
	}

	/** Where cell (i, j) is drawn: the board sits at _addX + scale(15), as in PlayView. */
	double[] at(int i, int j) {
		int c = v.chapterIndex;
		return new double[] {v._addX + v.scale(v.colorStartX[c] + (i + .5) * v.size[c]), v.scale(v.colorStartY[c] + (j + .5) * v.size[c])};
	}

	void click(int id) {
		v.findViewById(id).performClick();
	}

	String text(int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The cell's background: its drawable resource, or 0 when transparent. */
	int cell(int i, int j) {
		android.graphics.drawable.Drawable d = v.findViewById(100000 + i * 100 + j).getBackground();
		// A transparent cell has a ColorDrawable, which has no resource, so it maps to 0.
		return d instanceof ColorDrawable ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void tapsToggleCellsRetryClearsBackLogsBoard() {
		// A one-point drag is a tap; tapping (3, 5) twice turns it on and off again.
		drag(v.playLl, at(1, 2));
		drag(v.playLl, at(3, 5));
		drag(v.playLl, at(3, 5));
		drag(v.playLl, at(0, -3), at(0, 0)); // down off the cells toggles nothing
		assertEquals(1, v.lv[1][2]);
		assertEquals(v.item[7][0], cell(1, 2));
		assertEquals(0, v.lv[3][5]);
		assertEquals(0, cell(3, 5));
		click(v.backId);
		String[] cols = new String[9];
		// Each column is thirteen "0," entries; column 1 has its 1 at index 2.
		Arrays.fill(cols, "0,".repeat(13));
		cols[1] = "0,0,1," + "0,".repeat(10);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TheMouse");
		assertEquals("{{" + String.join("},{", cols) + "}},", logs.get(logs.size() - 1).msg);
		click(v.retryId);
		assertEquals(0, v.lv[1][2]);
		assertEquals(0, cell(1, 2));
		// The amount starts at 2, counts up to 8, then wraps to 2.
		for (String n : "3 4 5 6 7 8 2".split(" ")) {
			click(v.numId);
			assertEquals(n, text(v.numId));
		}
	}

	@Test
	public void playModeDragsClearTheChosenAmountAndRetryRestores() {
		for (int i = 1; i <= 3; i++)
			drag(v.playLl, at(i, 2));
		click(v.titleId);
		assertEquals("PlayMode", text(v.titleId));
		// A drag that starts above the board clears nothing, so (3, 2) stays.
		drag(v.playLl, at(3, -3), at(3, 2), at(2, 2));
		assertEquals(1, v.color[3][2]);
		// With amount 2, a drag over three items clears the first two from its start, (3, 2) and
		// (2, 2).
		drag(v.playLl, at(3, 2), at(2, 2), at(1, 2));
		assertArrayEquals(new int[] {0, 1, 0, 0}, new int[] {v.color[0][2], v.color[1][2], v.color[2][2], v.color[3][2]});
		click(v.retryId);
		assertEquals(1, v.color[3][2]);
		assertEquals(v.item[7][0], cell(3, 2));
		click(v.numId);
		// Now at 3: two items are too few, three go.
		drag(v.playLl, at(1, 2), at(2, 2));
		assertEquals(1, v.color[1][2]);
		drag(v.playLl, at(1, 2), at(2, 2), at(3, 2));
		assertArrayEquals(new int[] {0, 0, 0}, new int[] {v.color[1][2], v.color[2][2], v.color[3][2]});
		// Play mode leaves lv alone, so returning to TestMode redraws (2, 2) from it.
		assertEquals(1, v.lv[2][2]);
		click(v.titleId);
		assertEquals("TestMode", text(v.titleId));
		assertEquals(v.item[7][0], cell(2, 2));
	}
}
