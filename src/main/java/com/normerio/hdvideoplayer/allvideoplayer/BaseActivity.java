/*
 * Base activity that other screens extend for toolbar setup, bold toolbar titles built by
 * FontUtils, a lazily created per-activity view cache, and a font hook run at creation. The title
 * methods use getSupportActionBar without a null check, so a toolbar must have been installed with
 * setupToolbar first.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.normerio.hdvideoplayer.allvideoplayer.font.FontUtils;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {


    private HashMap viewCache;

    public final void setupToolbar(Toolbar mToolbar, Boolean homeEnabled) {
        setSupportActionBar(mToolbar);

        // homeEnabled is a Boolean that is unboxed here, so it must not be null.
        if (homeEnabled == true) {
            ActionBar actionBar = this.getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public final void setToolbarTitle(String s, boolean isChildOfHome) {
        SpannableString title = FontUtils.createBoldText(this, s);
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setTitle(title);
        if (isChildOfHome) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

    }

    public final void setTitleText(String s) {
        SpannableString title = FontUtils.createBoldText(this, s);
        ActionBar actionBar = this.getSupportActionBar();

        actionBar.setTitle(title);
    }

    /**
     * Looks the id up once and keeps the result. A null result is stored too, so the next call
     * finds null and searches the view tree again.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }


    public final void closeActivity() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so its effect is in place before any subclass inflates its
        // layout.
        FontUtils.applyFontFactory(this);
        super.onCreate(savedInstanceState);
    }


}
