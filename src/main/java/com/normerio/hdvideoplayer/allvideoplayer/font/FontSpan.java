package com.normerio.hdvideoplayer.allvideoplayer.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Span that applies a typeface loaded from the fonts assets
 */
public class FontSpan extends MetricAffectingSpan {

    /**
     * Holds up to 12 typefaces shared by all spans. It is separate from the FontUtils cache, so
     * one font may be loaded once in each.
     */
    private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(12);
    private Typeface typeface;

    /**
     * Creates a spannable object used to modify fonts
     * @param context   context used to access assets
     * @param fontName  Font name together with extension
     */
    public FontSpan(Context context, String fontName) {
        typeface = cache.get(fontName);

        if (typeface == null) {
            // The application context is used for assets, so no activity is retained by the cache.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets()
                    , String.format("fonts/%s", fontName));
            cache.put(fontName, typeface);
        }
    }

    /**
     * Drawing and measuring set the same typeface, so measured widths match the drawn glyphs.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }
}
