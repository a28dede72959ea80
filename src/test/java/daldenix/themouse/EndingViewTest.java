/*
 * Runs the ending with frames in real time: EndingView starts nothing for 24 s and hands to
 * LogoView by 26.5 s; LogoView opens WelcomeView with finishAll set, which shows the second mouse
 * image and takes taps only between 3 and 4 s later.
 */
package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class EndingViewTest {

	@After
	public void stopMusic() {
		// Music.stop never reads its context, so null suffices.
		Music.stop(null);
	}

	@Test
	public void endingLeadsThroughLogoToFinishedTitle() {
		ShadowChoreographer.setPaused(true);
		// 815 is what clearing the last boss stores, so the ending runs as after the final
		// chapter.
		setKey(1, 815);
		EndingView e = open(EndingView.class, intent(EndingView.class));
		runFrames(24000);
		assertNull(next(e));
		runFrames(2500);
		LogoView logo = follow(e, LogoView.class);
		runFrames(2500);
		WelcomeView w = follow(logo, WelcomeView.class);
		assertTrue(w.finishAll);
		ImageView mouse = w.findViewById(w.mouseId);
		assertTrue(((BitmapDrawable) mouse.getDrawable()).getBitmap().sameAs(Image.readBitMap(w, R.drawable.welcome_mouse2)));
		runFrames(3000);
		assertFalse(w.clickable);
		runFrames(1000);
		assertTrue(w.clickable);
	}
}
