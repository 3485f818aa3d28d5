// Replacement for SmartTable (com.bin.david.form; not servable here: no registry here serves it): a View drawing the table; dragging scrolls it.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.table.TableData;

import java.util.List;

/**
 * Draws the table name, then the column titles and one line per row, on a grid; with the
 * config's flags also a row of column letters on top and a column of row numbers on the left.
 * Columns are as wide as their widest text, stretched to fill the view when narrower than it.
 * A table larger than the view scrolls by dragging.
 */
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint headerPaint = new Paint();
    private final float padding;
    private final GestureDetector gestures;
    private TableData<T> tableData;
    private float[] columnWidths = new float[0];
    private float rowHeight;
    private float contentWidth;
    private float contentHeight;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        textPaint.setTextSize(13 * sp);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(Color.parseColor("#DDDDDD"));
        gridPaint.setStyle(Paint.Style.STROKE);
        headerPaint.setColor(Color.parseColor("#F2F2F2"));
        padding = 10 * sp;
        config.setOnChange(this::relayout);
        // Only dragging is handled here, to scroll the table; the SmartTable library also offers
        // pinch zoom and cell-click listeners, which this view does not have.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo((int) (getScrollX() + dx), (int) (getScrollY() + dy));
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        relayout();
    }

    private int columnCount() {
        return (tableData == null ? 0 : tableData.getColumnNames().size()) + (config.isShowYSequence() ? 1 : 0);
    }

    /** Text of the grid cell (row, col) counted from the first drawn row and column below the name. */
    private String text(int row, int col) {
        boolean xSeq = config.isShowXSequence();
        boolean ySeq = config.isShowYSequence();
        int dataRow = row - (xSeq ? 2 : 1);
        int dataCol = col - (ySeq ? 1 : 0);
        if (dataCol < 0) return dataRow < 0 ? "" : String.valueOf(dataRow + 1);
        if (xSeq && row == 0) return columnLetter(dataCol);
        if (dataRow < 0) return tableData.getColumnNames().get(dataCol);
        List<T> rows = tableData.getT();
        return tableData.getCellText(rows.get(dataRow), dataCol);
    }

    private static String columnLetter(int index) {
        StringBuilder sb = new StringBuilder();
        for (int i = index + 1; i > 0; i = (i - 1) / 26) sb.insert(0, (char) ('A' + (i - 1) % 26));
        return sb.toString();
    }

    private int gridRowCount() {
        if (tableData == null) return 0;
        return tableData.getT().size() + 1 + (config.isShowXSequence() ? 1 : 0);
    }

    private void relayout() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        rowHeight = fm.descent - fm.ascent + 2 * padding;
        int cols = columnCount();
        columnWidths = new float[cols];
        float total = 0;
        for (int c = 0; c < cols; c++) {
            float w = 0;
            for (int r = 0; r < gridRowCount(); r++) w = Math.max(w, textPaint.measureText(text(r, c)));
            columnWidths[c] = w + 2 * padding;
            total += columnWidths[c];
        }
        float title = tableData == null ? 0 : textPaint.measureText(nameText()) + 2 * padding;
        contentWidth = Math.max(total, title);
        stretch();
        contentHeight = tableData == null ? 0 : rowHeight * (gridRowCount() + 1);
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
        invalidate();
    }

    private String nameText() {
        return tableData.getTableName() == null ? "" : tableData.getTableName();
    }

    /** Widens the columns evenly so the grid fills the name's width and the view's width. */
    private void stretch() {
        float total = 0;
        for (float w : columnWidths) total += w;
        float target = Math.max(contentWidth, getWidth());
        if (columnWidths.length > 0 && total < target) {
            float extra = (target - total) / columnWidths.length;
            for (int c = 0; c < columnWidths.length; c++) columnWidths[c] += extra;
            contentWidth = target;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Math.ceil(contentWidth), widthMeasureSpec),
                resolveSize((int) Math.ceil(contentHeight), heightMeasureSpec));
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, (int) Math.ceil(contentWidth) - getWidth());
        int maxY = Math.max(0, (int) Math.ceil(contentHeight) - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentWidth > getWidth() || contentHeight > getHeight()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return gestures.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Every cell is drawn as plain centred text in one fixed size and colour; the library also
     * lets the app set per-column formats and styles, which are not drawn here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) return;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = rowHeight / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(nameText(), contentWidth / 2, baseline, textPaint);
        int headerRows = config.isShowXSequence() ? 2 : 1;
        for (int r = 0; r < gridRowCount(); r++) {
            float top = rowHeight * (r + 1);
            float left = 0;
            for (int c = 0; c < columnWidths.length; c++) {
                boolean header = r < headerRows || (config.isShowYSequence() && c == 0);
                if (header) canvas.drawRect(left, top, left + columnWidths[c], top + rowHeight, headerPaint);
                canvas.drawRect(left, top, left + columnWidths[c], top + rowHeight, gridPaint);
                canvas.drawText(text(r, c), left + columnWidths[c] / 2, top + baseline, textPaint);
                left += columnWidths[c];
            }
        }
    }
}
