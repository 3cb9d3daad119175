package syronor.hitpoint.callofalgiz;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.HostRunner;

@RunWith(HostRunner.class)
public class V7ScratchTest {
	@Test
	public void t() throws Exception {
		SyronorAuthActivity auth = Robolectric.setupActivity(SyronorAuthActivity.class);
		Thread th = new Thread(() -> { try { Thread.sleep(2500); System.out.println("RAN OK"); } catch (Throwable e) { System.out.println("THROWN"); e.printStackTrace(System.out); } });
		th.start(); for (int i = 0; i < 120; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(25); System.out.println("t" + i + " " + auth.isFinishing()); }
		System.out.println("alive " + th.isAlive());
		for (StackTraceElement el : th.getStackTrace()) System.out.println("   " + el);
		System.out.println("next " + shadowOf(auth).getNextStartedActivity() + " app " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
