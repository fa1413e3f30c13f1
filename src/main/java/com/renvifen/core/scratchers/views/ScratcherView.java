/*
 * Covers whatever lies behind the view with its image and erases that cover along the player's
 * touch strokes. onDraw copies the image into a bitmap at view size, and onTouchEvent turns each
 * touch into segments that scratch erases from the bitmap and records in a grid of sample cells.
 * When the finger lifts, checkScratched groups the cells into zones and tells the listener once
 * every counted zone has enough marked cells. clear, a size change or a new sample factor discards
 * the cell grid, and clear also resets the once-only onScratched report.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The scratch-off cover of a scratcher: its image is drawn over what lies beneath, and touch
 * strokes wipe it away. The view is split into a grid of zones; once each counted zone is
 * scratched to the scratched ratio, the listener hears onScratched, once per clear().
 * <p>
 * Scratched area is tracked on a coarse grid of sample cells, sampleFactor pixels on a side.
 */
public class ScratcherView extends ImageView {

    public interface OnScratchedListener {
        /**
         * The cover is scratched off far enough to count as fully scratched.
         */
        void onScratched();

        /**
         * A stroke wiped the cover at this point, in view coordinates.
         */
        void onPointScratched(float x, float y);
    }

    /**
     * The erasing stroke's width in pixels; half of it is also the radius used when marking sample
     * cells.
     */
    private float strokeWidth = 30F;
    /**
     * Example: a 300 by 200 view with factor 10 is tracked as 30 by 20 cells.
     */
    private int sampleFactor = 10;
    /**
     * Example: a zone of 50 cells counts as scratched once 30 of them are marked.
     */
    private float scratchedRatio = 0.6F;
    private boolean locked;
    private OnScratchedListener listener;

    /**
     * With the default 1 by 1 grid the whole view is one zone.
     */
    private int rows = 1;
    private int columns = 1;
    /**
     * zones[row][column] is true for the zones that must be scratched; null counts every zone.
     */
    private boolean[][] zones;

    /**
     * Built lazily in onDraw at the view's size; null means it is rebuilt from the image on the
     * next draw.
     */
    private Bitmap cover;
    private Canvas coverCanvas;
    /**
     * Allocated lazily in markSamples to fit the view; null after clear or a sample factor change.
     */
    private boolean[][] samples;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    /**
     * Keeps onScratched to one report until clear resets it.
     */
    private boolean scratched;

    public ScratcherView(Context context) {
        super(context);
        // CLEAR turns drawn pixels fully transparent, so strokes erase the cover; round caps and
        // joins make single points into dots and leave no gaps where segments meet.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        clearPaint.setStrokeWidth(strokeWidth);
    }

    public void setSampleFactor(int sampleFactor) {
        // At least 1 so the grid arithmetic never divides by zero; the old grid no longer matches
        // the new cell size, so it is dropped.
        this.sampleFactor = Math.max(1, sampleFactor);
        samples = null;
    }

    public void setScratchedRatio(float scratchedRatio) {
        this.scratchedRatio = scratchedRatio;
    }

    public void setOnScratchedListener(OnScratchedListener listener) {
        this.listener = listener;
    }

    /**
     * A locked cover ignores touches.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setZonesGrid(int rows, int columns) {
        setZonesGrid(rows, columns, null);
    }

    /**
     * When not null, zones must be at least rows by columns, since isFullyScratched reads
     * zones[r][c] for each zone.
     */
    public void setZonesGrid(int rows, int columns, boolean[][] zones) {
        this.rows = rows;
        this.columns = columns;
        this.zones = zones;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Only the cover is rebuilt from the new image; the marked cells and the scratched state
        // are kept.
        cover = null;
        invalidate();
    }

    /**
     * Restores the whole cover and forgets every stroke.
     */
    public void clear() {
        cover = null;
        samples = null;
        scratched = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old cover and cell grid do not fit the new size, so everything starts over.
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Waits until the view has a size; the drawable is stretched over the full bounds.
        if (cover == null && getWidth() > 0 && getHeight() > 0) {
            cover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(coverCanvas);
            }
        }
        if (cover != null) {
            // Only the cover is drawn, never the ImageView's own image, so erased pixels show what
            // lies behind the view.
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || !isEnabled()) {
            // Refusing ACTION_DOWN means the rest of that gesture is not delivered here.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A zero-length segment, so the first touch leaves a dot.
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves batch the points passed since the last event; replaying them keeps a fast
                // curved stroke from becoming a straight chord.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    scratch(lastX, lastY, event.getHistoricalX(i), event.getHistoricalY(i));
                    lastX = event.getHistoricalX(i);
                    lastY = event.getHistoricalY(i);
                }
                scratch(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Completion is checked only when the finger lifts, not during moves.
                checkScratched();
                break;
            default:
                break;
        }
        return true;
    }

    private void scratch(float fromX, float fromY, float toX, float toY) {
        if (coverCanvas != null && cover != null) {
            // A zero-length segment is drawn as a point so a tap still leaves a round mark.
            if (fromX == toX && fromY == toY) {
                coverCanvas.drawPoint(toX, toY, clearPaint);
            } else {
                coverCanvas.drawLine(fromX, fromY, toX, toY, clearPaint);
            }
        }
        // Cells are marked even before the cover bitmap exists, since marking needs only the
        // view's size.
        markSamples(fromX, fromY, toX, toY);
        if (listener != null) {
            listener.onPointScratched(toX, toY);
        }
        invalidate();
    }

    /**
     * Marks every sample cell whose centre lies within half a stroke of the segment.
     */
    private void markSamples(float fromX, float fromY, float toX, float toY) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Rounds up so a partial edge strip gets its own cells: width 305 with factor 10 gives 31
        // columns.
        int sampleColumns = (getWidth() + sampleFactor - 1) / sampleFactor;
        int sampleRows = (getHeight() + sampleFactor - 1) / sampleFactor;
        // Reallocated when the view's size no longer matches the grid.
        if (samples == null || samples.length != sampleRows || samples[0].length != sampleColumns) {
            samples = new boolean[sampleRows][sampleColumns];
        }
        float radius = strokeWidth / 2F;
        float length = (float) Math.hypot(toX - fromX, toY - fromY);
        // Samples the segment every half cell. Example: length 23 with factor 10 gives ceil(23 /
        // 5) = 5 steps, so 6 points including both ends.
        int steps = Math.max(1, (int) Math.ceil(length / (sampleFactor / 2F)));
        for (int s = 0; s <= steps; s++) {
            float px = fromX + (toX - fromX) * s / steps;
            float py = fromY + (toY - fromY) * s / steps;
            // Limits the check to the cells in the square around the point, clamped to the grid.
            int firstRow = Math.max(0, (int) ((py - radius) / sampleFactor));
            int lastRow = Math.min(sampleRows - 1, (int) ((py + radius) / sampleFactor));
            int firstColumn = Math.max(0, (int) ((px - radius) / sampleFactor));
            int lastColumn = Math.min(sampleColumns - 1, (int) ((px + radius) / sampleFactor));
            for (int r = firstRow; r <= lastRow; r++) {
                for (int c = firstColumn; c <= lastColumn; c++) {
                    float cx = (c + 0.5F) * sampleFactor;
                    float cy = (r + 0.5F) * sampleFactor;
                    // Example: factor 10 and stroke 30 give radius 15; the cell at row 1, column 1
                    // has its centre at (15, 15), about 7.07 from a point at (20, 20), so it is
                    // marked.
                    if (Math.hypot(cx - px, cy - py) <= radius) {
                        samples[r][c] = true;
                    }
                }
            }
        }
    }

    private void checkScratched() {
        // With no cells allocated there has been no stroke since the last reset, so nothing is
        // reported.
        if (!scratched && samples != null && isFullyScratched()) {
            scratched = true;
            if (listener != null) {
                listener.onScratched();
            }
        }
    }

    /**
     * True when every counted zone has at least scratchedRatio of its sample cells marked.
     */
    private boolean isFullyScratched() {
        int[][] total = new int[rows][columns];
        int[][] marked = new int[rows][columns];
        for (int r = 0; r < samples.length; r++) {
            for (int c = 0; c < samples[r].length; c++) {
                // Each cell goes to the zone holding its centre. Example: height 200, 2 rows,
                // factor 10: cell row 9, centre 95, gives 0.95, zone 0; row 10, centre 105, gives
                // 1.05, zone 1. The min keeps a partial edge cell, whose centre may lie past the
                // edge, in the last zone.
                int zoneRow = Math.min(rows - 1, (int) ((r + 0.5F) * sampleFactor * rows / getHeight()));
                int zoneColumn = Math.min(columns - 1, (int) ((c + 0.5F) * sampleFactor * columns / getWidth()));
                total[zoneRow][zoneColumn]++;
                if (samples[r][c]) {
                    marked[zoneRow][zoneColumn]++;
                }
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                boolean counted = zones == null || zones[r][c];
                // Zones not counted or holding no cells are skipped. Example: ratio 0.6 with 50
                // cells fails at 29 marked and passes at 30.
                if (counted && total[r][c] > 0 && marked[r][c] < scratchedRatio * total[r][c]) {
                    return false;
                }
            }
        }
        // Also reached when no zone is counted, so an all-false zones grid reports scratched on
        // the first lift.
        return true;
    }
}
