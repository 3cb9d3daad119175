/*
 * Runs a game on an Android SurfaceView, drawing and updating it on its own thread. The
 * constructor fits a fixed 480x320 game area into the screen with computeLayout, sizes the back
 * buffer to that area, and passes both bitmap and canvas pairs to GameScreen. surfaceCreated
 * starts run(), which on each frame turns touch flags into per-frame flags, spawns touch effects,
 * updates and draws the game, then shows the chosen bitmap scaled into dstRect with overlays and
 * particles on top. onTouchEvent runs on the UI thread and writes into game.input, which the loop
 * thread reads, and surfaceDestroyed clears thread and joins it before freeing anything.
 */
package syronor.hitpoint.callofalgiz;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

// SurfaceView implementation for game rendering, touch input, and frame loop.
public final class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener, Runnable {
	private int screenWidth;
	private int screenHeight;
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * Logical game size; every position in game.input and the draw helpers is in these units, and
	 * bitmaps[0] is always allocated at this size.
	 */
	public final int default_gameWidth = 480;
	public final int default_gameHeight = 320;
	/**
	 * Index 0 is the fixed 480x320 frame and index 1 the back buffer, sized to dstRect, or to
	 * 480x320 in screen mode 2; game.canvasIndex chooses which one is shown.
	 */
	public Bitmap[] bitmaps = new Bitmap[2];
	public Canvas[] canvases = new Canvas[2];
	private Context context;
	private int viewWidth;
	private int viewHeight;
	/**
	 * computeLayout sets this, and so do run() and surfaceChanged (as view height over 320); touch
	 * mapping and effect placement use whatever value was written last.
	 */
	public float scale;
	public float baseScale;
	private Rect srcRect;
	private Rect dstRect;
	private int offsetX;
	private int offsetY;
	private KeyguardManager keyguard;
	private SurfaceHolder holder;
	/**
	 * The loop in run() runs only while this is non-null; volatile so the clear in
	 * surfaceDestroyed reaches the render thread.
	 */
	private volatile Thread thread;
	public Canvas canvas;
	private long lastFrameTime;
	public boolean paused = false;
	
	private long sleepTime;
	
	public GameScreen game;
	public boolean resumePending = false;
	
	private Paint paint;
	private ParticleSystem effects;
	
	/**
	 * Target milliseconds per frame, copied from game.frameInterval on every frame.
	 */
	private int frameInterval = 50;
	
	/**
	 * The screenMode that the current back buffer was built for; updateBuffer compares it with
	 * game.screenMode.
	 */
	private int mode = 0;
	
	/**
	 * Last position per pointer slot, in game units, used to spread trail particles; -1001 marks a
	 * slot with no previous point.
	 */
	private int[] lastX = new int[5];
	private int[] lastY = new int[5];
	
	/**
	 * Set only once the full teardown in surfaceDestroyed has finished.
	 */
	public boolean released = false;
	
	// Allocates buffers, screen layout, and effect resources.
	public GameView(Context context) {
		super(context);
		baseScale = 1;
		this.context = context;
		// The view has not been laid out yet, so these usually read 0 and the display size below
		// is used.
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(screenWidth, screenHeight);

		if (screenWidth == 0 || screenHeight == 0) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
		
		bufferWidth = screenWidth;
		bufferHeight = screenHeight;
		
		// Example for an 800x480 screen: the game area becomes 720x480 at x 40, so the back buffer
		// is 720x480 and scale is 1.5.
		computeLayout(bufferWidth, bufferHeight);
		bufferWidth = dstRect.right - dstRect.left;
		bufferHeight = dstRect.bottom - dstRect.top;
		
		mode = 0;
		
		bitmaps[1] = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
		canvases[1] = new Canvas(bitmaps[1]);
		
		bitmaps[0] = Bitmap.createBitmap(default_gameWidth, default_gameHeight, Bitmap.Config.RGB_565);
		canvases[0] = new Canvas(bitmaps[0]);
		
		game = new GameScreen(canvases, bitmaps[0], context, bufferWidth, bufferHeight);
		
		// Points the painter at the back buffer for the first frame.
		game.canvasIndex = 1;
		game.painter.beginFrame(canvases[game.canvasIndex]);
		
		// With mode at 0, this reallocates only if GameScreen started in another screen mode.
		updateBuffer();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		effects = new ParticleSystem(BitmapFactory.decodeResource(context.getResources(), R.drawable.kiseki_060), BitmapFactory.decodeResource(context.getResources(), R.drawable.hamon_060));
		
		keyguard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	// Recreates the back buffer when the game's display mode changes.
	private void updateBuffer() {
		if (game.screenMode != mode) {
			// Mode 2 draws at native 480x320; leaving mode 2 goes back to the full screen size,
			// not the letterboxed size, and a switch between 0 and 1 reallocates at the current
			// size.
			if (game.screenMode == 2) {
				bufferWidth = default_gameWidth;
				bufferHeight = default_gameHeight;
			} else if (mode == 2) {
				bufferWidth = screenWidth;
				bufferHeight = screenHeight;
			}
			bitmaps[1] = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
			canvases[1] = new Canvas(bitmaps[1]);
			System.gc();
			mode = game.screenMode;
			// Bitmap filtering in the painter is on only in mode 0.
			game.painter.filterEnabled = (mode == 0);
		}
	}

	// Fits the 480x320 game area into the surface, keeping its aspect ratio.
	private void computeLayout(int surfaceW, int surfaceH) {
		srcRect = new Rect(0, 0, default_gameWidth, default_gameHeight);
		// Compares aspect ratios in thousandths using integer division; wider than 3:2 fits to
		// height with side bars, taller fits to width with bars above and below.
		if (surfaceW * 1000 / default_gameWidth > surfaceH * 1000 / default_gameHeight) {
			dstRect = new Rect((surfaceW - surfaceH * default_gameWidth / default_gameHeight) / 2, 0, surfaceH * default_gameWidth / default_gameHeight + (surfaceW - surfaceH * default_gameWidth / default_gameHeight) / 2, surfaceH * default_gameHeight / default_gameHeight);
			scale = (surfaceH / (float) default_gameHeight);
			offsetX = (surfaceW - surfaceH * default_gameWidth / default_gameHeight) / 2;
			offsetY = 0;
		} else if (surfaceW * 1000 / default_gameWidth < surfaceH * 1000 / default_gameHeight) {
			dstRect = new Rect(0, (surfaceH - surfaceW * default_gameHeight / default_gameWidth) / 2, surfaceW * default_gameWidth / default_gameWidth, surfaceW * default_gameHeight / default_gameWidth + (surfaceH - surfaceW * default_gameHeight / default_gameWidth) / 2);
			scale = (surfaceW / (float) default_gameWidth);
			offsetX = 0;
			offsetY = (surfaceH - surfaceW * default_gameHeight / default_gameWidth) / 2;
		} else {
			dstRect = new Rect(0, (surfaceH - surfaceW * default_gameHeight / default_gameWidth) / 2, surfaceW * default_gameWidth / default_gameWidth, surfaceW * default_gameHeight / default_gameWidth + (surfaceH - surfaceW * default_gameHeight / default_gameWidth) / 2);
			scale = (surfaceW / (float) default_gameWidth);
			offsetX = 0;
			offsetY = 0;
		}
	}

	// Draws the scaled HUD bitmaps and the two buttons in their pressed or idle state.
	private void drawHud() {
		// The panel's width is set to 397/480 of the game area's width; integer division comes
		// before the float cast, so a 720-wide area gives 595/397, about 1.499.
		float hudScale = (float)((dstRect.right-dstRect.left)*397/480) / game.panelBitmap.getWidth();
		// Positions are game units times scale plus the letterbox offset; the close button and
		// both buttons reuse hudScale so they keep the panel's proportions.
		Rect rect = new Rect((int)(41*scale)+offsetX, (int)(27*scale)+offsetY, (int)(41*scale)+offsetX + (int)(game.panelBitmap.getWidth()*hudScale), (int)(27*scale)+offsetY + (int)(game.panelBitmap.getHeight()*hudScale));
		Rect range = new Rect(0, 0, game.panelBitmap.getWidth(), game.panelBitmap.getHeight());
		paint.setFilterBitmap(true);
		canvas.drawBitmap(game.panelBitmap, range, rect, paint);
		
		rect = new Rect((int)(425*scale)+offsetX, (int)(23*scale)+offsetY, (int)(425*scale)+offsetX + (int)(game.closeBitmap.getWidth()*hudScale), (int)(23*scale)+offsetY + (int)(game.closeBitmap.getHeight()*hudScale));
		range = new Rect(0, 0, game.closeBitmap.getWidth(), game.closeBitmap.getHeight());
		canvas.drawBitmap(game.closeBitmap, range, rect, paint);
		
		rect = new Rect((int)(52*scale)+offsetX, (int)(262*scale)+offsetY, (int)(52*scale)+offsetX + (int)(game.buttonImages[0].getWidth()*hudScale), (int)(262*scale)+offsetY + (int)(game.buttonImages[0].getHeight()*hudScale));
		range = new Rect(0, 0, game.buttonImages[0].getWidth(), game.buttonImages[0].getHeight());
		// Images 0 and 1 are the first button idle and pressed, and 2 and 3 are the second.
		if (game.buttonDown[0]) {
			canvas.drawBitmap(game.buttonImages[1], range, rect, paint);
		} else {
			canvas.drawBitmap(game.buttonImages[0], range, rect, paint);
		}
		
		rect = new Rect((int)(248*scale)+offsetX, (int)(262*scale)+offsetY, (int)(248*scale)+offsetX + (int)(game.buttonImages[0].getWidth()*hudScale), (int)(262*scale)+offsetY + (int)(game.buttonImages[0].getHeight()*hudScale));
		range = new Rect(0, 0, game.buttonImages[0].getWidth(), game.buttonImages[0].getHeight());
		if (game.buttonDown[1]) {
			canvas.drawBitmap(game.buttonImages[3], range, rect, paint);
		} else {
			canvas.drawBitmap(game.buttonImages[2], range, rect, paint);
		}
	}
	
	// Draws the title logo overlay with its current alpha.
	private void drawOverlay() {
		int boxW, boxH;
		if (game.titleAlpha > 0) {
			if (game.titleLogo != null) {
				boxW = (int)(game.titleLogo.getWidth()*scale);
				boxH = (int)(game.titleLogo.getHeight()*scale);
				Rect rect = new Rect((int)(116*scale+offsetX), (int)(0*scale+offsetY), (int)(116*scale+offsetX) + boxW, (int)(0*scale+offsetY) + boxH);
				paint.setAlpha(game.titleAlpha);
				Rect range = new Rect(0, 0, game.titleLogo.getWidth(), game.titleLogo.getHeight());
				canvas.drawBitmap(game.titleLogo, range, rect, paint);
				// Restores full opacity so later draws with the shared paint are not faded.
				paint.setAlpha(255);
			}
		}
	}
	
	// Draws the field sprites while bit 11 of state[92] is set.
	private void drawFieldSprites() {
		int i, boxW, boxH;
		Rect range;
		if ((game.state[92]>>11&1) != 0) {
			// Two boxed sprites are drawn when state[173] is set, otherwise three.
			int objCount = game.state[173] != 0 ? 2 : 3;
			
			// Clips to the game area so the boxed sprites cannot spill into the letterbox bars.
			canvas.clipRect((int)(0*scale+offsetX), (int)(0*scale+offsetY), (int)(0*scale+offsetX) + (int)(480*scale), (int)(0*scale+offsetY) + (int)(320*scale), Region.Op.REPLACE);
			
			for(i = 0; i < objCount; i++) {
				boxW = (int)(game.images[game.animFrames[i]].getWidth()*scale);
				boxH = (int)(game.images[game.animFrames[i]].getHeight()*scale);
				Rect rect = new Rect((int)(game.boxRects[i][0]*scale+offsetX), (int)(game.boxRects[i][1]*scale+offsetY), (int)(game.boxRects[i][0]*scale+offsetX) + boxW, (int)(game.boxRects[i][1]*scale+offsetY) + boxH);
				range = new Rect(0, 0, game.images[game.animFrames[i]].getWidth(), game.images[game.animFrames[i]].getHeight());
				// Every sprite is drawn at alpha 130 except the second one when state[173] is 0,
				// which stays opaque.
				if (game.state[173] != 0 || i != 1) {
					paint.setAlpha(130);
				}
				canvas.drawBitmap(game.images[game.animFrames[i]], range, rect, paint);
				paint.setAlpha(255);
			}
			
			// Resets the clip so the two anchor sprites below can be drawn anywhere on the screen.
			canvas.clipRect(0, 0, screenWidth, screenHeight, Region.Op.REPLACE);
			
			for(i = 0; i < 2; i++) {
				boxW = (int)(game.images[game.anchorFrames[i]].getWidth()*scale);
				boxH = (int)(game.images[game.anchorFrames[i]].getHeight()*scale);
				Rect rect = new Rect((int)(game.anchorPoints[i][0]*scale+offsetX), (int)(game.anchorPoints[i][1]*scale+offsetY), (int)(game.anchorPoints[i][0]*scale+offsetX) + boxW, (int)(game.anchorPoints[i][1]*scale+offsetY) + boxH);
				range = new Rect(0, 0, game.images[game.anchorFrames[i]].getWidth(), game.images[game.anchorFrames[i]].getHeight());
				canvas.drawBitmap(game.images[game.anchorFrames[i]], range, rect, paint);
			}
		}
	}
	
	@Override
	// Handles clicks on the view tagged TAG_END.
	public final void onClick(View view) {
		String tag = (String) view.getTag();
		if (tag.equals("TAG_END")) {
			((callofalgiz_android) context).dismissWebView();
		}
	}
	
	@Override
	// Captures touch events and forwards multitouch input to the game.
	public final boolean onTouchEvent(MotionEvent event) {
		int action;
		int pointerIndex;
		int pointerCount;
		
		// Consumes events before the game and its input exist, so they are dropped rather than
		// passed to the base view.
		if (game == null || game.input == null) {
			return true;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			action = event.getAction() & MotionEvent.ACTION_MASK;
			pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			pointerCount = event.getPointerCount();
			
			switch (action) {
			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// A new pointer takes the first free slot (id below 0); when all five slots are
				// used, the touch is ignored.
				for(int i=0; i<5; i++) {
					if (game.input.pointerIds[i] < 0) {
						// Screen to game units: x 400 with offsetX 40 and scale 1.5 gives
						// (400-40)/1.5 = 240.
						game.input.press(i, event.getPointerId(pointerIndex), (int)((event.getX(pointerIndex)-offsetX)/scale), (int)((event.getY(pointerIndex)-offsetY)/scale));
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				for(int i=0; i<5; i++) {
					// Updates the slot holding this pointer id, or every slot when this is the
					// last pointer, so a lone release always reaches its slot.
					if (game.input.pointerIds[i] == event.getPointerId(pointerIndex) || pointerCount <= 1) {
						game.input.updatePosition(i, (int)((event.getX(pointerIndex)-offsetX)/scale), (int)((event.getY(pointerIndex)-offsetY)/scale));
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Each active pointer updates the slot that holds its id.
				for(int i=0; i<pointerCount; i++) {
					for(int j=0; j<5; j++) {
						if (game.input.pointerIds[j] == event.getPointerId(i)) {
							game.input.moveSilently(j, (int)((event.getX(i)-offsetX)/scale), (int)((event.getY(i)-offsetY)/scale));
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				for(int i=0; i<5; i++) {
					if (game.input.pointerIds[i] == event.getPointerId(pointerIndex) || pointerCount <= 1) {
						game.input.release(i);
					}
				}
				break;
			}
		} else {
			
			// Single-touch path for older APIs: only slot 0 is used, with pointer id 0.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				for(int i=0; i<=0; i++) {
					if (game.input.pointerIds[i] < 0) {
						game.input.press(i, 0, (int)((event.getX()-offsetX)/scale), (int)((event.getY()-offsetY)/scale));
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				for(int i=0; i<=0; i++) {
					game.input.updatePosition(i, (int)((event.getX()-offsetX)/scale), (int)((event.getY()-offsetY)/scale));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for(int i=0; i<=0; i++) {
					for(int j=0; j<=0; j++) {
						game.input.moveSilently(i, (int)((event.getX()-offsetX)/scale), (int)((event.getY()-offsetY)/scale));
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				for(int i=0; i<=0; i++) {
					game.input.release(i);
				}
				break;
			}
		}

		return true;
	}

	@Override
	// Runs the main game loop, scaling, input, and frame drawing.
	public final void run() {
		while (thread != null) {
			// While paused or behind the lock screen, the frame is skipped and the loop sleeps 100
			// ms below.
			if (!paused && !keyguard.inKeyguardRestrictedInputMode()) {
				
				// Counts down each frame; touch effects spawn only once it reaches 0.
				if (game.effectWait > 0) {
					game.effectWait--;
				}
				
				try {

					viewWidth = getWidth();
					viewHeight = getHeight();
					scale = viewHeight / (float) default_gameHeight;
					if (viewWidth != screenWidth || viewHeight != screenHeight) {
						if (viewWidth > 0 && viewHeight > 0) {
							// Outside mode 2 a resize rebuilds the layout and back buffer and
							// tells the painter the new size.
							if (mode != 2) {
								screenWidth = viewWidth;
								screenHeight = viewHeight;
								
								bufferWidth = screenWidth;
								bufferHeight = screenHeight;
								computeLayout(bufferWidth, bufferHeight);
								bufferWidth = dstRect.right - dstRect.left;
								bufferHeight = dstRect.bottom - dstRect.top;
								
								bitmaps[1] = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
								canvases[1] = new Canvas(bitmaps[1]);
								game.painter.setScreenSize(bufferWidth, bufferHeight);
								game.painter.gameWidth = bufferWidth;
								game.painter.gameHeight = bufferHeight;
							}
						}
					}
				
					// Latches the flags set by the touch thread into the *InFrame flags and clears
					// them, so each event is seen in exactly one frame.
					for(int i=0; i<5; i++) {
						game.input.movedInFrame[i] = false;
						
						if (game.input.moved[i]) {
							game.input.movedInFrame[i] = true;
						}
						game.input.moved[i] = false;

						game.input.clickedInFrame[i] = false;
						if (game.input.clicked[i]) {
							game.input.clickedInFrame[i] = true;

							if (game.effectWait == 0) {
								effects.spawnHamon((int)(game.input.currX[i]*scale)+offsetX, (int)(game.input.currY[i]*scale)+offsetY);
							}
						}
						game.input.clicked[i] = false;

						game.input.quickTapInFrame[i] = false;
						if (game.input.quickTap[i]) {
							game.input.quickTapInFrame[i] = true;
							
							if (game.effectWait == 0) {
								effects.spawnHamon((int)(game.input.currX[i]*scale)+offsetX, (int)(game.input.currY[i]*scale)+offsetY);
							}
						}
						game.input.quickTap[i] = false;
						
						if (game.input.pointerIds[i] < 0) {
							lastX[i] = -1001;
							lastY[i] = -1001;
						} else {
							// Trails normally use 10 steps between the last and current point; the
							// first frame of a touch starts at the down point and uses 1.
							int repeat = 10;
							if (lastX[i] < -1000) {
								lastX[i] = game.input.downX[i];
								repeat = 1;
							}
							if (lastY[i] < -1000) {
								lastY[i] = game.input.downY[i];
								repeat = 1;
							}
							if (game.effectWait == 0) {
								for(int j=0; j<repeat; j++) {
									// Example: lastX 100 and currX 150 with 10 steps gives x 105,
									// 110 up to 150, each converted to screen units.
									effects.spawnParticle((int)((lastX[i]+(game.input.currX[i]-lastX[i])*(j+1)/repeat)*scale)+offsetX, (int)((lastY[i]+(game.input.currY[i]-lastY[i])*(j+1)/repeat)*scale)+offsetY);
								}
							}
							lastX[i] = game.input.currX[i];
							lastY[i] = game.input.currY[i];
						}
					}
					
					effects.advance();
					
					// A resume request is handled on this thread, in order with the frame update.
					if (resumePending) {
						game.resume();
						resumePending = false;
					}
					
					game.updateFrame();
					
					// Runs after updateFrame so a screen-mode change gets its buffer before
					// drawFrame draws into it.
					updateBuffer();
					
					frameInterval = game.frameInterval;

					game.drawFrame(canvases);
					// The painter reports which bitmap it drew into, and that bitmap is shown.
					game.canvasIndex = game.painter.targetIndex;
					
					game.tick();
					
				} catch (Exception e) {
					
				} finally {
					// The surface is still drawn when the update throws, because this is in the
					// finally block.
					try {
						canvas = holder.lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.BLACK);
							// Recomputes dstRect, offsets and scale for the current view size,
							// replacing the scale set earlier in the frame.
							computeLayout(viewWidth, viewHeight);
							// Plain blit at dstRect's corner when no scaling is needed, or when
							// mode 0 drew into the back buffer, which is already the dstRect size;
							// otherwise srcRect is stretched to dstRect with filtering.
							if (scale == 1 || mode == 1 || mode==0 && game.canvasIndex==1) {
								canvas.drawBitmap(bitmaps[game.canvasIndex], dstRect.left, dstRect.top, null);
							} else {
								paint.setFilterBitmap(true);
								canvas.drawBitmap(bitmaps[game.canvasIndex], srcRect, dstRect, paint);
							}
						}
						
						// The state codes in state[0] and state[18] choose which overlay goes over
						// the frame; at most one is drawn.
						if (game.state[0] == 21 || game.state[0] == 47) {
							drawHud();
						} else if (game.state[0] == 43) {
							drawOverlay();
						} else if (game.state[18] == 6) {
							drawFieldSprites();
						}
	
						// Particles are drawn last, over the game and any overlay.
						effects.draw(canvas, game.effectTier, context);
						
						// Example: interval 50 with 30 ms used gives a 20 ms sleep; zero or
						// negative values, and values of 50 or more, skip the sleep.
						sleepTime = frameInterval - (System.currentTimeMillis() - lastFrameTime);
						if (sleepTime > 0 && sleepTime < 50) {
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
							}
						}
						lastFrameTime = System.currentTimeMillis();
						
						// The web page request flag is checked and cleared on this thread, and the
						// page is then shown.
						if (((callofalgiz_android) context).webPageRequested) {
							((callofalgiz_android) context).webPageRequested = false;
							((callofalgiz_android) context).showWebPage();
						}
					} catch (Exception e) {
						
					} finally {
						// 描画中に例外が出てもキャンバスは解放する
						if (canvas != null) holder.unlockCanvasAndPost(canvas);
					}
				}
				// An active frame goes straight on to the next one.
				continue;
			}
			
			try {
				
				// Idle wait while paused or locked, to avoid a busy loop.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	// Updates cached dimensions when the surface changes.
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Uses the view's own size instead of the width and height arguments.
		viewWidth = getWidth();
		viewHeight = getHeight();
		scale = viewHeight / (float) default_gameHeight;
	}

	@Override
	// Starts the game loop when the surface is created.
	public final void surfaceCreated(SurfaceHolder holder) {

		// A new loop thread is created each time the surface is created.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	// Stops the game loop and releases resources when the surface closes.
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// 描画スレッドが今のフレームを終えてから解放する
		Thread renderThread = thread;
		// Cleared before the join so the loop ends after its current frame; the join keeps
		// resources from being freed while a frame is still drawing.
		thread = null;
		if (renderThread != null) {
			try {
				renderThread.join();
			} catch (InterruptedException e) {
			}
		}
		
		if (game != null) {
			// GameScreen is always recycled, but this view keeps its fields unless the game asked
			// to exit, so a later surfaceCreated can resume.
			game.recycle();
			
			if (game.exitRequested) {
				
				if (effects != null) {
					effects.release();
				}
				
				context = null;
				keyguard = null;
				srcRect = null;
				dstRect = null;
				
				canvases[1] = null;
				bitmaps[1] = null;
				canvases[0] = null;
				bitmaps[0] = null;
				paint = null;
				
				effects = null;
				game = null;
				
				released = true;
				
				// After a full teardown, no more surface callbacks reach this view.
				holder.removeCallback(this);
			}
		}
	}
}
