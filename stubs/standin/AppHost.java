/*
 * Stand-in host: the start command. Android itself is not here, so Robolectric hosts the app: this
 * starts the game's servers stand-in, launches SyronorAuthActivity as the launcher would, starts each
 * activity that the app asks for (and hands results back when it finishes), runs the game frame by
 * frame while feeding the taps and keys given on the command line, writes a PNG of the screen and
 * prints what it did and what the screen shows.
 *
 * Commands (the words of -Dargs="..."): tap:X,Y (a tap at view pixels), key:NAME (KeyEvent.KEYCODE_NAME
 * down and up), text:WORDS (types into the top activity's text field and presses its button),
 * wait:N (N frames), shot:FILE (PNG name under the build folder, default screen.png).
 */
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppHost {

	public static void main(String[] args) {
		System.setProperty("standin.args", String.join(" ", args).trim());
		Result result = new JUnitCore().run(HostSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
