/*
 * Draws short-lived spark particles and ripple ("hamon") animations onto a Canvas, using
 * fixed-size slot arrays in which a nonzero frame or timer marks a live slot. Callers spawn into
 * free slots with spawnParticle and spawnHamon, step live slots with advance, and render with
 * draw. On a tier change, draw loads that tier's images and builds five fading copies of the spark
 * image. Particle positions and velocities are 16.16 fixed point, while ripple positions are whole
 * pixels.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public final class ParticleSystem
{
    /**
     * Only indices 1 to 5 are filled, one per remaining particle life, and index 1 is the
     * faintest.
     */
    public Bitmap[] bitmapFrames = new Bitmap[6];
    public Bitmap sparkBitmap;
    public Bitmap hamonBitmap;
    public int[] hamonX = new int[50];
    public int[] hamonY = new int[50];
    public int[] hamonTimer = new int[50];
    public int[] particleX = new int[256];
    public int[] particleY = new int[256];
    public int[] particleVelX = new int[256];
    public int[] particleVelY = new int[256];
    public int[] particleFrame = new int[256];
    public Rect srcRect;
    public Rect dstRect;
    private int maxParticles = 256;
    protected Random random;
    private int currentTier;
    private Paint paint;

    public final void advance()
    {
        // Each call moves a live particle by its velocity and counts its life down, so a particle
        // spawned with 5 is drawn with frames 5, 4, 3, 2 and 1 and then stops at 0.
        for (int i = 0; i < this.maxParticles; i++)
            if (this.particleFrame[i] != 0)
            {
                this.particleX[i] += this.particleVelX[i];
                this.particleY[i] += this.particleVelY[i];
                this.particleFrame[i]--;
            }
        for (int i = 0; i < 50; i++)
        {
            // Timers already at 0 stay there, so a finished ripple never goes negative.
            if (this.hamonTimer[i] <= 0)
                continue;
            this.hamonTimer[i]--;
        }
    }

    /**
     * Takes the first slot whose frame is not positive; when all 256 are live nothing is written
     * and 256 is returned.
     */
    public final int spawnParticle(int x, int y)
    {
        int index = 0;
        while (index < maxParticles) 
        {
            if (this.particleFrame[index] > 0)  
            {
                index++;
            } else {  
                // Shifting by 16 stores whole pixels as 16.16 fixed point, and draw shifts back by
                // 16 to get pixels.
                this.particleX[index] = (x << 16);
                this.particleY[index] = (y << 16);
                // 16.16固定小数点で -1.0 ~ +1.0 未満の速度
                this.particleVelX[index] = (this.random.nextInt() & 0x1FFFF) - 65536;
                this.particleVelY[index] = (this.random.nextInt() & 0x1FFFF) - 65536;
                this.particleFrame[index] = 5;
                break; 
            }
        }
        return index;
    }

    /**
     * Uses the same first-free-slot search as spawnParticle over the 50 ripple slots and returns
     * 50 when none is free; positions are stored unshifted.
     */
    public final int spawnHamon(int x, int y)
    {
        int i = 0;
        while (i < this.hamonTimer.length)
            if (this.hamonTimer[i] > 0)
            {
            i++;
            }
            else
            {
            	this.hamonX[i] = x;
            	this.hamonY[i] = y;
                this.hamonTimer[i] = 7;
                break;
            }
        return i;
    }

    public final void release()
    {
        for (int i = 0; i < 6; i++)
        {
            this.bitmapFrames[i] = null;
        }
        this.sparkBitmap = null;
        this.hamonBitmap = null;
        this.paint = null;
        this.particleX = null;
        this.particleY = null;
        this.particleVelX = null;
        this.particleVelY = null;
        this.srcRect = null;
        this.dstRect = null;
    }

    /**
     * The spark bitmap passed here is replaced at the first draw with a nonzero tier, since
     * currentTier starts at 0.
     */
    ParticleSystem(Bitmap sBitmap, Bitmap hBitmap)
    {
        this.sparkBitmap = sBitmap;
        this.hamonBitmap = hBitmap;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.currentTier = 0;
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());
        this.srcRect = new Rect(0, 0, 0, 0);
        this.dstRect = new Rect(0, 0, 0, 0);
    }

    public final void draw(Canvas g, int tier, Context context)
    {
        // Tier 0 draws nothing and loads nothing.
        if (tier == 0)  
        	return;
    	if (currentTier != tier)
        {
            currentTier = tier;
            // Tiers 20, 40, 60 and 80 each pick their own images; every other value, 100 included,
            // uses the 100 images.
            switch (currentTier)
            {
            case 20:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_020);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_020);
                break;

            case 40:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_040);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_040);
                break;

            case 60:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_060);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_060);
                break;

            case 80:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_080);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_080);
                break;

            case 100:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_100);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_100);
                break;
                
            //20~100以外の場合
            default:
                sparkBitmap = BitmapFactory.decodeResource(
                		context.getResources(),
                        R.drawable.kiseki_100);
                hamonBitmap = BitmapFactory.decodeResource(
                		context.getResources(), R.drawable.hamon_100);
                break;
            }

            Bitmap bitmap = sparkBitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // アルファ値を段階的に下げたフレーム画像を作る
            for (int i = 1; i < 6; i++)
            {
                // Pixels are read from the source image on each pass, so the scaling for one frame
                // does not build on the previous one.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                    	int pixel = pixels[y * width + x];
                    	int rgb = pixel & 0xffffff;
                    	// Pixels whose colour channels are all zero keep their original alpha.
                    	if (rgb != 0)
                    	{
                    		pixel >>>= 24;
                    		// Frame i keeps i fifths of the alpha, so an alpha of 200 becomes 40
                    		// in frame 1 and 200 in frame 5; a result of 0 is raised to 1.
                    		int alpha = pixel * i / 5;
                    		if (alpha == 0)
                    			alpha = 1;
                    		pixels[y * width + x] = alpha << 24 | rgb;
                    	}
                    }
                }
                bitmapFrames[i] = Bitmap.createBitmap(pixels, 0, width,
                		width, width, Bitmap.Config.ARGB_8888);
            }
            // Only the frame copies are used after this, so the reference to the decoded source is
            // dropped.
            sparkBitmap = null;
        }
        paint.setFilterBitmap(true);
        for (int i = 0; i < maxParticles; i++)  
        {
            // Frame 0 marks a free slot and also keeps the unfilled bitmapFrames[0] from being
            // used; each drawn frame is centred by subtracting half its size from the pixel
            // position.
            if (particleFrame[i] == 0)  	
            	continue;
            paint.setAlpha(255);
            
            //画像を描く
            g.drawBitmap(
            	bitmapFrames[particleFrame[i]],
            	(particleX[i] >> 16) - bitmapFrames[particleFrame[i]].getWidth() / 2,
            	(particleY[i] >> 16) - bitmapFrames[particleFrame[i]].getHeight() / 2,
            	null
            );
        }

        paint.setAlpha(255);
        for (int i = 0; i < 50; i++)
        {
        	if (hamonTimer[i] == 0)
        		continue;
        	// The ripple image is a horizontal strip of square cells whose side equals the image
        	// height, and the column is 6 minus the timer; a timer of 4 with height 64 selects x
        	// from 128 to 192.
        	srcRect.set(
        			hamonBitmap.getHeight() * (6 - hamonTimer[i]),
        			0,
        			hamonBitmap.getHeight() * (6 - hamonTimer[i])	+ hamonBitmap.getHeight(),
        			hamonBitmap.getHeight()
        	);
        	// The cell is drawn as a square of the same side centred on the ripple position.
        	dstRect.set(
        			hamonX[i] - hamonBitmap.getHeight() / 2,
        			hamonY[i] - hamonBitmap.getHeight() / 2,
        			hamonX[i] + hamonBitmap.getHeight() / 2,
        			hamonY[i] + hamonBitmap.getHeight() / 2
        	);
            g.drawBitmap(
            	hamonBitmap,
            	srcRect,
            	dstRect,
            	paint
            );
        }
    }



}
