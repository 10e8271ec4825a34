/*
 * Drives SearchActivity under Robolectric over three videos that setUp writes into a temporary
 * folder and passes to MediaHost.install. Each test calls open() first, after any change to the
 * files, because list(), shown() and type() all read from the activity that open() builds. shown()
 * turns the RecyclerView's laid-out rows into their title texts. type() sets the query, then waits
 * until the adapter's count equals expectedCount(), which matches the same three titles by
 * case-insensitive substring.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Search's jobs, through SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    File root;
    SearchActivity search;

    @Before
    public void setUp() throws Exception {
        root = storage.getRoot();
        // The modification times give the newest-first order Dog Run (3 000 000), CATHEDRAL (2 000
        // 000), My Cat Clip (1 000 000). Dog Run's 65 000 ms is the "01 : 05" the first test
        // reads.
        MediaHost.writeVideo(new File(root, "Pets/My Cat Clip.mp4"), 5000, 640, 360).setLastModified(1_000_000L);
        MediaHost.writeVideo(new File(root, "Pets/Dog Run.mp4"), 65_000, 640, 360).setLastModified(3_000_000L);
        MediaHost.writeVideo(new File(root, "Trips/CATHEDRAL.mp4"), 7000, 640, 360).setLastModified(2_000_000L);
        MediaHost.install(RuntimeEnvironment.getApplication(), root);
    }


    void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
    }

    RecyclerView list() {
        idle();
        return search.findViewById(R.id.rvSearchList);
    }

    /**
     * Only child views are read, so these are the rows laid out, in screen order.
     */
    List<String> shown() {
        RecyclerView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvVNamett)).getText().toString());
        }
        return titles;
    }

    /** Types into the search field and waits for the filter's background thread. */
    void type(String query) throws InterruptedException {
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery(query, false);
        // Polls up to 200 times, 10 ms apart, then gives up without failing and leaves the
        // assertions to report a mismatch; for "cat" it waits for 2 items, CATHEDRAL and My Cat
        // Clip.
        for (int i = 0; i < 200 && search.searchVideoAdapter.getItemCount() != expectedCount(query); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    int expectedCount(String query) {
        int count = 0;
        // Mirrors the titles setUp writes, so renaming or adding a video there must be repeated
        // here or type() waits its full time.
        for (String title : List.of("My Cat Clip", "Dog Run", "CATHEDRAL")) {
            count += title.toLowerCase().contains(query.toLowerCase()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theMenuOpensSearchWhichListsEveryVideoNewestFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Robolectric only records the started intent, so the test builds SearchActivity itself
        // with open().
        shadowOf(main).clickMenuItem(R.id.menu_item_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        open();
        assertFalse(((SearchView) search.findViewById(R.id.sv_search)).isIconified());
        assertEquals(List.of("Dog Run", "CATHEDRAL", "My Cat Clip"), shown());
        assertEquals("01 : 05", ((TextView) list().getChildAt(0).findViewById(R.id.tvVDurationTextView)).getText().toString());
        // The row spans the whole width of the list.
        assertEquals(list().getWidth(), list().getChildAt(0).getWidth());
        assertEquals(View.GONE, search.findViewById(R.id.banner_container_settings).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.adView1).getVisibility());
    }

    @Test
    public void aVideoOfUnknownSizeIsListed() {
        // The expected list is the same as with every size known, so an unknown size must neither
        // drop nor move a row.
        MediaHost.forgetSize("Dog Run.mp4");
        open();
        assertEquals(List.of("Dog Run", "CATHEDRAL", "My Cat Clip"), shown());
    }

    @Test
    public void withNoVideosTheEmptyViewShows() {
        // Only the files go; the Pets and Trips folders remain, empty.
        for (File folder : root.listFiles()) {
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
        open();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvEmp).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void typingFiltersByTitleIgnoringCaseAndClearingShowsAll() throws Exception {
        open();
        type("cat");
        assertEquals(List.of("CATHEDRAL", "My Cat Clip"), shown());
        type("dog");
        assertEquals(List.of("Dog Run"), shown());
        type("");
        assertEquals(3, shown().size());

        // on a device the filtering runs on a worker thread (Robolectric runs it in line): the
        // shown list changes only when the result is published on the main thread
        ReflectionHelpers.callInstanceMethod(search.searchVideoAdapter.getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "dog"));
        // 3 is the count the cleared query left, so calling performFiltering directly did not
        // change the adapter.
        assertEquals(3, search.searchVideoAdapter.getItemCount());
    }

    @Test
    public void aTapPlaysThatResultFromTheFilteredListAndBackCloses() throws Exception {
        open();
        type("cat");
        // After "cat" the rows are CATHEDRAL then My Cat Clip, so row 1 is My Cat Clip.
        list().getChildAt(1).performClick();

        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The index and list handed to the player are those of the 2 filtered results, not of all
        // 3 videos.
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        @SuppressWarnings("unchecked")
        List<VideoFolder.VideoItem> videos = (List<VideoFolder.VideoItem>) play.getBundleExtra("video_info").getSerializable("raw_video_list");
        assertEquals(2, videos.size());
        assertEquals("My Cat Clip", videos.get(1).getTitle());
        assertEquals(new File(root, "Pets/My Cat Clip.mp4").getAbsolutePath(), videos.get(1).getPath());
        // The tapped video's path is also saved in the preferences under KEY_VIDEO_PATH.
        assertEquals(videos.get(1).getPath(), PrefKeys.getInstance(search).getString(PrefKeys.KEY_VIDEO_PATH, null));

        search.findViewById(R.id.ivNavBack).performClick();
        assertTrue(search.isFinishing());
    }
}
