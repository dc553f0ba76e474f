/*
 * An EditText that shows a clear icon as its right compound drawable whenever it holds text. A
 * touch released over the right padding area empties the field. The icon is loaded once in the
 * constructor and shown or hidden from onTextChanged.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class CleanEditText extends EditText {

    private Drawable mClearDrawable;

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "evvenia_gup_btn_close"));
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(length() > 0);
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right one (index 2).
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] ds = getCompoundDrawables();
        setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width, so the hit zone is the icon plus the
        // padding to its right. Returning true keeps the base class from handling this touch.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调用，此时清除图标尚未加载
        if (mClearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }
}
