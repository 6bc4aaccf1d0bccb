/*
 * Reads the theme's listDivider drawable once. After the rows are drawn, it paints that drawable
 * under each attached row, but only for a vertical layout.
 */
package com.app.aplustore.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list divider of the theme between rows, indented by margin dp on the start side.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        // The TypedArray must be recycled after reading. A theme without listDivider leaves
        // divider null, and onDrawOver then draws nothing.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // margin arrives in dp and is stored in pixels: 16 dp at density 2.0 gives 32 px.
        this.margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || orientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the row plus its bottom margin and is as tall as the
            // drawable's own height. It spans from the left padding plus margin to the right
            // padding, and the last row gets one too.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(parent.getPaddingLeft() + margin, top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
