package com.renvifen.dice.game.gameboard.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.vanity.VanityDiceContent;
import com.renvifen.core.vanity.VanityDiceContentManager;
import com.renvifen.core.vanity.VanityDomain;
import com.renvifen.core.vanity.VanityItemManager;

/**
 * One die of the footer. A tap holds or releases it (checked means held). The face comes from the
 * device user's equipped vanity dice when they are downloaded, otherwise it is drawn with pips.
 * Value 0 shows a blank face.
 */
public class DiceButton extends View {
    // Pip centres on a 3x3 grid (0..2 per axis) for faces 1..6
    private static final int[][][] PIPS = {
            {{1, 1}},
            {{0, 0}, {2, 2}},
            {{0, 0}, {1, 1}, {2, 2}},
            {{0, 0}, {2, 0}, {0, 2}, {2, 2}},
            {{0, 0}, {2, 0}, {1, 1}, {0, 2}, {2, 2}},
            {{0, 0}, {2, 0}, {0, 1}, {2, 1}, {0, 2}, {2, 2}}
    };

    public interface ToggleListener {
        public void onToggle(boolean isToggled);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF face = new RectF();
    private ToggleListener toggleListener;
    private VanityDiceContent content;
    // Set for dice that are not the device user's, which show the content they were given.
    private boolean fixedContent;
    private boolean checked;
    private int value;

    public DiceButton(Context context) {
        this(context, null);
    }

    public DiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(!checked);
                if (toggleListener != null) {
                    toggleListener.onToggle(checked);
                }
            }
        });
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    void setContent(VanityDiceContent content) {
        this.content = content;
        fixedContent = true;
    }

    /**
     * Also picks up newly equipped or downloaded dice, so setting the same value again refreshes
     * the face.
     */
    public void setValue(int value) {
        this.value = value;
        if (!fixedContent) {
            content = VanityDiceContentManager.getInstance().getContent(
                    VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice));
        }
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller side wins
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight());
        if (content != null && value >= 1 && value <= 6) {
            Drawable drawable = content.getDrawable(value, checked);
            drawable.setBounds(0, 0, side, side);
            drawable.draw(canvas);
            return;
        }
        float inset = side * 0.05f;
        face.set(inset, inset, side - inset, side - inset);
        paint.setColor(checked ? Color.rgb(255, 214, 90) : Color.WHITE);
        canvas.drawRoundRect(face, side * 0.18f, side * 0.18f, paint);
        // A grey edge sets the white face off from the white footer.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, side * 0.03f));
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(face, side * 0.18f, side * 0.18f, paint);
        paint.setStyle(Paint.Style.FILL);
        if (value >= 1 && value <= 6) {
            paint.setColor(Color.rgb(40, 40, 40));
            float step = face.width() / 4;
            for (int[] pip : PIPS[value - 1]) {
                canvas.drawCircle(face.left + step * (pip[0] + 1), face.top + step * (pip[1] + 1), side * 0.09f, paint);
            }
        }
    }
}
