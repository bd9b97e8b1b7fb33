/*
 * Draws a ring gauge: a background arc with a gap, and a foreground arc on the same path covering
 * the fraction progress of it. With the defaults, start = -270 - 30 = -300 and sweep = (360 - 60)
 * × -1 = -300, so the arc runs 300° counterclockwise and leaves a 60° gap centred on -270°, which
 * is the bottom on Canvas, where angles run clockwise from three o'clock. A progress of 0.5 draws
 * a -150° sweep in front.
 */
package ru.zendavex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ru.zendavex.app.LPApplication;

public class KarmaRoundView extends View {
    /**
     * Fraction of the sweep that the front arc covers; 1 fills it.
     */
    private float progress = 1;
    private int backColor = Color.GRAY;
    private int mainColor = Color.RED;
    /**
     * Width in dp; the stroke width in pixels is computed from it once, in init.
     */
    private int rowWidth = 3;
    private Paint frontPaint;
    private Paint backPaint;
    private float width;
    public static final int CLOCKWISE_DIRECTION = 1;
    public static final int COUNTER_CLOCKWISE_DIRECTION = -1;

    private RectF ovalRect;
    private int time;
    /**
     * Sign of the sweep: -1 draws counterclockwise, CLOCKWISE_DIRECTION draws clockwise.
     */
    private int direction = -1;
    private float offsetAngle = 30f;
    private float startAngle = -270f;

    public KarmaRoundView(Context context) {
        super(context);
        init();
    }


    public KarmaRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KarmaRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        width = LPApplication.getInstance().convertDPtoPX(rowWidth);

        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setColor(mainColor);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(width);
        frontPaint.setDither(true);
        frontPaint.setStrokeJoin(Paint.Join.ROUND);
        frontPaint.setStrokeCap(Paint.Cap.ROUND);
        frontPaint.setPathEffect(new PathEffect());

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(backColor);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(width);
        backPaint.setDither(true);
        backPaint.setStrokeJoin(Paint.Join.ROUND);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setPathEffect(new PathEffect());

        // Left and top are inset by the stroke width; right and bottom are set again on each draw
        // because the size is unknown at construction.
        ovalRect = new RectF(width, width, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The start moves by offsetAngle toward the drawing direction, so the gap is split evenly
        // around this.startAngle.
        float startAngle = this.startAngle + ((direction == CLOCKWISE_DIRECTION)?offsetAngle: -1*offsetAngle);
        ovalRect.right = getWidth()-width;
        ovalRect.bottom = getHeight()-width;
        float sweep = (360-offsetAngle*2) * direction;
        canvas.drawArc(ovalRect, startAngle, sweep, false, backPaint);
        // The cast truncates the front sweep to whole degrees.
        canvas.drawArc(ovalRect, startAngle, (int)(this.progress * sweep), false, frontPaint);
    }

    /**
     * Like the other setters, this causes no invalidate; the change shows on the next onDraw.
     */
    public void setBackColor(int backColor) {
        this.backColor = backColor;
        backPaint.setColor(backColor);
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        frontPaint.setColor(mainColor);
    }

    public void setRowWidth(int rowWidth) {
        this.rowWidth = rowWidth;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setOffsetAngle(float offsetAngle) {
        this.offsetAngle = offsetAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
