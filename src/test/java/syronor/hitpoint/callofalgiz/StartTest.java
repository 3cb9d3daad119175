/*
 * Starts from SyronorAuthActivity with activation disabled and polls until its timer launches
 * callofalgiz_android. It then builds that activity and checks that its landscape view is the
 * first child of the content root. A recording default exception handler is installed first, so
 * the handler the app puts in place during setup can be shown to pass a crash on to it.
 */
package syronor.hitpoint.callofalgiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.syronor.activation.ActivationManager;
import jp.syronor.activation.ActivationMode;
import standin.HostRunner;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void launcherActivityLeadsToTheGameView() throws Exception {
		List<Throwable> handed = new ArrayList<>();
		// Kept so the real default handler is restored at the end.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		SyronorAuthActivity auth = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
		assertEquals(ActivationMode.Disabled, ActivationManager.getMode());
		assertTrue(ActivationManager.getInstance().isActivated());
		Intent next = null;
		// Up to 100 rounds of 50 ms real sleep followed by an idle, so the timer has time to fire
		// before the test looks for a started activity.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(auth).getNextStartedActivity();
		}
		assertNotNull("the auth timer starts the game", next);
		assertEquals(callofalgiz_android.class.getName(), next.getComponent().getClassName());
		callofalgiz_android game = Robolectric.buildActivity(callofalgiz_android.class, next).setup().get();
		assertNotNull(game.landscapeView);
		assertSame(game.landscapeView, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));

		Throwable crash = new IllegalStateException();
		// The current default handler is whichever one the app installed during setup; calling it
		// must reach the recording handler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		Thread.setDefaultUncaughtExceptionHandler(before);
		// Exactly one throwable, the very same object.
		assertEquals("the app's handler hands a crash on", List.of(crash), handed);
	}
}
