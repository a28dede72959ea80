package daldenix.themouse;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;

/**
 * The one background track of the whole game. It loops and outlives the activity that started
 * it, so a screen that does not stop it hands it on to the next one.
 */
public class Music {

	static MediaPlayer player;
	static int track;

	/**
	 * Plays resId unless it is playing already. Key 3 of DBadapter holds the music switch; only a
	 * stored 0 keeps it silent.
	 */
	public static void play(Context context, int resId) {
		if (!isOn(context, 3))
			return;
		if (player != null) {
			if (track == resId && player.isPlaying())
				return;
			stop(context);
		}
		player = MediaPlayer.create(context.getApplicationContext(), resId);
		// create gives null when the track cannot be opened; the game then runs without music.
		if (player != null) {
			track = resId;
			player.setLooping(true);
			player.start();
		}
	}

	public static void stop(Context context) {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Reads a switch the way the activities' DBGet does: no row counts as on.
	 */
	static boolean isOn(Context context, int key) {
		DBadapter db = new DBadapter(context);
		db.open();
		Cursor c = db.getTitle(key);
		boolean on = true;
		if (c.moveToFirst())
			on = Integer.valueOf(c.getString(1)) != 0;
		c.close();
		db.close();
		return on;
	}
}
