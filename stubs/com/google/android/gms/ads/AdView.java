// Stand-in for the Google Mobile Ads SDK's AdView: no network, no ad content; once loadAd has
// been called it shows a plain grey box of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private final Paint fill = new Paint();
    private final Paint border = new Paint();
    private AdSize adSize;
    private String adUnitId;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        fill.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        fill.setStyle(Paint.Style.FILL);
        border.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(1f);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Like the real view, it needs the size and unit id first; it fetches nothing. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        loaded = true;
        invalidate();
    }

    /**
     * Only hides the box, unlike the SDK's destroy, which releases the loaded ad.
     */
    public void destroy() {
        loaded = false;
        invalidate();
    }

    /**
     * Empty, unlike the SDK, where pause and resume stop and restart ad refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
        int h = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fill);
            canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, border);
        }
    }
}
