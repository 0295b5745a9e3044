/*
 * Draws up to two text captions onto video frames that travel as RGBA pixels in a direct byte
 * buffer. Callers set each caption's box and font through setCsnParam and setFontParam, then
 * createByteBuffer sizes the bitmap and buffer and turns font levels into pixel sizes, so font
 * settings must come before it to take effect. csnOverlay copies the frame into the bitmap, draws
 * each caption with an optional background box, and copies the result back. A caption marked as a
 * time is rewritten each second by a CountingThread that shares csnText with the drawing path.
 */
package com.huawei.videoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Process;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class IvrLayer {
    private static final String TAG = "IvrLayer";
    /**
     * Every per-caption array below is indexed by caption slot, 0 to MAX_CSN_NUM - 1.
     */
    private static final int MAX_CSN_NUM = 2;
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Grid code 0..8; csnPositionX and csnPositionY are recomputed from it on every overlay.
     */
    private int[] csnPosition = new int[MAX_CSN_NUM];
    private int[] csnFontSize = new int[MAX_CSN_NUM];
    /**
     * Level 0..4, turned into the pixel size in csnFontSize only when createByteBuffer runs.
     */
    private int[] fontSizeLevel = new int[MAX_CSN_NUM];
    private int[] csnFontColor = new int[MAX_CSN_NUM];
    private int[] csnBackgroundColor = new int[MAX_CSN_NUM];
    private String[] csnText = new String[MAX_CSN_NUM];
    /**
     * An alpha of 0 means no background box is drawn for that slot.
     */
    private int[] csnAlpha = new int[MAX_CSN_NUM];
    private int[] csnPositionX = new int[MAX_CSN_NUM];
    private int[] csnPositionY = new int[MAX_CSN_NUM];
    /**
     * One more than the index last passed to setFontParam; only slots below it are drawn.
     */
    private int csnNum = 0;
    private long beginTime;
    private boolean isTimeCount = false;
    /**
     * Created here but only started from csnOverlay once a time caption has set isTimeCount.
     */
    private CountingThread thread = new CountingThread();
    private int timeIndex;
    private Bitmap bitmap = null;
    private ByteBuffer byteBuffer = null;
    private long programStart;
    private int imgWidth = 640;
    private int imgHeight = 360;

    public class CountingThread extends Thread {
        private CountingThread() {
            super.setName("CountingThread");
        }

        /**
         * Each second it writes the current local time, in the same pattern setFontParam parses,
         * into the time slot, which the next overlay draws; an interrupt ends the loop.
         */
        public void run() {
            while (thread != null && !thread.isInterrupted()) {
                LocalDateTime time = LocalDateTime.now();

                csnText[timeIndex] = time.format(DATE_FORMAT);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupt flag; restore it so the loop ends
                    interrupt();
                }
            }
        }
    }

    /**
     * Fills a box around the text, padded by half the font size on each side. Example:
     * left-aligned at x 16, font 16, text 100 wide gives left 8 and right 124. Vertically it runs
     * from the baseline minus the font size to 5 below the text's lowest point. It relies on
     * setPosition having set the anchor, and leaves the paint holding the background color and
     * alpha.
     */
    private int drawBackground(Paint paint, Canvas canvas, int index) {
        Rect rect = new Rect();
        int rectLeft;
        int rectRight;

        paint.getTextBounds(csnText[index], 0, csnText[index].length(), rect);
        paint.setColor(csnBackgroundColor[index]);
        paint.setAlpha(csnAlpha[index]);

        switch (csnPosition[index]) {
            // left-aligned positions
            case 0:
            case 3:
            case 6:
                // The anchor is where the text starts for LEFT, its middle for CENTER and its end
                // for RIGHT, so the box is laid out around it to match.
                rectLeft = csnPositionX[index] - csnFontSize[index] / 2;
                rectRight = csnPositionX[index] + rect.width() + csnFontSize[index] / 2;
                break;
            // centered positions
            case 1:
            case 4:
            case 7:
                rectLeft = csnPositionX[index] - rect.width() / 2 - csnFontSize[index] / 2;
                rectRight = csnPositionX[index] + rect.width() / 2 + csnFontSize[index] / 2;
                break;
            // right-aligned positions
            case 2:
            case 5:
            case 8:
                rectLeft = csnPositionX[index] - rect.width() - csnFontSize[index] / 2;
                rectRight = csnPositionX[index] + csnFontSize[index] / 2;
                break;
            default:
                VideoLog.iLog(TAG, "csn position is error");
                return -1;
        }
        canvas.drawRect(rectLeft, csnPositionY[index] - csnFontSize[index],
                rectRight, csnPositionY[index] + rect.bottom + 5, paint);
        return 0;
    }

    /**
     * Example: width 640 at level 2 gives 640 / 30 = 21 pixels; an unknown level gives 0.
     */
    private int fontSizeAdapation(int index) {
        int fontsize = 0;

        // font size is a fraction of the image width, chosen by level
        switch (fontSizeLevel[index]) {
        case 0:
            fontsize = imgWidth / 50;
            break;
        case 1:
            fontsize = imgWidth / 40;
            break;
        case 2:
            fontsize = imgWidth / 30;
            break;
        case 3:
            fontsize = imgWidth / 20;
            break;
        case 4:
            fontsize = imgWidth / 10;
            break;
        default:
            VideoLog.iLog(TAG, "font size adapation is error");
        }
        return fontsize;
    }

    /**
     * Sets the text alignment and the baseline anchor for a slot. Example for 640x360 and font 21:
     * top row y = 7 + 21 = 28, middle y = 180, bottom y = 353; left x = 16, center x = 320, right
     * x = 624. On an unknown code it returns -1 with only the top-row y set.
     */
    private int setPosition(int index, int width, int height, Paint paint) {
        // Default is the top row; adding the font size keeps the glyphs below the top margin.
        csnPositionY[index] = height / 50 + csnFontSize[index];

        // positions 0..8 form a 3x3 grid: top/center/bottom rows, left/center/right columns
        switch (csnPosition[index]) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                csnPositionX[index] = width / 40;
                break;
            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                csnPositionX[index] = width / 2;
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                csnPositionX[index] = width - width / 40;
                break;
            case 3:
                paint.setTextAlign(Paint.Align.LEFT);
                csnPositionX[index] = width / 40;
                csnPositionY[index] = height / 2;
                break;
            case 4:
                paint.setTextAlign(Paint.Align.CENTER);
                csnPositionX[index] = width / 2;
                csnPositionY[index] = height / 2;
                break;
            case 5:
                paint.setTextAlign(Paint.Align.RIGHT);
                csnPositionX[index] = width - width / 40;
                csnPositionY[index] = height / 2;
                break;
            case 6:
                paint.setTextAlign(Paint.Align.LEFT);
                csnPositionX[index] = width / 40;
                csnPositionY[index] = height - height / 50;
                break;
            case 7:
                paint.setTextAlign(Paint.Align.CENTER);
                csnPositionX[index] = width / 2;
                csnPositionY[index] = height - height / 50;
                break;
             case 8:
                paint.setTextAlign(Paint.Align.RIGHT);
                csnPositionX[index] = width - width / 40;
                csnPositionY[index] = height - height / 50;
                break;
            default:
                VideoLog.iLog(TAG, "csn position is error");
                return -1;
        }
        return 0;
    }

    public int closeCsn() {
        VideoLog.iLog(TAG, "setCsnParam closeCsn");
        return 0;
    }

    /**
     * Needs 4 bytes per pixel for ARGB_8888, e.g. 640x360 gives 921600 bytes. Each call replaces
     * the bitmap and buffer, so callers must use the newly returned buffer.
     */
    public ByteBuffer createByteBuffer(int imgwidth, int imgheight) {
        imgWidth = imgwidth;
        imgHeight = imgheight;

        // Raises the calling thread's priority only on the first call.
        if (bitmap == null) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        }

        VideoLog.iLog(TAG, " csn createByteBuffer imgWidth = " + imgWidth +
                "  imgHeight = " + imgHeight);

        for (int i = 0; i < csnNum; i++) {
            csnFontSize[i] = fontSizeAdapation(i);
        }

        bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        byteBuffer = ByteBuffer.allocateDirect(imgWidth * imgHeight * 4);
        return byteBuffer;
    }

    /**
     * Returns -1 until createByteBuffer has run. The caller's frame is read from the buffer and
     * the captioned frame is written back into the same buffer.
     */
    public int csnOverlay() {
        // A Thread can be started only once, so after stopCountingThread a new object is made when
        // a time caption is set again.
        if (!thread.isAlive() && isTimeCount) {
            thread = new CountingThread();
            thread.start();
        }

        if (bitmap == null) {
            VideoLog.iLog(TAG, "csn overlay bitmap is null");
            return -1;
        }

        // Rewound so the copy reads the whole frame from the start.
        byteBuffer.rewind();
        bitmap.copyPixelsFromBuffer(byteBuffer);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextLocale(Locale.CHINA);

        for (int i = 0; i < csnNum; i++) {
            // Unset or empty slots are skipped, such as slot 0 when only slot 1 was given text.
            if (csnText[i] != null && !csnText[i].isEmpty()) {
                setPosition(i, imgWidth, imgHeight, paint);
                paint.setTextSize(csnFontSize[i]);

                if (csnAlpha[i] != 0) {
                    drawBackground(paint, canvas, i);
                }
                // Replaces the background color and alpha left by drawBackground; setColor also
                // takes its alpha from the font color.
                paint.setColor(csnFontColor[i]);
                /* draw csn text */
                canvas.drawText(csnText[i],
                        csnPositionX[i], csnPositionY[i], paint);
            }
        }
        byteBuffer.rewind();
        bitmap.copyPixelsToBuffer(byteBuffer);
        return 0;
    }

    /**
     * A transparency of 0 turns the background box off for that slot.
     */
    public int setCsnParam(int index, int position,
                           int color, int transparency) {
        VideoLog.iLog(TAG, "Set Csn Param java " + "index:" + index + " position:" + position
                + " backgroundColor:" + color + " alpha:" + transparency);
        if (index >= MAX_CSN_NUM) {
            VideoLog.iLog(TAG, "setCsnParam:index is not legal");
            return -1;
        }
        csnPosition[index] = position;
        csnBackgroundColor[index] = color;
        csnAlpha[index] = transparency;
        return 0;
    }

    public int setFontParam(int index, int fontSizeNum, int color, String text, boolean isTime) {
        VideoLog.iLog(TAG, "Set font Param java " + "index:" + index + " fontSize:" + fontSizeNum
                + " fontColor:" + color + " text:" + text + " isTime:" + isTime);

        if (index >= MAX_CSN_NUM) {
            VideoLog.iLog(TAG, "setFontParam:index is not legal");
            return -1;
        }

        // Setting a lower index after a higher one shrinks the count, so slots above it stop being
        // drawn.
        csnNum = index + 1;
        fontSizeLevel[index] = fontSizeNum;
        csnFontColor[index] = color;
        csnText[index] = text;

        if (!isTime) {
           return 0;
        }

        // The thread overwrites this slot's text; isTimeCount set below makes the next overlay
        // start it.
        timeIndex = index;
        programStart = System.currentTimeMillis();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If parsing fails the error is only printed and the time caption is still enabled.
            beginTime = formatter.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        isTimeCount = true;
        return 0;
    }

    /**
     * Clearing isTimeCount keeps csnOverlay from starting the thread again.
     */
    public void  stopCountingThread() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            VideoLog.iLog(TAG, "thread interrupt");
        }
        isTimeCount = false;
    }
}
