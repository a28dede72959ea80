package daldenix.themouse;

import static daldenix.themouse.Game.*;
import static daldenix.themouse.WelcomeViewTest.run;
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
		Music.stop(null);
	}

	@Test
	public void endingLeadsThroughLogoToFinishedTitle() {
		ShadowChoreographer.setPaused(true);
		setKey(1, 815);
		EndingView e = open(EndingView.class, intent(EndingView.class));
		run(24000);
		assertNull(next(e));
		run(2500);
		LogoView logo = follow(e, LogoView.class);
		run(2500);
		WelcomeView w = follow(logo, WelcomeView.class);
		assertTrue(w.finishAll);
		ImageView mouse = w.findViewById(w.mouseId);
		assertTrue(((BitmapDrawable) mouse.getDrawable()).getBitmap().sameAs(Image.readBitMap(w, R.drawable.welcome_mouse2)));
		run(3000);
		assertFalse(w.clickable);
		run(1000);
		assertTrue(w.clickable);
	}
}
