/*
 * Runs a small scene-driven game whose current scene number is kept in state[0]. The constructor
 * loads the bitmaps and sound and enters the title scene; after that the host calls updateFrame,
 * tick and drawFrame for each frame, and keyPressed, keyReleased and the InputTracker supply the
 * input that updateFrame reads. changeScene sets the scene and starts that scene's side work:
 * posting shop jobs to the activity's handler, running an HTTP check, or starting a text-entry
 * activity for result. Those jobs report back through the activity's busy flag and result fields,
 * which updateFrame polls to leave its waiting scenes. pause, resume and recycle handle music and
 * bitmaps across the activity lifecycle.
 */
package syronor.hitpoint.callofalgiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;

// ゲーム本体: シーン(state[0])の進行、キーとタップの処理、画面の描画、音
public final class GameScreen {

	// シーン番号 (state[0])
	public static final int TITLE = 43, MENU = 1, SHOP = 21, WEB = 2, NAME = 3, FIELD = 6;
	/**
	 * Indexed by menuLine, so this order must match the first four TEXTS entries, which the menu
	 * draws as rows 0 to 3.
	 */
	private static final int[] MENU_SCENES = { SHOP, WEB, NAME, FIELD };
	/**
	 * Lists start at y=70 with 36 px per row, and a tap maps to row (ty - 70) / 36; for example,
	 * ty=150 gives row 2.
	 */
	private static final int LIST_Y = 70, LINE_H = 36;

	// 言語 0:日本語 1:その他
	public static int language = 0;
	/**
	 * Both rows must keep the same order because text(i) indexes either one; language picks the
	 * row, so any value other than 0 or 1 throws.
	 */
	private static final String[][] TEXTS = {
		{ "ショップ", "ウェブページ", "名前入力", "フィールド", "購入履歴の確認", "タップしてください", "通信中です。しばらくお待ちください", "名前: ", "メニュー", "購入", "戻る" },
		{ "Shop", "Web page", "Enter name", "Field", "Check purchases", "Tap to start", "Connecting. Please wait", "Name: ", "Menu", "Buy", "Back" } };

	public Context context;
	public ScreenDrawer painter;
	public InputTracker input;
	public ResultCallback callback;
	public SoundPlayer sound;

	/**
	 * Besides the scene in state[0], this class writes state[18], state[92] and state[134].
	 */
	public int[] state = new int[174];
	public int canvasIndex;
	public int screenMode = 0;
	public int frameInterval = 50;
	public int effectWait;
	public int effectTier = 60;
	public int titleAlpha;
	public boolean[] buttonDown = new boolean[2];
	public boolean webPageShown;
	public boolean exitRequested;

	public Bitmap titleLogo;
	public Bitmap panelBitmap;
	public Bitmap closeBitmap;
	public Bitmap[] buttonImages = new Bitmap[4];
	public Bitmap[] images = new Bitmap[6];
	public int[] animFrames = new int[3];
	public int[][] boxRects = { { 60, 120 }, { 208, 120 }, { 356, 120 } };
	public int[] anchorFrames = { 4, 5 };
	public int[][] anchorPoints = { { 20, 250 }, { 420, 250 } };

	public String siteUrl = "http://android.publisher.example/link/site.php";

	// ショップ: サーバーのアイテムリスト、取得できない時の既定値
	public String[] productIds = { "kemcoit00390001", "kemcoit00390002", "kemcoit00390003" };
	public int[] defaultPrices = { 1, 1, 1 };
	public int[] defaultCosts = { 100, 300, 500 };
	public String[] itemNames = new String[3];
	public int[] itemCosts = new int[3];
	public int[] itemPrices = new int[3];
	public int itemTotal;

	public String label = "";
	public String playerName = "";
	public int menuLine;
	public int shopLine;

	private int key;
	private int heldKey;
	private int frameCount;
	private int waitJob;
	private int musicPos;
	private boolean checking;
	private boolean musicOn;
	private boolean paused;

	public GameScreen(Canvas[] canvases, Bitmap backBuffer, Context ctx, int width, int height) {
		context = ctx;
		// The last argument is 1 when the second canvas is null, otherwise 0.
		painter = new ScreenDrawer(canvases, backBuffer, width, height, canvases[1] == null ? 1 : 0);
		painter.textSize = 20;
		input = new InputTracker(this);
		callback = new ResultCallback(this, (Activity) ctx);
		titleLogo = load(R.drawable.game_title);
		panelBitmap = load(R.drawable.game_panel);
		closeBitmap = load(R.drawable.game_close);
		int[] icons = { R.drawable.game_btn0_up, R.drawable.game_btn0_down, R.drawable.game_btn1_up, R.drawable.game_btn1_down };
		for (int i = 0; i < 4; i++) buttonImages[i] = load(icons[i]);
		int[] sprites = { R.drawable.game_box0, R.drawable.game_box1, R.drawable.game_box2, R.drawable.game_box3,
			R.drawable.game_anchor0, R.drawable.game_anchor1 };
		for (int i = 0; i < 6; i++) images[i] = load(sprites[i]);
		sound = new SoundPlayer(ctx);
		changeScene(TITLE);
	}

	private Bitmap load(int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	private callofalgiz_android act() {
		return (callofalgiz_android) context;
	}

	private static String text(int i) {
		return TEXTS[language][i];
	}

	// 次の光の段階 20→40→…→100→20
	static int nextTier(int tier) {
		// For example, 60 gives 80 and 100 gives 20; any value of 100 or more wraps to 20.
		return tier >= 100 ? 20 : tier + 20;
	}

	/**
	 * Every scene change passes through here, and the field sprite flags are rewritten on each
	 * call, so leaving the field clears them.
	 */
	final void changeScene(int scene) {
		state[0] = scene;
		// フィールドでは state[18]=6 と state[92] の bit 11 で画面にスプライトが出る
		state[18] = scene == FIELD ? 6 : 0;
		// Only bit 11 is set or cleared; the other bits of state[92] are kept.
		state[92] = scene == FIELD ? state[92] | 1 << 11 : state[92] & ~(1 << 11);
		switch (scene) {
		case TITLE:
			titleAlpha = 0;
			musicOn = true;
			sound.playMusic("game_bgm", 0);
			break;
		case SHOP:
			itemTotal = 0;
			shopLine = 0;
			label = "";
			// waitJob 1 tells updateFrame that the pending result is the item list, and busy is
			// set before posting so the SHOP case waits until the activity clears it.
			waitJob = 1;
			act().busy = true;
			act().state = 0;
			act().handler.post(new RefreshRunnable(this));
			break;
		case WEB:
			label = "";
			checking = true;
			// checking is already true before the task is queued, so the WEB case cannot return to
			// the menu before the task starts.
			act().runOnUiThread(() -> new HttpCheckTask(this).execute());
			break;
		case NAME:
			act().busy = true;
			InputEditText.languageMode = language;
			Intent intent = new Intent(context, InputEditText.class);
			intent.putExtra("GETSTRING", playerName);
			// Request code 1; the NAME case waits until busy is cleared and then takes inputText.
			act().startActivityForResult(intent, 1);
			break;
		case FIELD:
			effectWait = 20;
			break;
		}
	}

	private boolean inside(int x, int y, int left, int top, Bitmap image) {
		return x >= left && y >= top && x < left + image.getWidth() && y < top + image.getHeight();
	}

	/**
	 * True if any of the five pointers with an id of 0 or more lies in a box at (left, top) sized
	 * like buttonImages[0], whichever button is meant.
	 */
	private boolean pressed(int left, int top) {
		for (int i = 0; i < 5; i++)
			if (input.pointerIds[i] >= 0 && inside(input.currX[i], input.currY[i], left, top, buttonImages[0])) return true;
		return false;
	}

	// 1フレーム分の進行
	final void updateFrame() {
		// The key is read once and cleared, so each press is handled in exactly one frame.
		int k = key;
		key = 0;
		boolean tap = false;
		int tx = 0, ty = 0;
		// If several pointers clicked in the same frame, the last one's position is used.
		for (int i = 0; i < 5; i++) {
			if (input.clickedInFrame[i]) {
				tap = true;
				tx = input.tapX[i];
				ty = input.tapY[i];
			}
		}
		boolean enter = k == KeyEvent.KEYCODE_ENTER || k == KeyEvent.KEYCODE_DPAD_CENTER;
		callofalgiz_android a = act();
		switch (state[0]) {
		case TITLE:
			// The title fades in by 15 per frame, so from 0 it reaches 255 after 17 frames.
			if (titleAlpha < 255) titleAlpha = Math.min(255, titleAlpha + 15);
			if (tap || enter || k == KeyEvent.KEYCODE_MENU) changeScene(MENU);
			break;
		case MENU:
			// Adding 3 modulo 4 moves up with wrap-around, so row 0 goes to row 3.
			if (k == KeyEvent.KEYCODE_DPAD_UP) menuLine = (menuLine + 3) % 4;
			if (k == KeyEvent.KEYCODE_DPAD_DOWN) menuLine = (menuLine + 1) % 4;
			// A tap at x 120 to 359 and y 70 to 213 picks a row and acts as Enter; for example,
			// ty=110 selects row 1.
			if (tap && tx >= 120 && tx < 360 && ty >= LIST_Y && ty < LIST_Y + 4 * LINE_H) {
				menuLine = (ty - LIST_Y) / LINE_H;
				enter = true;
			}
			if (enter) {
				sound.playEffect("game_se");
				changeScene(MENU_SCENES[menuLine]);
			} else if (k == KeyEvent.KEYCODE_BACK) {
				// ゲーム終了: ビューはエンジンを手放し、アクティビティは終わる
				exitRequested = true;
				sound.stopAll();
				a.finish();
			}
			break;
		case SHOP:
			// リスト取得・購入の完了待ち
			if (a.busy) break;
			// The list response is shown only when the activity's state is 2; otherwise the label
			// is cleared.
			if (waitJob == 1) label = a.state == 2 ? a.purchaseResponse : "";
			// A purchase result shows the item id when it is non-empty, otherwise the activity's
			// error message.
			if (waitJob == 2) label = a.purchaseItem != null && a.purchaseItem.length() > 0 ? a.purchaseItem : a.errorMessage;
			waitJob = 0;
			// There is one extra row for the purchase-history check; with 3 items there are 4
			// rows, and pressing Up from row 0 goes to row 3.
			int lines = itemTotal + 1;
			if (k == KeyEvent.KEYCODE_DPAD_UP) shopLine = (shopLine + lines - 1) % lines;
			if (k == KeyEvent.KEYCODE_DPAD_DOWN) shopLine = (shopLine + 1) % lines;
			if (tap) {
				// The buy button at (52,262) acts as Enter, and the back button or the close icon
				// at (425,23) acts as Back; any other tap on a list row only selects that row.
				if (inside(tx, ty, 52, 262, buttonImages[0])) enter = true;
				else if (inside(tx, ty, 248, 262, buttonImages[2]) || inside(tx, ty, 425, 23, closeBitmap)) k = KeyEvent.KEYCODE_BACK;
				else if (ty >= LIST_Y && ty < LIST_Y + lines * LINE_H) shopLine = (ty - LIST_Y) / LINE_H;
			}
			// 最後の行は購入履歴の確認 (PurchaseRunnable の 3)
			state[134] = shopLine < itemTotal ? shopLine : 3;
			if (enter) {
				label = "";
				waitJob = 2;
				a.busy = true;
				a.handler.post(new PurchaseRunnable(this));
			} else if (k == KeyEvent.KEYCODE_BACK || k == KeyEvent.KEYCODE_MENU) {
				changeScene(MENU);
			}
			break;
		case WEB:
			// 接続確認中、またはウェブページ表示中は待つ
			if (!checking && !webPageShown) changeScene(MENU);
			break;
		case NAME:
			if (!a.busy) {
				// A null inputText keeps the previous name.
				if (a.inputText != null) playerName = a.inputText;
				changeScene(MENU);
			}
			break;
		case FIELD:
			if (tap) {
				for (int i = 0; i < 3; i++)
					if (inside(tx, ty, boxRects[i][0], boxRects[i][1], images[animFrames[i]])) effectTier = nextTier(effectTier);
			}
			if (k == KeyEvent.KEYCODE_BACK || k == KeyEvent.KEYCODE_MENU) changeScene(MENU);
			break;
		}
		boolean shop = state[0] == SHOP;
		// The pressed look is computed after the scene logic, so it matches the scene after any
		// change, and it is false outside the shop.
		buttonDown[0] = shop && (heldKey == KeyEvent.KEYCODE_ENTER || heldKey == KeyEvent.KEYCODE_DPAD_CENTER || pressed(52, 262));
		buttonDown[1] = shop && (heldKey == KeyEvent.KEYCODE_BACK || pressed(248, 262));
	}

	private void line(String s, int y, boolean chosen) {
		if (chosen) {
			painter.setRgb(60, 60, 170);
			// Draws the highlight bar behind the selected row.
			painter.fillRect(60, y - 2, 360, LINE_H - 4);
		}
		painter.setRgb(255, 255, 255);
		painter.drawText(s, 240, y, painter.alignCenter);
	}

	// 画面を描く (パネル、ボタン、ロゴ、スプライトはビューが上に重ねる)
	final void drawFrame(Canvas[] canvases) {
		painter.beginFrame(canvases[0]);
		painter.setOrigin(0, 0);
		// The field scene gets a dark green background and every other scene a dark blue one.
		painter.setRgb(state[0] == FIELD ? 20 : 0, state[0] == FIELD ? 60 : 0, state[0] == FIELD ? 30 : 40);
		painter.fillRect(0, 0, 480, 320);
		painter.setRgb(255, 255, 255);
		switch (state[0]) {
		case TITLE:
			painter.drawText(text(5), 240, 270, painter.alignCenter);
			break;
		case MENU:
			painter.drawText(text(8), 240, 24, painter.alignCenter);
			for (int i = 0; i < 4; i++) line(text(i), LIST_Y + i * LINE_H, i == menuLine);
			line(text(7) + playerName, 224, false);
			break;
		case SHOP:
			painter.drawText(text(0), 240, 36, painter.alignCenter);
			painter.drawText(text(9), 142, 286, painter.alignCenter | painter.alignMiddle);
			painter.drawText(text(10), 338, 286, painter.alignCenter | painter.alignMiddle);
			// While a shop job is pending, only the waiting text is drawn, not the list.
			if (act().busy) {
				line(text(6), LIST_Y, false);
				break;
			}
			for (int i = 0; i < itemTotal; i++)
				line(itemNames[i] + "  " + itemCosts[i] + "  " + itemPrices[i], LIST_Y + i * LINE_H, i == shopLine);
			// The history row sits after the items; with 3 items it is drawn at y = 70 + 3 * 36 =
			// 178.
			line(text(4), LIST_Y + itemTotal * LINE_H, shopLine == itemTotal);
			break;
		case WEB:
		case NAME:
			line(text(6), LIST_Y, false);
			break;
		case FIELD:
			painter.drawText(text(3) + "  " + effectTier, 240, 24, painter.alignCenter);
			break;
		}
		// The label is drawn at y=222 in the shop, above the buttons, and at y=270 elsewhere.
		if (label != null && label.length() > 0) line(label, state[0] == SHOP ? 222 : 270, false);
	}

	// アニメーションを1コマ進める
	final void tick() {
		frameCount++;
		// Each of the three boxes cycles through frames 0 to 3, changing every 4 ticks and offset
		// by its index; at frameCount 9 the frames are 2, 3 and 0.
		for (int i = 0; i < 3; i++) animFrames[i] = (frameCount / 4 + i) % 4;
	}

	final void keyPressed(int keyCode) {
		key = keyCode;
		// key is consumed by the next updateFrame, while heldKey lasts until release to drive the
		// pressed look of the buttons.
		heldKey = keyCode;
	}

	final void keyReleased(int keyCode) {
		heldKey = 0;
	}

	// 一時停止: 音を止める
	final void pause() {
		// The position is saved before stopping so resume can continue from it.
		musicPos = sound.getMusicPosition();
		sound.stopAll();
		paused = true;
	}

	// 再開: 止めた曲を続きから鳴らし、押しっぱなしの入力を離す
	final void resume() {
		// Clears all pointers and the held key so that a touch or key held when the pause began
		// does not stay pressed afterwards.
		for (int i = 0; i < 5; i++) input.release(i);
		heldKey = 0;
		// Music restarts only after a pause, when music is on and no exit was requested.
		if (paused && musicOn && !exitRequested) sound.playMusicFrom("game_bgm", 0, musicPos);
		paused = false;
	}

	// 音を止め、終了時は画像と音を手放す
	final void recycle() {
		sound.stopAll();
		// Bitmaps and sounds are freed only on exit; otherwise they are kept for a later resume.
		if (exitRequested) {
			Bitmap[] all = { titleLogo, panelBitmap, closeBitmap, buttonImages[0], buttonImages[1], buttonImages[2], buttonImages[3],
				images[0], images[1], images[2], images[3], images[4], images[5] };
			for (Bitmap b : all) b.recycle();
			sound.releaseSounds();
		}
	}

	// ウェブページの接続確認 (HttpCheckTask から)
	final void checkStarted() {
		checking = true;
	}

	final void checkFinished() {
		checking = false;
	}

	final void requestWebPage() {
		webPageShown = true;
		act().webPageRequested = true;
	}

	final void setLabel(String s) {
		label = s;
	}

	@Override
	public String toString() {
		// Any scene number not listed is reported as field.
		String name = state[0] == TITLE ? "title" : state[0] == MENU ? "menu" : state[0] == SHOP ? "shop"
			: state[0] == WEB ? "web page" : state[0] == NAME ? "name entry" : "field";
		return "scene=" + name + " (state[0]=" + state[0] + ") menuLine=" + menuLine + " shopLine=" + shopLine
			+ " items=" + itemTotal + " label=\"" + label + "\" name=\"" + playerName + "\" tier=" + effectTier
			+ " titleAlpha=" + titleAlpha + (state[0] == SHOP ? " list=" + java.util.Arrays.toString(java.util.Arrays.copyOf(itemNames, itemTotal)) : "")
			+ (exitRequested ? " exitRequested" : "");
	}
}
