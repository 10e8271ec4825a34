/*
 * Builds MainActivity under Robolectric over a temporary folder holding two videos in Movies and
 * one in Camera. It then checks the toolbar title, one folder row per folder with its video count,
 * the hidden banners and the ad unit the interstitial is given.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.normerio.hdvideoplayer.allvideoplayer.ads.admob.AdMobHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void mainScreenListsEveryFolderWithItsVideoCount() throws Exception {
        File root = storage.getRoot();
        // Two videos in Movies and one in Camera give the plural "2 Videos" and the singular "1
        // Video"; Camera is expected in the first row.
        MediaHost.writeVideo(new File(root, "Movies/a.mp4"), 5000, 640, 360);
        MediaHost.writeVideo(new File(root, "Movies/b.mp4"), 7000, 640, 360);
        MediaHost.writeVideo(new File(root, "Camera/c.mp4"), 3000, 640, 360);
        MediaHost.install(RuntimeEnvironment.getApplication(), root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper so the folder rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("HD Video Player", activity.toolbar.getTitle().toString());
        RecyclerView folders = activity.foldersFragment.recyclerView;
        assertEquals(2, folders.getChildCount());
        assertEquals("Camera", text(folders, 0, R.id.tvDirNameValue));
        assertEquals("1 Video", text(folders, 0, R.id.tvFolderVideoSize));
        assertEquals("Movies", text(folders, 1, R.id.tvDirNameValue));
        assertEquals("2 Videos", text(folders, 1, R.id.tvFolderVideoSize));
        // no ad is served: the Facebook banner's container hides, then the AdMob banner
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container_settings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());

        // the interstitial asks for its own unit, not the banner's
        String[] unit = new String[1];
        // The anonymous subclass records the unit ID that initInterstitialAd passes; the stub's
        // own setAdUnitId discards it.
        AdMobHelper.initInterstitialAd(activity, new InterstitialAd(activity) {
            @Override
            public void setAdUnitId(String adUnitId) {
                unit[0] = adUnitId;
            }
        });
        assertEquals("YOUR_AD_UNIT_ID_2", unit[0]);
    }

    /**
     * Text of the TextView with the given id in the given laid-out row.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
