package daldenix.themouse;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One-shot effects. Key 4 of DBadapter holds the sound switch; only a stored 0 keeps them silent.
 */
public class Sound {

	public static void play(Context context, int resId) {
		if (!Music.isOn(context, 4))
			return;
		MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), resId);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer done) {
					done.release();
				}
			});
			mp.start();
		}
	}
}
