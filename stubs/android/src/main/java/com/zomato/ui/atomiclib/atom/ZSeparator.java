// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zomato.ui.atomiclib.R;

/**
 * A divider. Its type picks the look: 0 a thin line, 3 a vertical dotted line, 4 a dashed line,
 * 5 a thick band. Written in Java so callers may use both the property form and the setter form.
 */
public class ZSeparator extends View {

    public static final int TYPE_LINE = 0;
    public static final int TYPE_VERTICAL_DOTTED = 3;
    public static final int TYPE_DASHED = 4;
    public static final int TYPE_THICK = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int separatorColor;
    private int zSeparatorType = TYPE_LINE;

    public ZSeparator(Context context) {
        this(context, null);
    }

    public ZSeparator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        separatorColor = ContextCompat.getColor(context, R.color.sushi_grey_200);
        updatePaint();
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
        updatePaint();
        invalidate();
    }

    public int getZSeparatorType() {
        return zSeparatorType;
    }

    public void setZSeparatorType(int zSeparatorType) {
        this.zSeparatorType = zSeparatorType;
        updatePaint();
        requestLayout();
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void updatePaint() {
        paint.setColor(separatorColor);
        switch (zSeparatorType) {
            case TYPE_DASHED:
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
                break;
            case TYPE_VERTICAL_DOTTED:
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{dp(1), dp(3)}, 0));
                break;
            default:
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                break;
        }
    }

    private int thickness() {
        return Math.max(1, Math.round(dp(zSeparatorType == TYPE_THICK ? 8 : 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (zSeparatorType == TYPE_VERTICAL_DOTTED) {
            int width = resolveSize(thickness(), widthMeasureSpec);
            setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        } else {
            int height = resolveSize(thickness(), heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        switch (zSeparatorType) {
            case TYPE_DASHED:
                paint.setStrokeWidth(height);
                canvas.drawLine(0, height / 2f, width, height / 2f, paint);
                break;
            case TYPE_VERTICAL_DOTTED:
                paint.setStrokeWidth(width);
                canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
                break;
            default:
                canvas.drawRect(0, 0, width, height, paint);
                break;
        }
    }
}
