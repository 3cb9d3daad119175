/*
 * Draws graphics given in a 480 by 320 logical space onto an Android Canvas: each coordinate has
 * the origin offset added, is multiplied by scale and is rounded to the nearest pixel. In mode 1
 * the caller supplies the canvas and scale through setCanvas. In other modes beginFrame picks the
 * target canvas and derives scale from its size. One shared Paint carries color, alpha, style and
 * filtering between calls, so setRgb or setAlpha affects every later draw. Alignment arguments OR
 * together the flags below, and zero means left and top.
 */
package syronor.hitpoint.callofalgiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

final public class ScreenDrawer {

	private Canvas[] canvases;
	private Bitmap backBuffer;
	public int screenWidth;
	public int screenHeight;
	public int gameWidth;
	public int gameHeight;
	private Canvas canvas;
	private Paint paint;
	private Rect dstRect;
	private Rect srcRect;
	private int[][] grid = new int[32][3];
	public float scale;
	public int textSize;
	private int offsetX;
	private int offsetY;
	private int textHeight;

	private int color;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private boolean filterScaled = false;
	public boolean filterEnabled;

	public int targetIndex = 0;
	private int mode = 0;


	public int alignLeft;
	public int alignTop;
	public int alignCenter;
	public int alignMiddle;
	public int alignRight;
	public int alignBottom;

	/**
	 * Mode 1 starts on canvases[0] with scale left at 0 until setCanvas runs; other modes start on
	 * canvases[1] with scale taken from the game size.
	 */
	public ScreenDrawer(Canvas[] canvases, Bitmap backBuffer, int gameWidth, int gameHeight, int mode)
	{
		this.mode = 0;

		this.canvases = canvases;

		this.mode = mode;
		if (this.mode == 1)
		{
			canvas = this.canvases[0];
		}
		else
		{
			canvas = this.canvases[1];
		}

		this.backBuffer = backBuffer;
		this.gameWidth = gameWidth;
		this.gameHeight = gameHeight;

		clipX = 0;
		clipY = 0;
		clipWidth = 480;
		clipHeight = 320;

		filterEnabled = true;

		paint = new Paint();
		paint.setAntiAlias(true);

		alignLeft = 0;
		alignTop = 0;
		alignCenter = 1;
		alignMiddle = 2;
		alignRight = 4;
		alignBottom = 8;

		offsetX = 0;
		offsetY = 0;

		dstRect = new Rect(0, 0, 0, 0);
		srcRect = new Rect(0, 0, 0, 0);

		if (this.mode != 1)
			setScreenSize(gameWidth, gameHeight);
	}


	final void setWhiteAlpha(int alpha)
	{
		int clamped = alpha >255 ? 255 : alpha;
		clamped = clamped <0 ? 0 : clamped;
		int white = 255;
		setColor(clamped << 24 | white << 16 | white << 8 | white);
	}


	final void setScreenSize(int width, int height)
	{
		if (mode != 1)
		{
			screenWidth = width;
			screenHeight = height;
			// Fits the logical screen by the tighter axis: for 800 by 480, 166 > 150, so scale is
			// 480/320 = 1.5.
			if (screenWidth * 100 / 480 > screenHeight * 100 / 320)
				scale = (float)screenHeight / 320;
			else
				scale = (float)screenWidth / 480;
		}
	}

	final private void setColor(int pColor)
	{
		color = pColor;
		paint.setColor(color);
	}

	final void setRgb(int r, int g, int b)
	{
		// Forces full opacity; setAlpha can lower it afterwards.
		setColor(0xff<<24 | (r << 16) | (g << 8) | b);
	}

	final void fillRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.FILL);
		// Adding 0.5 before the int cast rounds non-negative pixel values to the nearest integer.
		Rect rect = new Rect((int) (((x + offsetX) * scale) + 0.5), (int) (((y + offsetY) * scale) + 0.5), (int) (((x + width + offsetX) * scale) + 0.5), (int) (((y + height + offsetY) * scale) + 0.5));
		canvas.drawRect(rect, paint);
	}

	final void drawBitmap(Bitmap img, int x, int y, int align)
	{
		if (img == null)
			return;
		int width = img.getWidth();
		int height = img.getHeight();

		if (img != null)
		{
			// Center and Middle subtract half the size and Right and Bottom the whole, so the
			// given point becomes that edge or center of the image.
			if ((alignCenter & align) != 0)
				x -= width / 2;

			if ((alignMiddle & align) != 0)
				y -= height / 2;

			if ((alignBottom & align) != 0)
				y -= height;

			if ((alignRight & align) != 0)
				x -= width;

			srcRect.set(0, 0, img.getWidth(), img.getHeight());
			dstRect.set((int) (((x + offsetX) * scale) + 0.5), (int) (((y + offsetY) * scale) + 0.5), (int) (((x + width + offsetX) * scale) + 0.5), (int) (((y + height + offsetY) * scale) + 0.5));
			// Filtering applies only when enabled and the canvas is not exactly 480 by 320, and it
			// is switched off again for other users of the shared paint.
			paint.setFilterBitmap(filterEnabled && filterScaled);
			canvas.drawBitmap(img, srcRect, dstRect, paint);
			paint.setFilterBitmap(false);
		}
	}

	final void drawBitmapTransformed(Bitmap img, int x, int y, int width, int height, int transformType, int destX, int destY, int align)
	{
		// Clamps the source area to the image bounds.
		if (x < 0)
			x = 0;
		if (x + width > img.getWidth())
			width = img.getWidth() - x;
		if (y < 0)
			y = 0;
		if (y + height > img.getHeight())
			height = img.getHeight() - y;

		if (img != null)
		{
			srcRect.set(x, y, width, height);

			if ((alignCenter & align) != 0)
				destX -= width / 2;

			if ((alignMiddle & align) != 0)
				destY -= height / 2;

			if ((alignBottom & align) != 0)
				destY -= height;

			if ((alignRight & align) != 0)
				destX -= width;

			srcRect.set(x, y, width + x, height + y);
			paint.setFilterBitmap(filterEnabled && filterScaled);
			// Types 1, 2 and 3 mirror horizontally, vertically or both. Each flips the canvas
			// axis, draws with the destination edges negated and swapped, then flips back. For
			// destX 10, width 20, no offset and scale 1, type 1 targets -30 to -10, which the flip
			// puts at 10 to 30, mirrored.
			switch (transformType)
			{
				case 1:
					canvas.scale(-1, 1);
					dstRect.set((int) ((-(width + destX + offsetX) * scale) + 0.5), (int) (((destY + offsetY) * scale) + 0.5), (int) ((-(destX + offsetX) * scale) + 0.5), (int) (((height + destY + offsetY) * scale) + 0.5));
					canvas.drawBitmap(img, srcRect, dstRect, paint);
					canvas.scale(-1, 1);
					break;
				case 2:
					canvas.scale(1, -1);
					dstRect.set((int) (((destX + offsetX) * scale) + 0.5), (int) ((-(height + destY + offsetY) * scale) + 0.5), (int) (((width + destX + offsetX) * scale) + 0.5), (int) ((-(destY + offsetY) * scale) + 0.5));
					canvas.drawBitmap(img, srcRect, dstRect, paint);
					canvas.scale(1, -1);
					break;
				case 3:
					canvas.scale(-1, -1);
					dstRect.set((int) ((-(width + destX + offsetX) * scale) + 0.5), (int) ((-(height + destY + offsetY) * scale) + 0.5), (int) ((-(destX + offsetX) * scale) + 0.5), (int) ((-(destY + offsetY) * scale) + 0.5));
					canvas.drawBitmap(img, srcRect, dstRect, paint);
					canvas.scale(-1, -1);
					break;
				default:
					dstRect.set((int) (((destX + offsetX) * scale) + 0.5), (int) (((destY + offsetY) * scale) + 0.5), (int) (((width + destX + offsetX) * scale) + 0.5), (int) (((height + destY + offsetY) * scale) + 0.5));
					canvas.drawBitmap(img, srcRect, dstRect, paint);
					break;
			}
			paint.setFilterBitmap(false);
		}
	}

	final void beginFrame(Canvas pCanvas)
	{
		// Any canvas other than canvases[0] is target 1. At exactly 480 by 320 the scale is 1, so
		// filterScaled stays false.
		if (mode != 1)
		{
			targetIndex = 1;
			if (pCanvas == canvases[0])
				targetIndex = 0;
			canvas = pCanvas;
			setScreenSize(canvas.getWidth(), canvas.getHeight());

			filterScaled = true;
			if (canvas.getWidth() == 480 && canvas.getHeight() == 320)
				filterScaled = false;
		}
	}

	final void setCanvas(Canvas pCanvas, float pScale)
	{
		// Other modes ignore this call.
		if (mode == 1) {
			canvas = pCanvas;
			scale = pScale;
		}

	}


	final void setAlpha(int alpha)
	{
		int clamped = alpha > 255 ? 255 : alpha;
		clamped = clamped < 0 ? 0 : clamped;
		// Clamped to 0..255, the alpha replaces only the top byte and keeps the current RGB.
		color = clamped << 24 | color & 0x00FFFFFF;
		paint.setColor(color);
	}

	final void setOrigin(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	final int measureText(String str)
	{
		// A separate Paint at the unscaled textSize keeps the width independent of scale and of
		// the shared paint.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		return (int)p.measureText(str);
	}

	final void strokeRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect((int) (((x + offsetX) * scale) + 0.5), (int) (((y + offsetY) * scale) + 0.5), (int) (((x + width + offsetX) * scale) + 0.5), (int) (((y + height + offsetY) * scale) + 0.5));
		canvas.drawRect(rect, paint);
	}

	final void translate(int dx, int dy)
	{
		offsetX += dx;
		offsetY += dy;
	}

	final void setClip(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
		// Unlike drawing calls, the clip ignores the origin offset, and REPLACE discards any
		// earlier clip. The values are stored so that drawText can reapply them.
		canvas.clipRect((int) ((x * scale) + 0.5), (int) ((y * scale) + 0.5), (int) (((x + width) * scale) + 0.5), (int) (((y + height) * scale) + 0.5), Region.Op.REPLACE);
	}

	final void drawBitmapRegion(Bitmap image, int iniX, int iniY, int srcX, int imgWidth, int imgHeight, int alignment)
	{
		if (image == null)
			return;

		if (image != null)
		{
			if ((alignCenter & alignment) != 0)
				iniX -= imgWidth / 2;

			if ((alignMiddle & alignment) != 0)
				iniY -= imgHeight / 2;

			if ((alignBottom & alignment) != 0)
				iniY -= imgHeight;

			if ((alignRight & alignment) != 0)
				iniX -= imgWidth;

			// The slice is imgWidth by imgHeight, starting at column srcX on the top row of the
			// image.
			srcRect.set(srcX, 0, imgWidth+srcX, imgHeight+0);
			dstRect.set((int) (((iniX + offsetX) * scale) + 0.5), (int) (((iniY + offsetY) * scale) + 0.5), (int) (((iniX + imgWidth + offsetX) * scale) + 0.5), (int) (((iniY + imgHeight + offsetY) * scale) + 0.5));
			paint.setFilterBitmap(filterEnabled && filterScaled);
			canvas.drawBitmap(image, srcRect, dstRect, paint);
			paint.setFilterBitmap(false);
		}
	}


	final void drawText(String text, int x, int y, int align)
	{
		// Outside mode 1, when the frame targets canvases[0], the back buffer's 480 by 320 area is
		// first copied, scaled, onto canvases[1] at gameWidth by gameHeight. Drawing then switches
		// to canvases[1] with the stored clip, so this text and all later drawing land there.
		if (targetIndex == 0)
		{
			if (mode != 1)
			{
				srcRect.set(0, 0, 480, 320);
				dstRect.set(0, 0, gameWidth, gameHeight);
				paint.setFilterBitmap(true);
				canvases[1].drawBitmap(backBuffer, srcRect, dstRect, paint);
				paint.setFilterBitmap(false);
				beginFrame(canvases[1]);
				setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize((int) (textSize * scale + 0.5));
		textHeight = 0;
		// Height is descent minus ascent; for ascent -12 and descent 3 it is 15.
		textHeight -= (int) paint.ascent();
		textHeight += (int) paint.descent();
		x = (int) (((x + offsetX) * scale) + 0.5);
		y = (int) (((y + offsetY) * scale) + 0.5);
		// Shifting down by the ascent turns y into the top of the text instead of the baseline, so
		// Middle then raises it by 7 in the example above and Bottom by 15.
		y -= (int) paint.ascent();

		if ((alignMiddle & align) != 0)
			y -= textHeight / 2;

		if ((alignBottom & align) != 0)
			y -= textHeight;

		if ((alignCenter & align) != 0)
			paint.setTextAlign(Paint.Align.CENTER);

		if ((alignRight & align) != 0)
			paint.setTextAlign(Paint.Align.RIGHT);

		canvas.drawText(text, x, y, paint);
		// Restores the unscaled size and left alignment for the next text call.
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
