package com.apps.videotoaudio;

import android.view.View;
import android.widget.ListView;

import com.apps.videotoaudio.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): MainActivity launched as the launcher
 * would, on a host with one video, the storage permission granted; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        Host.makeVideo("Holiday clip.mp4", 3);
        MainActivity activity = Host.startMain();
        ListView gallery = activity.findViewById(R.id.listview_videogallery);
        Host.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
        System.out.println("=== Video2Audio: what the screen shows ===");
        for (String text : Host.shownTexts(activity.getWindow().getDecorView()))
            System.out.println(text);
    }
}
