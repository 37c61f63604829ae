// Stands in for vector-compat's MorphButton (com.wnafee.vector): a two-state button drawn as a solid
// shape, a square at START and a circle at END.
package com.wnafee.vector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MorphButton extends View {
    public enum MorphState { START, END }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MorphState state = MorphState.START;

    public MorphButton(Context context) {
        super(context);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphState getState() {
        return state;
    }

    /**
     * The animate flag is ignored in this stub, which switches shape at once; vector-compat's
     * MorphButton can animate the morph between states.
     */
    public void setState(MorphState state, boolean animate) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float x = getWidth() / 2f, y = getHeight() / 2f;
        if (state == MorphState.START) {
            paint.setColor(0xFF1E88E5);
            canvas.drawRect(x - size / 2, y - size / 2, x + size / 2, y + size / 2, paint);
        } else {
            paint.setColor(0xFFE53935);
            canvas.drawCircle(x, y, size / 2, paint);
        }
    }
}
