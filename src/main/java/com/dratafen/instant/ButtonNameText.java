/*
 * A TextView that, when format() is called, adjusts its parent's right padding based on the width
 * of its widest text line. format() measures the text unconstrained and compares the widest line
 * plus a 3dp margin with the parent's measured width. Only when the text fits does it set the
 * padding, and it returns whether padding was applied. Display metrics come from
 * MainActivity.instance, which must be set first.
 */
package com.dratafen.instant;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ButtonNameText extends TextView {

    int previousDisplayMode;

    public ButtonNameText(Context context) {
        super(context);
        previousDisplayMode = -1;
    }

    public ButtonNameText(Context context, AttributeSet attrs) {
        super(context, attrs);
        previousDisplayMode = -1;
    }

    public ButtonNameText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        previousDisplayMode = -1;
    }

    public boolean format() {
        // Measuring with two zero specs (UNSPECIFIED) lets the text take its natural width before
        // its lines are read.
        measure(0, 0);
        float max_width = getMaxLineWidth();

        View         owner     = ((View) this.getParent());

        // The parent must already be measured; otherwise its width is 0 and no padding is set.
        float owner_width = owner.getMeasuredWidth();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, MainActivity.instance.resources.getDisplayMetrics());

        if ( (max_width + padding) < owner_width ) {
            double dkValue = owner_width * 0.33;
            double triang  = max_width  * 0.5;
            // Right padding is a third of the parent width minus half the text width, and at least
            // the 3dp margin; e.g. a 300px parent, 120px text and a 6px margin at density 2 give
            // floor(99 - 60) = 39px. Left, top and bottom padding are reset to 0.
            double padDk   = Math.max(Math.floor(dkValue - triang), padding);
            int padRight = (int) padDk;
            owner.setPadding(0, 0, padRight, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widest line width taken from getLineBounds; 0 when the text has no lines.
     */
    private float getMaxLineWidth() {
        int     count       = getLineCount();
        float   max_width   = 0;

        for (int i = 0; i < count; ++i) {
            Rect linebounds = new Rect();
            getLineBounds(i, linebounds);
            float line_width = Math.abs(linebounds.right - linebounds.left);
            if (line_width > max_width) {
                max_width = line_width;
            }
        }

        return max_width;
    }
}
