/*
 * Lays out visible children in a grid of `columns` columns, filling each row left to right before
 * starting the next, with `columnGap` between cells and `rowGap` between rows. `onMeasure` gives
 * every child the same exact width, then walks the visible children to find the height, and
 * `onLayout` walks them again to place them. The two walks must advance rows the same way, or the
 * measured height stops matching where children land. An optional listener is told each placed
 * child's row and column.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ColumnLayout extends ViewGroup{
    //列数
    public int columns = 2;
    //列间距
    public int columnGap;
    //行间距
    public int rowGap;
    public LayoutChildrenListener layoutListener;
    public ColumnLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int singleW;
        int count = getChildCount();
        // 只统计可见子控件的序号
        int index = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE){
                continue;
            }
            singleW = child.getMeasuredWidth();
            child.layout(left,top,left + singleW,top + child.getMeasuredHeight());
            if(layoutListener != null){
                // `index` counts only visible children, so GONE children leave no hole: with 2
                // columns, visible index 5 gives row 2, column 1.
                layoutListener.onLayoutChild(child,index / columns,index % columns);
            }
            // A row ends on the last column, for example index 1, 3 and 5 with 2 columns. The next
            // row starts below that last child's height, not the tallest in the row.
            if(index % columns == columns - 1){
                top += child.getMeasuredHeight() + rowGap;
                left = getPaddingLeft();
            }else{
                left += singleW + columnGap;
            }
            index++;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Each child's width is an equal share of the width left after the gaps: a 720px spec with
        // no padding, a gap of 20 and 2 columns gives (720 - 20) / 2 = 350.
        int measuredChildWidth = (w - columnGap * (columns - 1)) / columns + getPaddingLeft() + getPaddingRight();
        measureChildren(MeasureSpec.makeMeasureSpec(measuredChildWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        // The height is that of the rows as onLayout places them, within what the parent allows.
        int top = getPaddingTop();
        int bottom = top;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE){
                continue;
            }
            // `bottom` keeps the lowest child edge seen so far, so a tall child in the middle of a
            // row still counts.
            bottom = Math.max(bottom, top + child.getMeasuredHeight());
            if(index++ % columns == columns - 1){
                top += child.getMeasuredHeight() + rowGap;
            }
        }
        // `resolveSize` takes the exact size under EXACTLY and caps the content height at the
        // parent's limit under AT_MOST.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(bottom + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * These setters do not request a new layout themselves. The new value takes effect at the next
     * measure and layout pass.
     */
    public void setColumn(int columns) {
        this.columns = columns;
    }

    public void setColumnDivideSize(int gap){
        this.columnGap = gap;
    }

    public void setLayoutChildrenListener(LayoutChildrenListener listener){
        this.layoutListener = listener;
    }

    public void setRowDivideSize(int gap){
        this.rowGap = gap;
    }

    public interface LayoutChildrenListener{
        void onLayoutChild(View child,int row,int col);
    }

}
