/*
 * Paints alternating silver and white horizontal bands behind the list, each one set item height
 * tall, from the top of the RecyclerView down to its full height, so the stripes continue even
 * where no items are shown.
 */
package com.galbero.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbero.core.R;
import com.galbero.util.ContextUtil;

public class BackgroundItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int itemHeight;

    public BackgroundItemDecoration() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.LTGRAY);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Until setItemHeight gives a non-zero value nothing is drawn, which also keeps the
        // division below from dividing by zero.
        if (itemHeight == 0) return;
        super.onDraw(c, parent, state);
        int parentHeight = parent.getHeight();
        // Number of whole bands; for example, a height of 1000 with an itemHeight of 300 gives 3
        // bands at 0-300, 300-600 and 600-900, coloured silver, white, silver.
        int count = parentHeight / itemHeight;
        int top = 0;
        int bottom = itemHeight;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                paint.setColor(ContextUtil.getColor(parent.getContext(), R.color.silver));
            } else {
                paint.setColor(Color.WHITE);
            }
            top = i * itemHeight;
            bottom = top + itemHeight;
            c.drawRect(0, top, parent.getRight(), bottom, paint);
        }
        // The leftover strip takes the next colour in turn, so in the example 900-1000 is white
        // because count 3 is odd; if no whole band fits, bottom keeps its initial itemHeight,
        // which is past the height, so nothing is drawn.
        if (bottom < parent.getHeight()) {
            if (count % 2 == 0) {
                paint.setColor(ContextUtil.getColor(parent.getContext(), R.color.silver));
            } else {
                paint.setColor(Color.WHITE);
            }
            c.drawRect(0, bottom, parent.getRight(), parent.getHeight(), paint);
        }
    }
}
