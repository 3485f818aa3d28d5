// Replacement for MagicIndicator (net.lucode.hackware.magicindicator; not servable here: no registry
// here serves it): a line under the current title that follows the pager's scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A rounded line along the bottom, as wide as the current title; between two titles it is placed
 * and coloured in proportion to the scroll offset.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private final float lineHeight;
    private List<Integer> colors = Collections.emptyList();
    private List<PositionData> positions = Collections.emptyList();
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Line colours, one per title (the last repeats). */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        update();
    }

    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        update();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        update();
    }

    private void update() {
        if (positions.isEmpty()) {
            lineRect.setEmpty();
        } else {
            PositionData current = positions.get(Math.min(Math.max(position, 0), positions.size() - 1));
            PositionData next = positions.get(Math.min(Math.max(position + 1, 0), positions.size() - 1));
            float left = current.mLeft + (next.mLeft - current.mLeft) * offset;
            float right = current.mRight + (next.mRight - current.mRight) * offset;
            lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        }
        if (!colors.isEmpty()) {
            int from = colorAt(position);
            int to = colorAt(position + 1);
            paint.setColor((Integer) argb.evaluate(offset, from, to));
        }
        invalidate();
    }

    private int colorAt(int index) {
        // Out-of-range indexes are clamped here, so the last colour repeats. The library instead
        // cycles through the colours by index modulo their count.
        Integer c = colors.get(Math.min(Math.max(index, 0), colors.size() - 1));
        return c == null ? 0 : c;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Corners are always rounded by half the line height here, whereas the library's line has
        // a settable round radius that starts at zero.
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);
    }
}
