/*
 * A RelativeLayout that clips its background and children to a rounded rectangle. onSizeChanged
 * rebuilds the outline path whenever the view's size changes, and draw clips to that path before
 * drawing anything.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * 圆角容器：按圆角裁剪背景和子控件（ConfirmTwoDialog 的白色底板）
 */
public class RoundRelativeLayout extends RelativeLayout {
    /** 圆角半径（dp） */
    private static final float RADIUS_DP = 8;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public RoundRelativeLayout(Context context) {
        super(context);
        // Converts dp to pixels once, from the density at construction. For example, 8 dp at
        // density 3.0 gives a 24 px radius.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        // A ViewGroup with no background is flagged as not drawing itself, and draw() could then
        // be skipped. Clearing the flag makes the clipping override run.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring around the clip keeps the rounded clip from affecting anything
        // drawn after this view on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
