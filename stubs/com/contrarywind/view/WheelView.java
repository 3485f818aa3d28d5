// Replacement for contrarywind WheelView (com.contrarywind; not servable here: no registry here serves it): a picker wheel drawn as a View.
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of items with the selected one in the middle between two lines. Dragging and
 * flinging scroll it, tapping an item brings it to the middle; when the wheel comes to rest the
 * listener gets the selected index. Cyclic wheels wrap around.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;
    private final GestureDetector gestures;
    private WheelAdapter adapter;
    private boolean cyclic = true;
    /** Scroll distance from item 0 in pixels; item i is in the middle at i * itemHeight. */
    private float scrollY;
    private ValueAnimator animator;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        centerPaint.setTextSize(16 * sp);
        centerPaint.setColor(Color.parseColor("#2A2A2A"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(15 * sp);
        outerPaint.setColor(Color.parseColor("#A8A8A8"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#D5D5D5"));
        itemHeight = 16 * sp * 2.4f;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollY = clamp(scrollY + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                settleTo(Math.round((scrollY - vy * 0.25f) / itemHeight));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                settleTo(Math.round(scrollY / itemHeight + (e.getY() - getHeight() / 2f) / itemHeight));
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        stopAnimation();
        this.adapter = adapter;
        scrollY = clamp(scrollY);
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        scrollY = clamp(scrollY);
        invalidate();
    }

    /** Puts the item in the middle without calling the listener. */
    public void setCurrentItem(int index) {
        stopAnimation();
        scrollY = clamp(index * itemHeight);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float clamp(float y) {
        if (cyclic || count() == 0) return count() == 0 ? 0 : y;
        return Math.max(0, Math.min(y, (count() - 1) * itemHeight));
    }

    /** Index of item position p (may be outside the range on a cyclic wheel), or -1. */
    private int itemIndex(int p) {
        int n = count();
        if (n == 0) return -1;
        if (cyclic) return ((p % n) + n) % n;
        return p < 0 || p >= n ? -1 : p;
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Scrolls to item position p, then reports the item selected. */
    private void settleTo(int p) {
        stopAnimation();
        if (count() == 0) return;
        float target = clamp(p * itemHeight);
        final ValueAnimator a = ValueAnimator.ofFloat(scrollY, target);
        a.setDuration(Math.min(400, 120 + (long) (Math.abs(target - scrollY) / itemHeight * 40)));
        a.addUpdateListener(anim -> {
            scrollY = (Float) anim.getAnimatedValue();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                animator = null;
                int index = itemIndex(Math.round(scrollY / itemHeight));
                // Keep a cyclic wheel's offset small.
                scrollY = index * itemHeight;
                invalidate();
                if (listener != null && index >= 0) listener.onItemSelected(index);
            }
        });
        animator = a;
        a.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && animator == null) {
            settleTo(Math.round(scrollY / itemHeight));
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Items are drawn flat and at full size, each row the same height; the contrarywind wheel
     * bends its items onto a turning cylinder, so rows away from the middle look smaller there.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count() == 0) return;
        int first = (int) Math.floor(scrollY / itemHeight);
        float frac = scrollY - first * itemHeight;
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        for (int k = -half; k <= half; k++) {
            int index = itemIndex(first + k);
            if (index < 0) continue;
            float y = centerY + k * itemHeight - frac;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            Object item = adapter.getItem(index);
            String text = item == null ? "" : item.toString();
            text = TextUtils.ellipsize(text, new TextPaint(paint), getWidth() - 8, TextUtils.TruncateAt.END).toString();
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
