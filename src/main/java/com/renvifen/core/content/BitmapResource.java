/*
 * Turns an image file into a Drawable. The file is decoded once into the bitmap field. The result
 * is wrapped as a NinePatchDrawable when the path contains ".9.png" or the bitmap carries a
 * nine-patch chunk, and as a BitmapDrawable otherwise. For nine-patch files without a compiled
 * chunk, generateNinePatch reads the one-pixel marker border, getIndices turns each marker row
 * into boundary positions, and getByteBuffer packs those into a chunk array. The nine-patch
 * helpers read the bitmap field that getDrawable sets, so getDrawable must run first.
 */
package com.renvifen.core.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BitmapResource {

    private static final String TAG = BitmapResource.class.getCanonicalName();

    public BitmapResource(File file) {
        this.file = file;
    }

    Shader.TileMode tileMode;
    File file;
    Bitmap bitmap;

    public Drawable getDrawable() {
        // getBitmap returns the cached bitmap when one is set, so repeated calls decode the file
        // only once. A failed decode leaves the field null, and the next call tries again.
        bitmap = getBitmap(file);
        if (bitmap == null) {
            // The file may fail to decode
            return null;
        } else if (isNinePatch()) {
            // A chunk means the image was compiled as a nine-patch and can be used directly. A
            // ".9.png" path without one falls back to building the chunk from the border pixels.
            if (bitmap.getNinePatchChunk() != null)
                return new NinePatchDrawable(new NinePatch(bitmap, bitmap.getNinePatchChunk(), null));
            else return generateNinePatch();
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            if (tileMode != null) bitmapDrawable.setTileModeXY(tileMode, tileMode);
            return bitmapDrawable;
        }
    }

    private NinePatchDrawable generateNinePatch() {
        Timber.w("Generating nine patch from uncompiled source");
        // Both arrays skip the two edge pixels of their row or column. For a 10x6 image, xDiv has
        // 8 entries and yDiv has 4.
        int[] xDiv = new int[bitmap.getWidth() - 2];
        int[] yDiv = new int[bitmap.getHeight() - 2];
        // Reads the top row starting at x=1.
        bitmap.getPixels(xDiv, 0, bitmap.getWidth(), 1, 0, bitmap.getWidth() - 2, 1);
        // Reads the left column starting at y=1, with a stride of 1 so each row's pixel lands in
        // the next array slot.
        bitmap.getPixels(yDiv, 0, 1, 0, 1, 1, bitmap.getHeight() - 2);
        byte[] chunks = getByteBuffer(xDiv, yDiv).array();
        // Crops the marker border from every side so that only the content area is drawn.
        Bitmap strippedBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        strippedBitmap.setDensity(DisplayMetrics.DENSITY_LOW);
        return new NinePatchDrawable(new NinePatch(strippedBitmap, chunks, null));
    }

    private boolean isNinePatch() {
        // Either test is enough. The path test catches suffixed files whose decode produced no
        // chunk.
        return file.getAbsolutePath().contains(".9.png") || bitmap.getNinePatchChunk() != null;
    }

    private Bitmap createBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    protected Bitmap getBitmap(File file) {
        return bitmap != null ? bitmap : createBitmap(file);
    }

    /**
     * Lays out, in native byte order, four single bytes, seven zero ints, the x boundaries, the y
     * boundaries and two trailing ints. The boundary counts are cast to byte, so a count above 127
     * wraps.
     */
    private static ByteBuffer getByteBuffer(int[] xDiv, int[] yDiv) {
        List<Integer> delimPosX = getIndices(xDiv);
        List<Integer> delimPosY = getIndices(yDiv);

        byte WillNeverBeUsed = 1;
        byte NumberOfDivX = (byte) delimPosX.size();
        byte NumberOfDevY = (byte) delimPosY.size();
        byte NumberOfColor = 2;

        int nTotalLen = delimPosX.size() + delimPosY.size()
                + 1 + 2 + 8 + 16 + 4
                + 4 * (delimPosX.size() + delimPosY.size())        // div
                + 8;                                    // 2 color

        ByteBuffer buffer = ByteBuffer.allocate(nTotalLen).order(ByteOrder.nativeOrder());
        buffer.put(WillNeverBeUsed);
        buffer.put(NumberOfDivX);
        buffer.put(NumberOfDevY);
        buffer.put(NumberOfColor);

        // zeroed header fields
        buffer.putInt(0).putInt(0);
        buffer.putInt(0).putInt(0);
        buffer.putInt(0).putInt(0);
        buffer.putInt(0);

        for (Integer index : delimPosX) buffer.putInt(index);
        for (Integer index : delimPosY) buffer.putInt(index);

        buffer.putInt(1);
        buffer.putInt(1);

        return buffer;
    }

    /**
     * Example: the pixels [0,0,B,B,0,B] change colour at indices 2, 4 and 5. Because the run ends
     * non-transparent, 6 is appended, giving [2,4,5,6].
     */
    private static List<Integer> getIndices(int[] divs) {
        final int TRANSPARENT = 0;
        List<Integer> delimPos = new ArrayList<Integer>();

        // record every index where the pixel color changes
        int currentColor = TRANSPARENT;
        for (int i = 0; i < divs.length; i++) {
            if (divs[i] != currentColor) {
                delimPos.add(i);
                currentColor = divs[i];
            }
        }
        // Closes a marked run that reaches the last pixel, using the array length as its end.
        if (currentColor != TRANSPARENT)
            delimPos.add(divs.length);

        return delimPos;
    }


}
