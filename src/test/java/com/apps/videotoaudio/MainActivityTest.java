/*
 * Starts MainActivity in Robolectric and checks the storage-permission gate before any tab works,
 * then the tab bar: each tab puts its fragment in the dashboard container, sets the toolbar title
 * and is the only highlighted tab. Host grants the permission by passing a granted result to the
 * activity's own request handler.
 */
package com.apps.videotoaudio;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.apps.videotoaudio.activities.MainActivity;
import com.apps.videotoaudio.fragments.AudioFormatSelectionFragment;
import com.apps.videotoaudio.fragments.SavedAudioListFragment;
import com.apps.videotoaudio.fragments.SettingsFragment;
import com.apps.videotoaudio.fragments.VideoGalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, the tabs and Back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static lists that earlier tests may have left.
        Host.reset();
    }

    /**
     * The fragment currently in the dashboard container, or null before anything has been shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard_container);
    }

    @Test
    public void startAsksForStorageAndOpensTheGalleryOnceGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.findViewById(R.id.textview_settings).performClick();
        Host.idle();
        assertNull("tabs ignore taps before the grant", shown(activity));

        // Granting through the activity's result handler opens the gallery as the first screen.
        Host.grant(activity);
        assertEquals("Video Gallery", Host.title(activity));
        assertTrue(shown(activity) instanceof VideoGalleryFragment);
    }

    @Test
    public void refusedPermissionLeavesTheTabsInert() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result is a cancelled request, which PermissionUtils also ignores, so neither a
        // refusal nor a cancel opens anything.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.findViewById(R.id.textview_settings).performClick();
        Host.idle();
        assertNull(shown(activity));
    }

    @Test
    public void permissionGrantedEarlierOpensTheGalleryWithoutAsking() {
        // With the permission already held, the check calls back at once, so no request is made
        // and the gallery shows on setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(shown(activity) instanceof VideoGalleryFragment);
    }

    @Test
    public void eachTabShowsItsFragmentTitleAndIsTheOnlyOneHighlighted() {
        MainActivity activity = Host.startMain();
        int[] tabs = {R.id.textview_settings, R.id.textview_video_gallery, R.id.textview_saved_audiolist, R.id.textview_audio_type};
        String[] titles = {"Settings", "Video Gallery", "Saved Audio", "Audio Type"};
        Class<?>[] fragments = {SettingsFragment.class, VideoGalleryFragment.class, SavedAudioListFragment.class,
                AudioFormatSelectionFragment.class};
        int highlighted = activity.getResources().getColor(R.color.clr_highlighted_tab);
        // Visits Settings, Saved Audio and Audio Type, then Video Gallery last, so returning to
        // the first tab is checked for its title and highlight too.
        for (int i : new int[]{0, 2, 3, 1}) {
            activity.findViewById(tabs[i]).performClick();
            Host.idle();
            assertEquals(titles[i], Host.title(activity));
            assertEquals(fragments[i], shown(activity).getClass());
            for (int t = 0; t < tabs.length; t++) {
                TextView tab = activity.findViewById(tabs[t]);
                // Compares each tab's background color with the highlight color: a match is
                // expected only for the tapped tab.
                assertEquals(t == i, ((ColorDrawable) tab.getBackground()).getColor() == highlighted);
            }
            // The next action stays hidden on every tab.
            assertEquals(View.GONE, activity.findViewById(R.id.actionbar_txtview_next).getVisibility());
        }
    }

    @Test
    public void backFinishesTheMainScreen() {
        MainActivity activity = Host.startMain();
        // Back finishes the activity even while the gallery is shown.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
