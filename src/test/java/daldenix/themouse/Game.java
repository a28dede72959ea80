package daldenix.themouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helpers: open screens as the game opens them, run the clock, touch, and read or write the
 * DBadapter keys.
 */
class Game {

	static final List<MediaPlayer> players = new ArrayList<>();

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent intent(Class<?> screen, int... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		String[] names = {"chapterIndex", "lvIndex", "music"};
		for (int i = 0; i < extras.length; i++)
			intent.putExtra(names[i], extras[i]);
		return intent;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * With ShadowChoreographer paused, each idle draws one frame at most: this runs the clock in
	 * 10 ms steps, so animations take their real time.
	 */
	static void runFrames(long ms) {
		for (long t = 0; t < ms; t += 10)
			idle(10);
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen that from started, which must be of class screen. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = next(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** Where PlayView draws board cell (i, j). */
	static double[] cell(PlayView p, int i, int j) {
		int c = p.chapterIndex;
		return new double[] {p._addX + p.scale(p.colorStartX[c] + (i + 0.5) * p.size[c]),
				p.scale(p.colorStartY[c] + (j + 0.5) * p.size[c])};
	}

	/** Touches down at the first point, moves through the others and lifts at the last. */
	static void drag(View v, double[]... points) {
		for (int i = 0; i < points.length; i++)
			touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i]);
		touch(v, MotionEvent.ACTION_UP, points[points.length - 1]);
	}

	static void touch(View v, int action, double[] point) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, (float) point[0], (float) point[1], 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void setKey(int key, int value) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		if (!db.updateTitle(key, value))
			db.insertTitle(key, value);
		db.close();
	}

	/** The stored value, or -1 when the key has no row. */
	static int key(int key) {
		DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
		android.database.Cursor c = db.getTitle(key);
		int value = c.moveToFirst() ? c.getInt(1) : -1;
		c.close();
		db.close();
		return value;
	}

	/** Lets MediaPlayer.create open the raw sounds, and records each player it makes. */
	static void recordSounds() {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The raw resource of each player made since recordSounds, in order. */
	static List<Integer> sounds() {
		List<Integer> ids = new ArrayList<>();
		for (MediaPlayer player : players)
			ids.add(shadowOf(player).getSourceResId());
		return ids;
	}
}
