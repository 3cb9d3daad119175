/*
 * Runs the game loop from onDraw: each pass sleeps to pace frames, turns latched touch flags in
 * engine.input into one-frame flags and spawns touch effects, steps the GameScreen engine into an
 * off-screen bitmap, scales that bitmap into a centered, aspect-preserving rectangle and calls
 * invalidate to request the next pass. The engine works in a 480x320 design space; updateViewport
 * sets scale and offsets, which onTouchEvent uses to map touches back into that space and the
 * drawing helpers use to place bitmaps over the frame. resizeBuffers swaps the frame bitmap when
 * the engine's screenMode changes, between updateFrame and drawFrame.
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
import android.view.View;
import android.view.WindowManager;

final class GameView2 extends View implements View.OnClickListener {

    /**
     * Set to null by release once the engine asks to exit, which onDraw treats as the idle state.
     */
    public GameScreen engine;

    private Context context;

    /**
     * Slot 0 holds the off-screen frame the engine draws into; onDraw copies it onto the view each
     * pass, and resizeBuffers replaces both the bitmap and its canvas in that slot.
     */
    public Canvas[] frameCanvases;
    public Bitmap[] frameBuffers;

    /**
     * Screen size taken at construction, falling back to the default display size; drawSprites
     * restores the clip to this area.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * First set to the letterboxed size handed to GameScreen; resizeBuffers later reuses them as
     * the frame bitmap size.
     */
    private int drawWidth;
    private int drawHeight;

    /**
     * Design-to-screen mapping from updateViewport: a design point (x, y) lands at (x * scale +
     * offsetX, y * scale + offsetY), and destRect is where the frame bitmap is drawn.
     */
    public float scale;
    public int offsetX;
    public int offsetY;
    public Rect sourceRect;
    public Rect destRect;

    /**
     * While true, onDraw skips all engine work and only polls every 100 ms.
     */
    public boolean paused;

    /**
     * One-shot request: the next active onDraw calls engine.resume before updateFrame, then clears
     * it.
     */
    public boolean pendingResume;

    public Paint paint;

    public long lastFrameTime;
    private int viewWidth;
    private int viewHeight;

    private int frameInterval;
    /**
     * Engine screen mode the current frame bitmap was built for; resizeBuffers rebuilds when
     * engine.screenMode differs, and updateViewport picks the source rectangle from it.
     */
    private int screenMode;
    /**
     * Previous design-space position of each of the five pointer slots, used to draw particle
     * trails; a value below -1000 means there is no previous sample.
     */
    private int[] lastPointerX;
    private int[] lastPointerY;

    public long frameSleepTime;

    private KeyguardManager keyguardManager;

    private ParticleSystem effects;

    /**
     * Set once release has dropped the view's references.
     */
    public boolean released;
    /**
     * Logical resolution the engine draws in and touches are mapped to.
     */
    public final int designWidth;
    public final int designHeight;
    public boolean overlayShown;

    public boolean ready;

    public boolean fullScreen;
    public boolean menuOpen;
    /**
     * Frame bitmap size relative to the design size: 1 for a 480x320 buffer, 2 for 960x640; passed
     * to the painter with the canvas.
     */
    public float viewScale;

    /**
     * Copy of scale from the last updateViewport, used for touch mapping and copied back into
     * scale at the start of each frame.
     */
    private float touchScale;

    public GameView2(Context ctx) {
        super(ctx);
        this.ready = false;
        this.designWidth = 480;
        this.designHeight = 320;

        this.paused = false;
        this.pendingResume = false;
        this.frameInterval = 50;
        this.screenMode = 0;
        this.lastPointerX = new int[5];
        this.lastPointerY = new int[5];

        this.released = false;
        this.overlayShown = false;
        this.fullScreen = false;
        this.menuOpen = false;
        this.viewScale = 1.0f;
        this.touchScale = 1.0f;

        this.context = ctx;
        this.frameBuffers = new Bitmap[2];
        this.frameCanvases = new Canvas[2];

        // Before the first layout getWidth and getHeight return 0, so the default display size is
        // used instead.
        this.surfaceWidth = getWidth();
        this.surfaceHeight = getHeight();

        if (this.surfaceWidth == 0 || this.surfaceHeight == 0) {
            Display display = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.surfaceWidth = display.getWidth();
            this.surfaceHeight = display.getHeight();
        }

        this.drawWidth = this.surfaceWidth;
        this.drawHeight = this.surfaceHeight;

        this.sourceRect = new Rect(0, 0, this.designWidth, this.designHeight);
        this.destRect = new Rect(0, 0, this.designWidth, this.designHeight);
        this.scale = 1.0f;
        this.offsetX = 0;
        this.offsetY = 0;

        // screenMode is still 0 here, so the source rectangle starts at 960x640; the letterboxed
        // size computed here is what GameScreen receives.
        updateViewport(this.drawWidth, this.drawHeight);

        this.drawWidth = this.destRect.right - this.destRect.left;
        this.drawHeight = this.destRect.bottom - this.destRect.top;

        this.screenMode = 3;
        // GameScreen is built around this first 480x320 buffer; resizeBuffers(true) then replaces
        // slot 0 with a buffer sized for the engine's actual screen mode and points the painter at
        // it.
        this.frameBuffers[0] = Bitmap.createBitmap(this.designWidth, this.designHeight,
            android.graphics.Bitmap.Config.RGB_565);
        this.frameCanvases[0] = new Canvas(this.frameBuffers[0]);

        this.engine = new GameScreen(this.frameCanvases,
            this.frameBuffers[0], ctx, this.drawWidth, this.drawHeight);

        this.engine.canvasIndex = 0;
        this.engine.painter.beginFrame(this.frameCanvases[this.engine.canvasIndex]);

        resizeBuffers(true);

        // One Paint serves every draw in onDraw and its helpers, so a helper that changes its
        // alpha sets it back to 255 afterwards.
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.effects = new ParticleSystem(
            BitmapFactory.decodeResource(ctx.getResources(), R.drawable.kiseki_060),
            BitmapFactory.decodeResource(ctx.getResources(), R.drawable.hamon_060));

        // Checked on every pass so the loop idles while the keyguard restricts input.
        this.keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Fits the 480x320 design area into a vw x vh view at a 3:2 aspect, centered with bars on the
     * longer side. Ratios are compared in thousandths: for 1280x720, widthRatio 2666 beats
     * heightRatio 2250, so the height is fitted: width 720*480/320 = 1080, offsetX (1280-1080)/2 =
     * 100, scale 2.25, destRect (100,0,1180,720). For 480x800 the height ratio wins: height 320,
     * offsetY 240, scale 1.0, destRect (0,240,480,560).
     */
    private void updateViewport(int vw, int vh) {
        // Region of the frame bitmap that is copied: the full 960x640 in screen mode 0, otherwise
        // the top-left 480x320.
        if (this.screenMode == 0) {
            this.sourceRect.set(0, 0, 960, 640);
        } else {
            this.sourceRect.set(0, 0, this.designWidth, this.designHeight);
        }

        int widthRatio = (vw * 1000) / this.designWidth;
        int heightRatio = (vh * 1000) / this.designHeight;

        if (widthRatio > heightRatio) {
            this.destRect.set(
                (vw - (vh * this.designWidth / this.designHeight)) / 2, 0,
                ((vw - (vh * this.designWidth / this.designHeight)) / 2) + (vh * this.designWidth / this.designHeight),
                (vh * this.designHeight / this.designHeight));
            this.scale = vh / (float) this.designHeight;
            this.offsetX = (vw - (vh * this.designWidth / this.designHeight)) / 2;
            this.offsetY = 0;
        } else if (widthRatio < heightRatio) {
            this.destRect.set(0, (vh - (vw * this.designHeight / this.designWidth)) / 2,
                (vw * this.designWidth / this.designWidth),
                ((vh - (vw * this.designHeight / this.designWidth)) / 2) + (vw * this.designHeight / this.designWidth));
            this.scale = vw / (float) this.designWidth;
            this.offsetX = 0;
            this.offsetY = (vh - (vw * this.designHeight / this.designWidth)) / 2;
        } else {
            this.destRect.set(0, (vh - (vw * this.designHeight / this.designWidth)) / 2, vw * this.designWidth / this.designWidth,
                ((vh - (vw * this.designHeight / this.designWidth)) / 2) + (vw * this.designHeight / this.designWidth));
            this.scale = vw / (float) this.designWidth;
            this.offsetX = 0;
            this.offsetY = 0;
        }

        // Saved so touch mapping and effect placement use the same scale as this frame.
        this.touchScale = this.scale;
    }

    /**
     * Draws the panel, the close image and two buttons over the scaled frame. The panel is sized
     * to 397 of the 480 design pixels of destRect's width, and that one factor, oscale, sizes all
     * four images so they keep their relative sizes; positions are design coordinates mapped
     * through scale and the offsets. Example: a destRect 1080 wide gives ow = 1080*397/480 = 893.
     */
    private void drawOverlays(Canvas canvas) {
        int ow = (this.destRect.right - this.destRect.left) * 397 / 480;
        float oscale = (float) ow / this.engine.panelBitmap.getWidth();

        int ox = (int) (this.scale * 41.0f) + this.offsetX;
        int oy = (int) (this.scale * 27.0f) + this.offsetY;
        int scaledW = (int) (this.engine.panelBitmap.getWidth() * oscale);
        int scaledH = (int) (this.engine.panelBitmap.getHeight() * oscale);
        Rect overlayDest = new Rect(ox, oy, ox + scaledW, oy + scaledH);
        Rect overlaySrc = new Rect(0, 0,
            this.engine.panelBitmap.getWidth(), this.engine.panelBitmap.getHeight());
        this.paint.setFilterBitmap(true);
        canvas.drawBitmap(this.engine.panelBitmap, overlaySrc, overlayDest, this.paint);

        int cx = (int) (this.scale * 425.0f) + this.offsetX;
        int cy = (int) (this.scale * 23.0f) + this.offsetY;
        scaledW = (int) (this.engine.closeBitmap.getWidth() * oscale);
        scaledH = (int) (this.engine.closeBitmap.getHeight() * oscale);
        Rect cursorDest = new Rect(cx, cy, cx + scaledW, cy + scaledH);
        Rect cursorSrc = new Rect(0, 0,
            this.engine.closeBitmap.getWidth(), this.engine.closeBitmap.getHeight());
        canvas.drawBitmap(this.engine.closeBitmap, cursorSrc, cursorDest, this.paint);

        int ix = (int) (this.scale * 52.0f) + this.offsetX;
        int iy = (int) (this.scale * 262.0f) + this.offsetY;
        scaledW = (int) (this.engine.buttonImages[0].getWidth() * oscale);
        scaledH = (int) (this.engine.buttonImages[0].getHeight() * oscale);
        Rect iconDest = new Rect(ix, iy, ix + scaledW, iy + scaledH);
        Rect iconSrc = new Rect(0, 0,
            this.engine.buttonImages[0].getWidth(), this.engine.buttonImages[0].getHeight());

        // Each button shows its pressed image while its engine.buttonDown flag is set: images 0
        // and 1 for the first, 2 and 3 for the second, all drawn with image 0's dimensions.
        if (this.engine.buttonDown[0]) {
            canvas.drawBitmap(this.engine.buttonImages[1], iconSrc, iconDest, this.paint);
        } else {
            canvas.drawBitmap(this.engine.buttonImages[0], iconSrc, iconDest, this.paint);
        }

        ix = (int) (this.scale * 248.0f) + this.offsetX;
        iy = (int) (this.scale * 262.0f) + this.offsetY;
        scaledW = (int) (this.engine.buttonImages[0].getWidth() * oscale);
        scaledH = (int) (this.engine.buttonImages[0].getHeight() * oscale);
        iconDest = new Rect(ix, iy, ix + scaledW, iy + scaledH);
        iconSrc = new Rect(0, 0,
            this.engine.buttonImages[0].getWidth(), this.engine.buttonImages[0].getHeight());

        if (this.engine.buttonDown[1]) {
            canvas.drawBitmap(this.engine.buttonImages[3], iconSrc, iconDest, this.paint);
        } else {
            canvas.drawBitmap(this.engine.buttonImages[2], iconSrc, iconDest, this.paint);
        }
    }

    /**
     * Rebuilds the frame bitmap when the engine's screen mode differs from the applied one, or
     * when forced: mode 2 gets 480x320 at viewScale 1, any other mode 960x640 at viewScale 2. The
     * painter receives the new canvas and scale, and its filtering is on only in mode 0.
     */
    private void resizeBuffers(boolean force) {
        if (this.engine.screenMode != this.screenMode || force) {
            if (this.engine.screenMode == 2) {
                this.drawWidth = 480;
                this.drawHeight = 320;
                this.viewScale = 1.0f;
            } else {
                this.drawWidth = 960;
                this.drawHeight = 640;
                this.viewScale = 2.0f;
            }

            this.frameBuffers[0] = Bitmap.createBitmap(this.drawWidth, this.drawHeight,
                Bitmap.Config.RGB_565);
            this.frameCanvases[0] = new Canvas(this.frameBuffers[0]);
            // Requests a collection right after the previous bitmap is dropped from slot 0.
            System.gc();

            this.screenMode = this.engine.screenMode;
            this.engine.painter.filterEnabled = (this.screenMode == 0);
            this.engine.painter.setCanvas(this.frameCanvases[0], this.viewScale);
        }
    }

    /**
     * Draws titleLogo at design point (116, 0), scaled like the frame, with the paint's alpha set
     * to titleAlpha; nothing is drawn while titleAlpha is 0 or below or the logo is null.
     */
    private void drawFade(Canvas canvas) {
        if (this.engine.titleAlpha > 0) {
            int tx = (int) (this.scale * 116.0f + this.offsetX);
            int ty = (int) (this.scale * 0.0f + this.offsetY);

            if (this.engine.titleLogo != null) {
                int tw = (int) (this.engine.titleLogo.getWidth() * this.scale);
                int th = (int) (this.engine.titleLogo.getHeight() * this.scale);
                this.paint.setAlpha(this.engine.titleAlpha);

                Rect titleSrc = new Rect(0, 0,
                    this.engine.titleLogo.getWidth(), this.engine.titleLogo.getHeight());
                Rect titleDest = new Rect(tx, ty, tx + tw, ty + th);
                canvas.drawBitmap(this.engine.titleLogo, titleSrc, titleDest, this.paint);
                this.paint.setAlpha(255);
            }
        }
    }

    /**
     * Draws the boxRects images, then two anchorPoints images, over the frame. It returns unless
     * bit 11 of state[92] is set: 0x0800 >> 11 & 1 is 1 and draws, 0x0400 gives 0 and returns.
     * Three boxes are drawn, two when state[173] is non-zero.
     */
    private void drawSprites(Canvas canvas) {
        int boxCount = 3;
        if ((this.engine.state[92] >> 11 & 1) == 0) {
            return;
        }

        if (this.engine.state[173] != 0) {
            boxCount = 2;
        }

        int cx = (int) (this.scale * 0.0f + this.offsetX);
        int cy = (int) (this.scale * 0.0f + this.offsetY);
        // Clips to the design area on screen so box images stay out of the letterbox bars; REPLACE
        // discards any earlier clip.
        canvas.clipRect(cx, cy, (int) (this.scale * 480.0f) + cx, (int) (this.scale * 320.0f) + cy,
            Region.Op.REPLACE);

        for (int i = 0; i < boxCount; i++) {
            int sx = (int) (this.engine.boxRects[i][0] * this.scale + this.offsetX);
            int sy = (int) (this.engine.boxRects[i][1] * this.scale + this.offsetY);
            int sw = (int) (this.engine.images[this.engine.animFrames[i]].getWidth() * this.scale);
            int sh = (int) (this.engine.images[this.engine.animFrames[i]].getHeight() * this.scale);
            Rect spriteDest;
            Rect spriteSrc;

            spriteDest = new Rect(sx, sy, sx + sw, sy + sh);
            spriteSrc = new Rect(0, 0, this.engine.images[this.engine.animFrames[i]].getWidth(),
                this.engine.images[this.engine.animFrames[i]].getHeight());

            // Every box is drawn at alpha 130 except box 1 while state[173] is 0, which stays
            // opaque.
            if ((this.engine.state[173] != 0) || (i != 1)) {
                this.paint.setAlpha(130);
            }

            canvas.drawBitmap(this.engine.images[this.engine.animFrames[i]], spriteSrc, spriteDest,
                this.paint);
            this.paint.setAlpha(255);
        }

        // The clip goes back to the whole surface before the anchor images, so these may extend
        // past the design area.
        canvas.clipRect(0, 0, this.surfaceWidth, this.surfaceHeight, Region.Op.REPLACE);

        for (int i = 0; i < 2; i++) {
            int ax = (int) (this.engine.anchorPoints[i][0] * this.scale + this.offsetX);
            int ay = (int) (this.engine.anchorPoints[i][1] * this.scale + this.offsetY);
            int aw = (int) (this.engine.images[this.engine.anchorFrames[i]].getWidth() * this.scale);
            int ah = (int) (this.engine.images[this.engine.anchorFrames[i]].getHeight() * this.scale);
            Rect anchorDest;
            Rect anchorSrc;

            anchorDest = new Rect(ax, ay, ax + aw, ay + ah);
            anchorSrc = new Rect(0, 0, this.engine.images[this.engine.anchorFrames[i]].getWidth(),
                this.engine.images[this.engine.anchorFrames[i]].getHeight());
            canvas.drawBitmap(this.engine.images[this.engine.anchorFrames[i]], anchorSrc, anchorDest,
                this.paint);
        }
    }

    /**
     * Recycles the engine on every call but drops the view's references only once
     * engine.exitRequested is set; after that engine is null, so this method does nothing more and
     * onDraw only idles.
     */
    public final void release() {
        if (this.engine != null) {
            this.engine.recycle();
            if (this.engine.exitRequested) {
                if (this.effects != null) this.effects.release();
                this.context = null;
                this.keyguardManager = null;
                this.sourceRect = null;
                this.destRect = null;
                this.frameCanvases[0] = null;
                this.frameBuffers[0] = null;
                this.paint = null;
                this.effects = null;
                this.engine = null;
                this.released = true;
            }
        }
    }

    /**
     * Only a view tagged "TAG_END" acts, asking the activity to dismiss its web view; the cast
     * requires context to be the callofalgiz_android activity.
     */
    @Override
    public final void onClick(View button) {
        String tag = (String) button.getTag();
        if (tag.equals("TAG_END")) {
            ((callofalgiz_android) this.context).dismissWebView();
        }
    }

    /**
     * Each pass runs one game frame and calls invalidate from the finally block, so the view
     * redraws continuously; exceptions from the engine step are swallowed, and the frame bitmap is
     * still presented.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Idle path while paused, released or on the keyguard: sleep 100 ms and invalidate to poll
        // again. engine == null is tested before keyguardManager is used, and release clears both,
        // so a released view never calls the null manager.
        if (this.paused || this.engine == null
                || this.keyguardManager.inKeyguardRestrictedInputMode()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            invalidate();
            return;
        }

        // Keep a frame period of about 50 ms
        this.frameSleepTime = 50L - (System.currentTimeMillis() - this.lastFrameTime);
        // Example: the last frame began 30 ms ago, so 20 ms are slept; at 70 ms the value is -20
        // and only 1 ms is slept. lastFrameTime is taken after the sleep.
        if (this.frameSleepTime > 0L) {
            try {
                Thread.sleep(this.frameSleepTime);
            } catch (InterruptedException ignored) {
            }
        } else {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ignored) {
            }
        }
        this.lastFrameTime = System.currentTimeMillis();

        try {
            // effectWait counts frames down; touch effects are spawned only once it reaches 0.
            if (this.engine.effectWait > 0) {
                this.engine.effectWait--;
            }

            // Sampled here so updateViewport in the finally block uses the current view size.
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            // エフェクトはタッチと同じ倍率 (updateViewport が決めたもの) で置く
            this.scale = this.touchScale;

            // For each of the five slots, the latched flags moved, clicked and quickTap are copied
            // into their InFrame counterparts and cleared, so the engine sees each event for one
            // frame only. Clicks and quick taps also spawn a spawnHamon effect at the pointer's
            // screen position.
            for (int i = 0; i < 5; i++) {
                int steps = 10;
                this.engine.input.movedInFrame[i] = false;
                if (this.engine.input.moved[i]) {
                    this.engine.input.movedInFrame[i] = true;
                }

                this.engine.input.moved[i] = false;
                this.engine.input.clickedInFrame[i] = false;
                if (this.engine.input.clicked[i]) {
                    this.engine.input.clickedInFrame[i] = true;
                    if (this.engine.effectWait == 0) {
                        this.effects.spawnHamon(
                            (int) (this.engine.input.currX[i] * this.scale) + this.offsetX,
                            (int) (this.engine.input.currY[i] * this.scale) + this.offsetY);
                    }
                }

                this.engine.input.clicked[i] = false;
                this.engine.input.quickTapInFrame[i] = false;
                if (this.engine.input.quickTap[i]) {
                    this.engine.input.quickTapInFrame[i] = true;
                    if (this.engine.effectWait == 0) {
                        this.effects.spawnHamon(
                            (int) (this.engine.input.currX[i] * this.scale) + this.offsetX,
                            (int) (this.engine.input.currY[i] * this.scale) + this.offsetY);
                    }
                }

                this.engine.input.quickTap[i] = false;
                // A free slot resets its trail to -1001, so the next touch in that slot starts
                // fresh.
                if (this.engine.input.pointerIds[i] < 0) {
                    this.lastPointerX[i] = -1001;
                    this.lastPointerY[i] = -1001;
                } else {
                    // First frame of a touch: the trail is seeded from the press position and a
                    // single particle is drawn.
                    if (this.lastPointerX[i] < -1000) {
                        this.lastPointerX[i] = this.engine.input.downX[i];
                        steps = 1;
                    }

                    if (this.lastPointerY[i] < -1000) {
                        this.lastPointerY[i] = this.engine.input.downY[i];
                        steps = 1;
                    }

                    // Trail density is the Manhattan distance moved divided by 20, clamped to
                    // 1..10. Example: from (100,100) to (160,140) gives (60+40)/20 = 5 particles
                    // at 1/5 ... 5/5 of the segment, the first at design (112,108) before scaling
                    // and offset.
                    if (steps > 1) {
                        steps = (Math.abs(this.engine.input.currX[i] - this.lastPointerX[i])
                                + Math.abs(this.engine.input.currY[i] - this.lastPointerY[i])) / 20;
                        if (steps <= 1) steps = 1;
                        if (steps >= 10) steps = 10;
                    }

                    if (this.engine.effectWait == 0) {
                        for (int step = 0; step < steps; step++) {
                            this.effects.spawnParticle(
                                (int) ((this.lastPointerX[i]
                                        + (this.engine.input.currX[i] - this.lastPointerX[i]) * (step + 1) / steps) * this.scale)
                                    + this.offsetX,
                                (int) ((this.lastPointerY[i]
                                        + (this.engine.input.currY[i] - this.lastPointerY[i]) * (step + 1) / steps) * this.scale)
                                    + this.offsetY);
                        }
                    }

                    this.lastPointerX[i] = this.engine.input.currX[i];
                    this.lastPointerY[i] = this.engine.input.currY[i];
                }
            }

            // Order matters: effects advance, a pending resume runs, the engine updates, the
            // buffer is rebuilt for any mode change, and only then is the frame drawn, so
            // drawFrame targets a buffer of the current size.
            this.effects.advance();
            if (this.pendingResume) {
                this.engine.resume();
                this.pendingResume = false;
            }

            this.engine.updateFrame();
            resizeBuffers(false);
            this.frameInterval = this.engine.frameInterval;

            this.engine.drawFrame(this.frameCanvases);
            this.engine.canvasIndex = this.engine.painter.targetIndex;
            this.engine.tick();
        } catch (Exception ignored) {
        } finally {
            try {
                // The black fill forms the letterbox bars around destRect.
                canvas.drawColor(Color.BLACK);
                // Recomputed from the current view size every frame, so a size change shows on the
                // next pass.
                updateViewport(this.viewWidth, this.viewHeight);
                this.paint.setFilterBitmap(true);
                canvas.drawBitmap(this.frameBuffers[0], this.sourceRect, this.destRect, this.paint);

                // One extra layer at most: drawOverlays when state[0] is 21 or 47, drawFade when
                // it is 43, otherwise drawSprites when state[18] is 6.
                if (this.engine.state[0] != 21 && this.engine.state[0] != 47) {
                    if (this.engine.state[0] == 43) {
                        drawFade(canvas);
                    } else if (this.engine.state[18] == 6) {
                        drawSprites(canvas);
                    }
                } else {
                    drawOverlays(canvas);
                }

                try {
                    // Effects go on top in screen coordinates; an exception here is swallowed so
                    // the web page check below still runs.
                    this.effects.draw(canvas, this.engine.effectTier, this.context);
                } catch (Exception ignored) {
                }

                this.paint.setTextSize(28.0f);

                // webPageRequested is cleared here, so showWebPage runs from the draw pass once
                // per request.
                if (((callofalgiz_android) this.context).webPageRequested) {
                    ((callofalgiz_android) this.context).webPageRequested = false;
                    ((callofalgiz_android) this.context).showWebPage();
                }
            } catch (Exception ignored) {
            }
            // Requests the next pass whatever happened above, which keeps the loop running.
            invalidate();
        }
    }

    /**
     * Maps touches into design coordinates as (screen - offset) / touchScale and feeds up to five
     * engine.input slots; returning true keeps the rest of each gesture coming to this view.
     * Example: with offsetX 100 and scale 2.25, screen x 1180 maps to (1180-100)/2.25 = 480.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.engine != null && this.engine.input != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerCount = event.getPointerCount();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A new pointer takes the first free slot; with all five in use it is
                        // ignored.
                        for (int i = 0; i < 5; i++) {
                            if (this.engine.input.pointerIds[i] < 0) {
                                this.engine.input.press(i,
                                    event.getPointerId(pointerIndex),
                                    (int) (((event.getX(pointerIndex) - this.offsetX) / touchScale)),
                                    (int) (((event.getY(pointerIndex) - this.offsetY) / touchScale)));
                                break;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Each moving pointer is matched to its slot by pointer id.
                        for (int i = 0; i < pointerCount; i++) {
                            for (int j = 0; j < 5; j++) {
                                if (this.engine.input.pointerIds[j] == event.getPointerId(i)) {
                                    this.engine.input.moveSilently(j,
                                        (int) (((event.getX(i) - this.offsetX) / touchScale)),
                                        (int) (((event.getY(i) - this.offsetY) / touchScale)));
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i < 5; i++) {
                            // A lifted pointer updates its own slot, or every slot when it is the
                            // event's last pointer, always with the lifted pointer's position.
                            if (this.engine.input.pointerIds[i] == event.getPointerId(pointerIndex)
                                || pointerCount <= 1) {
                                this.engine.input.updatePosition(i,
                                    (int) (((event.getX(pointerIndex) - this.offsetX) / touchScale)),
                                    (int) (((event.getY(pointerIndex) - this.offsetY) / touchScale)));
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        for (int i = 0; i < 5; i++) {
                            // A cancel releases the matching slot, or every slot when only one
                            // pointer remains.
                            if (this.engine.input.pointerIds[i] == event.getPointerId(pointerIndex)
                                || pointerCount <= 1) {
                                this.engine.input.release(i);
                            }
                        }
                        break;

                    default:
                        return true;
                }
            } else {
                // Single-touch path: only slot 0 with pointer id 0; scale holds the same value as
                // touchScale, since updateViewport and onDraw keep them equal.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        for (int i = 0; i <= 0; i++) {
                            if (this.engine.input.pointerIds[i] < 0) {
                                this.engine.input.press(i, 0,
                                    (int) (((event.getX() - this.offsetX) / scale)),
                                    (int) (((event.getY() - this.offsetY) / scale)));
                                break;
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        for (int i = 0; i <= 0; i++) {
                            for (int j = 0; j <= 0; j++) {
                                this.engine.input.moveSilently(j,
                                    (int) (((event.getX() - this.offsetX) / scale)),
                                    (int) (((event.getY() - this.offsetY) / scale)));
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i <= 0; i++) {
                            this.engine.input.updatePosition(i,
                                (int) (((event.getX() - this.offsetX) / scale)),
                                (int) (((event.getY() - this.offsetY) / scale)));
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        for (int i = 0; i <= 0; i++) {
                            this.engine.input.release(i);
                        }
                        break;

                    default:
                        return true;
                }
            }
        }

        return true;
    }
}
