package com.seltatra.hide.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An app icon that a translucent cover hides from the top while the app installs: at progress p
 * (0 to 100) the lower p percent of the icon is uncovered.
 */
public class CoverLoadingIconView extends ImageView {
    private final Paint cover = new Paint();
    private int progress = 100;

    public CoverLoadingIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(Color.argb(160, 255, 255, 255));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, cover);
        }
    }
}
