/*
 * Stand-in host: one run of the app under Robolectric for AppHost (the start command). Not a test:
 * JUnit is only the way into Robolectric's sandbox.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syronor.hitpoint.callofalgiz.SyronorAuthActivity;

@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private String shot = "screen.png";

	@Test
	public void run() throws Exception {
		Servers.start();
		StoreBillingService.install(RuntimeEnvironment.getApplication());
		say("servers stand-in on 127.0.0.1:80 and :443; store billing stand-in installed");
		push(Robolectric.buildActivity(SyronorAuthActivity.class).setup(), -1);
		long until = System.currentTimeMillis() + 5000;
		while (stack.size() < 2 && System.currentTimeMillis() < until) {
			Thread.sleep(50);
			frame();
		}
		frames(10);
		String args = System.getProperty("standin.args", "");
		for (String command : args.isEmpty() ? new String[0] : args.split("\\s+")) {
			if (stack.isEmpty()) {
				break;
			}
			command(command);
		}
		frames(20);
		describe();
	}

	private void command(String command) throws Exception {
		int colon = command.indexOf(':');
		String verb = colon < 0 ? command : command.substring(0, colon);
		String value = colon < 0 ? "" : command.substring(colon + 1);
		Activity top = top();
		say("> " + command + " (on " + top.getClass().getSimpleName() + ")");
		switch (verb) {
		case "tap":
			String[] xy = value.split(",");
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			long now = SystemClock.uptimeMillis();
			top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			frames(2);
			top.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
			break;
		case "key":
			int code = KeyEvent.class.getField("KEYCODE_" + value.toUpperCase()).getInt(null);
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			frames(2);
			if (!stack.isEmpty()) {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			break;
		case "text":
			EditText field = find(top.getWindow().getDecorView(), EditText.class);
			field.setText(value);
			find(top.getWindow().getDecorView(), Button.class).performClick();
			break;
		case "wait":
			frames(Integer.parseInt(value));
			break;
		case "shot":
			shot = value;
			break;
		default:
			say("  unknown command");
		}
		frames(5);
	}

	private void frames(int count) {
		for (int i = 0; i < count && !stack.isEmpty(); i++) {
			frame();
		}
	}

	// One frame: the top activity's window is drawn (the game steps in its view's onDraw), the main
	// looper runs what is due, and activities that were started or finished are handled.
	private void frame() {
		Activity top = top();
		View decor = top.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(top).getNextStartedActivity();
			launch(started.intent, started.requestCode);
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			pop();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void launch(Intent intent, int requestCode) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			say("  asks outside the app: " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		try {
			Class<? extends Activity> type = (Class) Class.forName(intent.getComponent().getClassName());
			say("  starts " + type.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).pause().stop();
			if (caller.get().isFinishing()) {
				stack.remove(stack.size() - 1);
				requestCodes.remove(requestCodes.size() - 1);
				say("  " + caller.get().getClass().getSimpleName() + " finished");
				caller.destroy();
			}
			push(Robolectric.buildActivity(type, intent).setup(), requestCode);
		} catch (ClassNotFoundException e) {
			say("  no such activity: " + intent.getComponent());
		}
	}

	private void push(ActivityController<? extends Activity> controller, int requestCode) {
		stack.add(controller);
		requestCodes.add(requestCode);
	}

	private void pop() {
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		Activity activity = done.get();
		say("  " + activity.getClass().getSimpleName() + " finished");
		done.pause().stop().destroy();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			below.restart().resume();
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void describe() throws Exception {
		if (stack.isEmpty()) {
			say("the app has finished: no activity is left");
			return;
		}
		Activity top = top();
		say("activity on top: " + top.getClass().getName());
		for (Field field : top.getClass().getDeclaredFields()) {
			if (field.getType().getSimpleName().equals("GameScreen")) {
				field.setAccessible(true);
				Object game = field.get(top);
				if (game != null) {
					say("game: " + game);
				}
			}
		}
		View decor = top.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		texts(decor, texts);
		if (!texts.isEmpty()) {
			say("texts on screen: " + texts);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			say("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage() : dialog));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			say("last toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File file = new File(System.getProperty("standin.shots", "target"), shot);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screen written to " + file + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof WebView && view.isShown()) {
			out.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
