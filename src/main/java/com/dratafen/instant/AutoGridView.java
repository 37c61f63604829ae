package com.dratafen.instant;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView with MainActivity.numColumns columns, the count the grid adapters page by. The count
 * is read again on every measure, so a rotation picks up the new one.
 */
public class AutoGridView extends GridView {

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0 means MainActivity has not worked out the count yet, so the XML value stays.
        if (MainActivity.numColumns > 0 && getNumColumns() != MainActivity.numColumns) {
            setNumColumns(MainActivity.numColumns);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
