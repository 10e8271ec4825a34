/*
 * Runs under Robolectric with native graphics, so the views are really drawn: installs the video
 * folder, launches the manifest's launcher activity, answers the permission dialog if one shows,
 * lets the main looper run, then prints the folder rows and renders the window into a PNG.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test: runs the launcher activity over the folder of videos named by
 * -Dvideos, grants storage permission from the app's own dialog, prints the main screen and writes
 * a screenshot to -Dscreenshot (default target/main-screen.png). See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File videos = new File(System.getProperty("videos", "")).getAbsoluteFile();
        // A path that is not a folder stops the run before the app is touched.
        if (!videos.isDirectory()) {
            throw new IllegalArgumentException("-Dvideos must name a folder of video files: " + videos);
        }
        Context context = RuntimeEnvironment.getApplication();
        MediaHost.install(context, videos);

        // getLaunchIntentForPackage returns null when no launcher activity is declared, and then
        // getComponent throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // everything posted to the main looper.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog permissionDialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is answered; otherwise the launch goes on as already
        // permitted.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.findViewById(R.id.tvgrantpermisson).performClick();
            MediaHost.grantStoragePermission(activity);
        }
        // Lets the work queued by the click and the grant run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.mainActivityToolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView folders = ((MainActivity) activity).foldersFragment.recyclerView;
        // Only laid-out rows are children, so folders below the visible area are not printed.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            System.out.println("Folder: " + ((TextView) row.findViewById(R.id.tvDirNameValue)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tvFolderVideoSize)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size; createBitmap throws IllegalArgumentException on
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
        // The folder of the path must exist, or FileOutputStream throws FileNotFoundException; PNG
        // ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
