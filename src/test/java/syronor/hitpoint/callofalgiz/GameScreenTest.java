/*
 * Drives the game engine through the real launcher activity on a landscape 480x320dp screen with
 * native graphics, so each check sees what GameView2 actually drew. Setup builds the activity and
 * records every MediaPlayer it creates. frames draws the decor view into a bitmap and drains the
 * main looper. tap and key feed input through the view or the activity and then advance frames,
 * and shows samples the last bitmap near a game coordinate. Tests read engine fields such as
 * state[0], menuLine and label after each step, so every input must be followed by at least one
 * frame before anything is checked.
 */
package syronor.hitpoint.callofalgiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.HostRunner;
import standin.Servers;

// The game engine through the real activity, its GameView2 and the servers stand-in.
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
	/**
	 * Every MediaPlayer created, in creation order; index 0 is the title music started during
	 * setup.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<callofalgiz_android> controller;
	private callofalgiz_android act;
	private GameScreen game;
	/**
	 * Bitmap of the most recent frame; shows reads only this, so it stays stale until frames runs
	 * again.
	 */
	private Bitmap screen;

	@Before
	public void start() {
		Servers.start();
		// language is static, so it is reset before each test; a test that sets it to 1 would
		// otherwise carry it into later tests.
		GameScreen.language = 0;
		// Every media source reports a 5000 ms duration, so the shadow players can be prepared and
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(callofalgiz_android.class).setup();
		act = controller.get();
		game = act.engine;
		// One frame after setup, so the first onDraw has stepped the engine before any test reads
		// it.
		frames(1);
	}

	// One frame: the window is drawn (GameView2.onDraw steps the game), then the main looper runs.
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			View decor = act.getWindow().getDecorView();
			// A new bitmap is made for every frame, sized to the laid-out decor view.
			screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(screen));
			// Idling after the draw runs whatever the draw or the input posted to the main thread
			// before the next frame or assertion.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitFor(BooleanSupplier done) {
		// Stops after at most 100 frames; the condition is checked once more, so one that never
		// became true fails with "timed out" instead of passing silently.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) frames(1);
		assertTrue("timed out", done.getAsBoolean());
	}

	private float[] at(int gx, int gy) {
		GameView2 v = act.landscapeView;
		// Maps game coordinates to view pixels with the view's own scale and offsets; for example,
		// with scale 2 and offsetX 0, game x 60 becomes pixel 120.
		return new float[] { v.offsetX + gx * v.scale, v.offsetY + gy * v.scale };
	}

	// A tap at game coordinates (480x320), through the view.
	private void tap(int gx, int gy) {
		float[] p = at(gx, gy);
		long t = SystemClock.uptimeMillis();
		// Down and up are separated by a frame and 50 ms of event time, so the engine sees the
		// press in one step and the release in the next.
		act.landscapeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		frames(1);
		act.landscapeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		frames(1);
	}

	private void key(int code) {
		// Keys go to the activity rather than the view, so the activity's own key dispatch,
		// including BACK and MENU, is exercised.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	// Whether the last frame shows colour (r,g,b) within 30 pixels of a game point.
	private boolean shows(int r, int g, int b, int gx, int gy) {
		float[] p = at(gx, gy);
		// Scans a 60x60 pixel square centred on the point and skips pixels outside the bitmap; it
		// matches when any one pixel has every channel within 29 of the target.
		for (int y = (int) p[1] - 30; y < p[1] + 30; y++) {
			for (int x = (int) p[0] - 30; x < p[0] + 30; x++) {
				if (x < 0 || y < 0 || x >= screen.getWidth() || y >= screen.getHeight()) continue;
				int c = screen.getPixel(x, y);
				// Red, green and blue are taken from the packed ARGB int; alpha is ignored.
				if (Math.abs((c >> 16 & 255) - r) < 30 && Math.abs((c >> 8 & 255) - g) < 30 && Math.abs((c & 255) - b) < 30) return true;
			}
		}
		return false;
	}

	private void toMenuLine(int line) {
		key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < line; i++) key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_ENTER);
	}

	private IntentForResult started() {
		// Also pops the plain started-activity queue, so that queue does not keep this launch for
		// a later read.
		IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
		shadowOf(act).getNextStartedActivity();
		return next;
	}

	/**
	 * Seventeen frames after the one in setup bring titleAlpha to 255. The tap at (60,290) then
	 * draws a ripple in the tier-60 colour and moves the title on to the menu.
	 */
	@Test
	public void titleFadesInWithMusicAndTouchesLeaveTheEffects() {
		assertEquals(GameScreen.TITLE, game.state[0]);
		assertTrue("title music", players.get(0).isPlaying());
		frames(17);
		assertEquals(255, game.titleAlpha);
		assertTrue("logo", shows(230, 200, 90, 240, 10));
		tap(60, 290);
		assertTrue("ripple of tier 60", shows(255, 220, 60, 60, 290));
		assertEquals(GameScreen.MENU, game.state[0]);
	}

	@Test
	public void menuFollowsKeysAndTapsAndBackLeavesTheGame() {
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameScreen.MENU, game.state[0]);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, game.menuLine);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(3, game.menuLine);
		tap(240, 70 + 18);
		assertEquals(GameScreen.SHOP, game.state[0]);
		// The shop loads its item list in the background with busy set, so the test waits until
		// busy clears before pressing MENU.
		waitFor(() -> !act.busy);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameScreen.MENU, game.state[0]);
		assertEquals(0, game.menuLine);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.exitRequested);
		assertTrue(act.isFinishing());
		controller.pause().stop().destroy();
		assertNull("the view let go of the engine", act.engine);
		assertNull(act.landscapeView);
	}

	/**
	 * The shop fills itemNames and itemCosts from the server's reply. Releasing ENTER on the buy
	 * button starts billing with request code 0 and the selected item, and busy stays set until a
	 * result comes in. A NOTPAY reply becomes the label, and a purchase reported through
	 * onPurchaseResult sets the label to the bought item. The last line starts billing with an
	 * empty item id.
	 */
	@Test
	public void shopListsTheServersItemsAndBuysThroughBilling() {
		toMenuLine(0);
		assertEquals(GameScreen.SHOP, game.state[0]);
		waitFor(() -> !act.busy);
		frames(1);
		assertEquals(3, game.itemTotal);
		assertEquals("kemcoit00390002", game.itemNames[1]);
		assertEquals(300, game.itemCosts[1]);
		assertTrue("shop panel", shows(200, 200, 230, 41, 100));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down and up are sent separately so the pressed button can be checked between them.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		frames(1);
		assertTrue("buy button pressed", game.buttonDown[0]);
		assertTrue("pressed button image", shows(150, 255, 170, 140, 286));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		frames(2);
		IntentForResult buy = started();
		assertEquals(0, buy.requestCode);
		assertEquals("kemcoit00390002", buy.intent.getStringExtra("SYRONOR_ITEM_ID"));
		assertTrue("waits for the purchase", act.busy);
		// The billing reply carries its outcome in the RESPONS extra; receiveResult delivers it to
		// the game activity's onActivityResult.
		shadowOf(act).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "NOTPAY"));
		frames(2);
		assertEquals("NOTPAY", game.label);
		tap(140, 286);
		assertEquals("kemcoit00390002", started().intent.getStringExtra("SYRONOR_ITEM_ID"));
		// The item list after DATAOK2 is what ends up in the label, here the single item.
		act.onPurchaseResult(0, new String[] { "DATAOK1" }, "DATAOK1", new String[] { "DATAOK2", "kemcoit00390002" });
		frames(1);
		assertEquals("kemcoit00390002", game.label);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("the last line checks earlier purchases", 3, game.state[134]);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("", started().intent.getStringExtra("SYRONOR_ITEM_ID"));
	}

	/**
	 * Runs twice: first via toMenuLine, then with ENTER on the web line, which is still selected
	 * after returning. Each round the activity pauses the game and loads siteUrl into a webview
	 * inside container. The close button (round 0) or BACK (round 1) then unpauses it and leaves
	 * the same GameView2 attached with the menu showing.
	 */
	@Test
	public void webPageOpensInTheActivityAndClosesByButtonOrBack() {
		View gameView = act.landscapeView;
		for (int round = 0; round < 2; round++) {
			// toMenuLine(1) leaves menuLine at 1 after the page closes, so round 1 needs only
			// ENTER.
			if (round == 0) toMenuLine(1);
			else key(KeyEvent.KEYCODE_ENTER);
			waitFor(() -> act.paused);
			assertEquals(game.siteUrl, shadowOf(act.webview).getLastLoadedUrl());
			assertSame(act.container, act.webview.getParent());
			if (round == 0) {
				((Button) act.container.findViewWithTag("TAG_END")).performClick();
			} else {
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			frames(2);
			assertFalse(act.paused);
			assertSame(gameView, act.landscapeView);
			assertTrue(gameView.isAttachedToWindow());
			assertEquals(GameScreen.MENU, game.state[0]);
		}
	}

	@Test
	public void nameEntryGoesThroughInputEditText() {
		toMenuLine(2);
		assertEquals(GameScreen.NAME, game.state[0]);
		IntentForResult input = started();
		assertEquals(1, input.requestCode);
		assertEquals(InputEditText.class.getName(), input.intent.getComponent().getClassName());
		InputEditText edit = Robolectric.buildActivity(InputEditText.class, input.intent).setup().get();
		((EditText) edit.findViewById(R.id.edittext1)).setText("Algiz");
		edit.findViewById(R.id.button01_id).performClick();
		assertTrue(edit.isFinishing());
		frames(2);
		// Finishing InputEditText does not reach the game by itself; only receiveResult below
		// delivers the name.
		assertEquals("waits for the name", GameScreen.NAME, game.state[0]);
		shadowOf(act).receiveResult(input.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		frames(2);
		assertEquals(GameScreen.MENU, game.state[0]);
		assertEquals("Algiz", game.playerName);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("the current name goes along", "Algiz", started().intent.getStringExtra("GETSTRING"));
	}

	@Test
	public void fieldAnimatesItsSpritesAndATapOnABoxChangesTheTier() {
		toMenuLine(3);
		assertEquals(GameScreen.FIELD, game.state[0]);
		assertEquals(6, game.state[18]);
		assertTrue(game.effectWait > 0);
		int first = game.animFrames[0];
		waitFor(() -> game.effectWait == 0);
		// Passes when frame 0 has changed, or when frame 1 is no longer frame 0 plus one modulo 4.
		assertTrue("frames step", first != game.animFrames[0] || game.animFrames[1] != (first + 1) % 4);
		assertTrue("middle box", shows(60, 120, 255, 240, 152) || shows(60, 220, 220, 240, 152)
			|| shows(120, 255, 120, 240, 152) || shows(220, 220, 60, 240, 152));
		assertTrue("anchored sprite", shows(255, 120, 0, 40, 270));
		int[][] tierColours = { { 255, 140, 40 }, { 255, 60, 200 }, { 80, 160, 255 }, { 80, 230, 120 } };
		for (int[] c : tierColours) {
			tap(92, 152);
			assertTrue("ripple of tier " + game.effectTier, shows(c[0], c[1], c[2], 92, 152));
		}
		assertEquals(40, game.effectTier);
		tap(240, 40);
		assertEquals("a tap beside the boxes keeps the tier", 40, game.effectTier);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameScreen.MENU, game.state[0]);
		assertEquals(0, game.state[92] >> 11 & 1);
	}

	/**
	 * Pausing stops the music and releases its player (END state). Resuming creates a new player
	 * that plays, and the menu and its selected line stay as they were.
	 */
	@Test
	public void pauseStopsTheSoundsAndResumeGoesOnWithTheSameScene() {
		key(KeyEvent.KEYCODE_ENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		MediaPlayer music = players.get(0);
		assertTrue(music.isPlaying());
		controller.pause();
		assertFalse(music.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		controller.resume();
		frames(2);
		// The last created player is the resumed music, because the old one was released.
		MediaPlayer again = players.get(players.size() - 1);
		assertTrue("music goes on", again != music && again.isPlaying());
		assertEquals(GameScreen.MENU, game.state[0]);
		assertEquals(1, game.menuLine);
	}

	/**
	 * Without an active network, the shop with language 0 shows NOTACCESS, no items and only the
	 * check line, and the close mark at (440,40) returns to the menu. With language 1 it lists
	 * three fallback items priced from defaultCosts. ENTER on a line still answers NOTACCESS, and
	 * button 1 at (300,286) returns to the menu.
	 */
	@Test
	public void shopWithoutNetworkOffersTheCheckLineOrTheFallbackList() {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		toMenuLine(0);
		assertEquals("NOTACCESS", game.label);
		assertEquals(0, game.itemTotal);
		assertEquals("only the check line", 3, game.state[134]);
		tap(440, 40);
		assertEquals("the close mark goes back", GameScreen.MENU, game.state[0]);
		// language is set before the shop is reopened, and the reopened shop then offers the
		// fallback list.
		GameScreen.language = 1;
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(3, game.itemTotal);
		assertEquals("kemcoit00390001", game.itemNames[0]);
		assertEquals(game.defaultCosts[2], game.itemCosts[2]);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("up from the first line wraps to the check line", 3, game.state[134]);
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, game.state[134]);
		tap(240, 70 + 36 + 10);
		assertEquals(1, game.state[134]);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("NOTACCESS", game.label);
		tap(300, 286);
		assertEquals("button 1 goes back", GameScreen.MENU, game.state[0]);
	}

	/**
	 * A page that cannot be loaded and a port that refuses the connection both return to the menu
	 * with the connection-error label, and the activity does not stay paused.
	 */
	@Test
	public void anUnreachablePageShowsTheMessageAndStaysInTheGame() {
		game.siteUrl = "http://android.publisher.example/link/none.php";
		toMenuLine(1);
		waitFor(() -> game.state[0] == GameScreen.MENU);
		assertEquals("通信できませんでした。通信状況をご確認ください。", game.label);
		assertFalse(act.paused);
		game.siteUrl = "http://android.publisher.example:1/link/site.php";
		key(KeyEvent.KEYCODE_ENTER); // the web page line clears the label
		waitFor(() -> game.state[0] == GameScreen.MENU);
		assertEquals("no connection", "通信できませんでした。通信状況をご確認ください。", game.label);
		assertFalse(act.paused);
	}
}
