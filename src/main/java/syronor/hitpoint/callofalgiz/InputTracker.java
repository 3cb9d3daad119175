/*
 * Keeps touch state for up to five pointers in parallel arrays indexed by slot, and a pointerIds
 * entry of -1 marks a free slot. press fills a slot with its down position and time, and
 * moveSilently follows the pointer as it moves. updatePosition ends the touch: it sets click,
 * quick-tap and moved flags from elapsed time and distance, then frees the slot. release frees a
 * slot without setting flags. Static helpers cover big-endian integer packing, string padding and
 * replacement, bitmap decoding and labels.
 */
package syronor.hitpoint.callofalgiz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final public class InputTracker {

    boolean clickedInFrame[];
    boolean quickTapInFrame[];
    boolean clicked[];
    long downTimes[];
    long prevDownTimes[];
    int downX[];
    int downY[];
    int currX[];
    int currY[];
    int prevX[];
    int prevY[];
    int tapX[];
    int tapY[];
    public int pointerIds[];
    boolean moved[];
    boolean movedInFrame[];
    boolean quickTap[];
    /**
     * Base time unit in milliseconds; at 50 the click and moved checks allow 450 ms and the
     * quick-tap check 750 ms.
     */
    int tapWindow;
    int count;
    GameScreen game;
    private long moveTimes[];

    public InputTracker(GameScreen game)
    {
        pointerIds = new int[5];
        clicked = new boolean[5];
        clickedInFrame = new boolean[5];
        downTimes = new long[5];
        prevDownTimes = new long[5];
        downX = new int[5];
        downY = new int[5];
        currX = new int[5];
        currY = new int[5];
        prevX = new int[5];
        prevY = new int[5];
        tapX = new int[5];
        tapY = new int[5];
        moved = new boolean[5];
        movedInFrame = new boolean[5];
        quickTap = new boolean[5];
        quickTapInFrame = new boolean[5];
        count = 0;
        moveTimes = new long[5];

        for (int index = 0; index < 5; index++)
        {
            pointerIds[index] = -1;
            downTimes[index] = 1L;
        }
        tapWindow = 50;
        this.game = game;
    }

    final public void updatePosition(int index, int x, int y)
    {
        if (pointerIds[index] >= 0)
        {
            // A click needs the lift within 450 ms of the press, with the last tracked position at
            // most 9 pixels across and 12 down from the down point. The distance check reads currX
            // before it is overwritten below, while the tap point stores the lift coordinates.
            if ((System.currentTimeMillis() - downTimes[index]) < tapWindow * 9)
            {
                if ((Math.abs(currX[index] - downX[index]) < 10) && (Math.abs(currY[index] - downY[index]) < 13))
                {
                    clicked[index] = true;
                    tapX[index] = x;
                    tapY[index] = y;
                }
            }
            prevX[index] = currX[index];
            prevY[index] = currY[index];
            currX[index] = x;
            currY[index] = y;


            // moveTimes keeps this press and lift time in its first two entries, whatever the
            // slot.
            if ((System.currentTimeMillis() - downTimes[index]) < tapWindow * 15)
            {
                quickTap[index] = true;
                moveTimes[0] = downTimes[index];
                moveTimes[1] = System.currentTimeMillis();
            }
            // Any difference counts as movement, e.g. down at (100,100) and lift at (101,100).
            if ((System.currentTimeMillis() - downTimes[index]) < tapWindow * 9)
                if ((currX[index] != downX[index]) || (currY[index] != downY[index]))
                {
                    moved[index] = true;
                }

            // Freeing the slot makes a second call for it do nothing until press runs again.
            prevDownTimes[index] = downTimes[index];
            downTimes[index] = 0L;
            pointerIds[index] = -1;
        }
    }

    final public void moveSilently(int index, int x, int y)
    {
        prevX[index] = currX[index];
        prevY[index] = currY[index];
        currX[index] = x;
        currY[index] = y;
    }

    /**
     * clicked, quickTap and moved are left untouched here.
     */
    final public void clearFlags()
    {
        for (int index = 0; index < 5; index++)
        {
            clickedInFrame[index] = false;
            quickTapInFrame[index] = false;
        }
    }

    final public void release(int index)
    {
        if (pointerIds[index] >= 0)
        {
            pointerIds[index] = -1;
            prevDownTimes[index] = downTimes[index];
            downTimes[index] = 0L;
        }
    }

    /**
     * Overwrites the slot whatever its state, so down, previous and current positions start equal.
     */
    final public void press(int index, int id, int x, int y)
    {
        pointerIds[index] = id;
        downX[index] = x;
        downY[index] = y;
        prevX[index] = x;
        prevY[index] = y;
        currX[index] = x;
        currY[index] = y;
        downTimes[index] = System.currentTimeMillis();
    }

    public static int readBigEndian(byte data[], int offset, int length)
    {
        int result = 0;
        for (int index = 0; index < length; index++)
        {
            // Masking reads each byte as 0 to 255, so bytes {0x01, 0x02} with length 2 give (1 <<
            // 8) + 2 = 258. With length above 4 the earliest bytes are shifted out.
            result = (result << 8) + Math.abs(0xFF & data[offset + index]);
        }
        return result;
    }

    /**
     * padLeft(7, 3) gives "  7", and longer numbers come back unchanged.
     */
    public static String padLeft(int x, int numDigits)
    {
        String str = String.valueOf(x);
        int paddingAmount = numDigits - str.length();
        for (int index = 0; index < paddingAmount; index++)
        {
            str = " "+str;
        }
        return str;
    }

    public static String padRight(String str, int maxDigits)
    {
        // Counts bytes in the platform default charset, not characters, so a multi-byte character
        // receives fewer spaces.
        int paddingAmount = maxDigits - str.getBytes().length;
        for (int index = 0; index < paddingAmount; index++)
        {
            str = str + " ";
        }
        return str;
    }

    public static String replaceAll(String text, String searchTerm, String replacement)
    {
        int index = text.indexOf(searchTerm);
        // Each pass rescans from the start, so the loop ends only if searchTerm is non-empty and
        // replacement does not contain it.
        while (index >= 0)
        {
            text = text.substring(0, index) + replacement + text.substring(index + searchTerm.length());
            index = text.indexOf(searchTerm);
        }
        return text;
    }

    public static void writeBigEndian(int value, byte data[], int offset, int length)
    {
        for (int index = 0; index < length; index++)
        {
            // Most significant byte first: 258 with length 2 gives {0x01, 0x02}, and bytes above
            // length are dropped.
            data[offset + index] = (byte)((value >> (8 * (length - (index + 1)))) & 0xFF);
        }
    }

    public static Bitmap decodeBitmap(byte bytes[], int offset, int length)
    {
        return BitmapFactory.decodeByteArray(bytes, offset, length);
    }

    public static String formatLabel(int value, int tag)
    {
        return "\uFF20" + "-" + tag + " " + value;
    }

    public static String appendIndex(String base, int index)
    {
        return base + "\uFF20" + index;
    }

    public static String zeroPad(int x, int numDigits)
    {
        String str = String.valueOf(x);
        int paddingAmount = numDigits - str.length();
        for (int index = 0; index < paddingAmount; index++)
        {
            str = "0"+str;
        }
        return str;
    }


}
