package com.normerio.hdvideoplayer.allvideoplayer.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to add support for custom fonts
 */
public class FontUtils {

    /**
     * Keyed by font file name and never evicted, so each font is read from assets at most once per
     * process.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Used to load a typeface from cache or from assets if not already loaded
     * @param context context used to access assets
     * @param font String representing font name together with extension
     * @return Typeface object
     */
    public static Typeface loadTypeface(Context context, String font) {
        Typeface typeface = typefaceCache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            typefaceCache.put(font, typeface);
        }

        return typeface;
    }

    /**
     * Used to create a spannable string from the passed in text using the bold font
     * @param activity  used to access assets to load font
     * @param text  used to create spannable string
     * @return SpannableString created from provided text in the bold font
     */
    public static SpannableString createBoldText(Activity activity, String text) {

        SpannableString s = new SpannableString(text);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE leaves text inserted later at either
        // edge unstyled.
        s.setSpan(new FontSpan(activity, "Nunito-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater li = LayoutInflater.from(context);
        View view;

        // Fully qualified names such as custom views resolve as given. Bare tag names are retried
        // under android.widget.
        try {
            view = li.createView(name, null, attrs);
        } catch (Exception e) {
            // Fall back to the framework widget package
            try {
                view = li.createView("android.widget." + name, null, attrs);
            } catch (Exception ignored) {
                // Returning null lets the inflater fall back to its own view creation.
                view = null;
            }
        }

        return view;
    }

    /**
     * Only views inflated after this call get the font. A LayoutInflater accepts a factory only
     * once, so a second call on the same activity throws.
     */
    public static void applyFontFactory(final Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                View view = createView(name, context, attrs);

                if (view instanceof TextView) {
                    applyFontToView((TextView) view, activity);
                }

                return view;
            }
        };
        inflater.setFactory(factory);
    }

    /**
     * Bold maps to Nunito-Bold and italic to Nunito-SemiBold; everything else gets Nunito-Regular.
     * A view with no typeface keeps its own.
     */
    public static void applyFontToView(TextView view, Context context) {
        String font = "Nunito-Regular.ttf";

        if (view != null) {
            if (view.getTypeface() == null) return;

            if (view.getTypeface().isBold()) {
                font = "Nunito-Bold.ttf";
            } else if (view.getTypeface().isItalic()) {
                font = "Nunito-SemiBold.ttf";
            }
        }
        view.setTypeface(loadTypeface(context, font));
    }
}
