/*
 * Drives the pick-and-trim path: MainActivity's video gallery, ticking rows and Next, then
 * SelectedVideoListActivity, then VideoTrimmerActivity. The static helpers build on each other.
 * openGallery makes two videos and waits for the gallery; openSelectedList ticks both and builds
 * the next activity from the recorded intent; openTrimmer clicks a named row and passes the
 * trimmer to prepare. Each test starts from the step it checks. Since Robolectric plays no real
 * video, prepare hands the trimmer's VideoView a prepared MediaPlayer and calls its prepared
 * listener directly, and drag turns range-bar values from 1 to 100 into touch coordinates.
 */
package com.apps.videotoaudio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.apps.videotoaudio.activities.MainActivity;
import com.apps.videotoaudio.activities.SelectedVideoListActivity;
import com.apps.videotoaudio.activities.VideoTrimmerActivity;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video gallery, picking videos, the selected list and the trimmer. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickingTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any video a test makes with Host.makeVideo.
        Host.reset();
    }

    /** MainActivity on the gallery of two videos, one with a space in its name, once listed. */
    static MainActivity openGallery() throws Exception {
        // These lengths show up as Duration : 00:00:10 and 00:00:03 in the gallery test.
        Host.makeVideo("Beach day.mp4", 10);
        Host.makeVideo("city.mp4", 3);
        MainActivity activity = Host.startMain();
        ListView gallery = activity.findViewById(R.id.listview_videogallery);
        // The gallery turns visible later than startMain, so waiting on that keeps tests from
        // reading an unfilled list.
        Host.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
        return activity;
    }

    static void tick(ListView gallery, int row) {
        // Each click on the row's checkbox image toggles its tick; row is an index into the rows
        // currently laid out.
        Host.rows(gallery).get(row).findViewById(R.id.imgview_checkbox_for_editing).performClick();
    }

    /** Picks both videos and opens the selected list through Next, as a user goes. */
    static SelectedVideoListActivity openSelectedList() throws Exception {
        MainActivity main = openGallery();
        ListView gallery = main.findViewById(R.id.listview_videogallery);
        tick(gallery, 0);
        tick(gallery, 1);
        main.findViewById(R.id.actionbar_txtview_next).performClick();
        // The click is only recorded under Robolectric, so the selected list is built from that
        // intent and run through setup to visible.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SelectedVideoListActivity.class, next).setup().get();
    }

    /** The trimmer opened from the selected list's row of that name, its video prepared. */
    static VideoTrimmerActivity openTrimmer(String name) throws Exception {
        SelectedVideoListActivity selected = openSelectedList();
        ListView list = selected.findViewById(R.id.listview_selected_videoslist);
        List<View> rows = Host.rows(list);
        // The two rows may come in either order, so the index is picked by name; any name other
        // than the first row's gives 1.
        int index = Host.text(rows.get(0), R.id.txtview_video_name).equals(name) ? 0 : 1;
        list.performItemClick(rows.get(index), index, index);
        Intent trim = shadowOf(selected).getNextStartedActivity();
        return prepare(Robolectric.buildActivity(VideoTrimmerActivity.class, trim).setup().get(),
                new File(Host.videos.get(0).getParent(), name));
    }

    /** Hands the trimmer's VideoView a player prepared on the video, as the device would. */
    static VideoTrimmerActivity prepare(VideoTrimmerActivity trimmer, File video) throws Exception {
        // Uses the duration Host.durationOf reports for the file.
        return prepare(trimmer, video, Host.durationOf(video));
    }

    static VideoTrimmerActivity prepare(VideoTrimmerActivity trimmer, File video, int duration) throws Exception {
        // The duration is registered with Host before the player is created and prepared; the
        // VideoView is then given whatever getDuration returns, so both report one value.
        Host.knowDuration(video, duration);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getAbsolutePath());
        player.prepare();
        VideoView view = trimmer.findViewById(R.id.videoviewer);
        shadowOf(view).setDuration(player.getDuration());
        // Calls the listener the trimmer set on its VideoView, as a device would once the video
        // loads; Host.idle then runs the main-thread work that follows.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        Host.idle();
        return trimmer;
    }

    /** Drags a thumb of the range bar from one value (1 to 100) to another, as a finger would. */
    static void drag(RangeSeekBar<?> bar, int from, int to) throws Exception {
        // The bar's private padding field is read by reflection, because thumbs move only within
        // the width minus padding on both sides.
        float padding = (float) Host.field(bar, "padding");
        float span = bar.getWidth() - 2 * padding;
        // Value v maps to padding + span*(v-1)/99, so 1 is the left edge and 100 the right. The
        // target uses to - 0.5, half a step below to. With padding 10 and width 208, span is 188,
        // x0 for 1 is 10, and x1 for 30 is 10 + 188*29.5/99, about 66.0.
        float x0 = padding + span * (from - 1) / 99f, x1 = padding + span * (to - 0.5f) / 99f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up are sent at 0, 10 and 20 ms on one uptime base at mid height. The
        // press starts at the from value, where that thumb is taken to sit.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x1, y, 0));
        Host.idle();
    }

    @Test
    public void galleryListsTheVideosWithDurationsAndPlaceholderThumbnails() throws Exception {
        MainActivity activity = openGallery();
        List<View> rows = Host.rows(activity.findViewById(R.id.listview_videogallery));
        assertEquals(2, rows.size());
        for (View row : rows) {
            String name = Host.text(row, R.id.txtview_video_name);
            // Each row's length text must match its own video, whatever the row order.
            assertEquals(name.equals("Beach day.mp4") ? "Duration : 00:00:10" : "Duration : 00:00:03",
                    Host.text(row, R.id.txtview_video_length));
            ImageView thumbnail = row.findViewById(R.id.imgview_video_thumbnail);
            // No real frames exist, so both rows show the no_thumb_image placeholder.
            assertEquals(R.drawable.no_thumb_image, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void galleryWithNoVideosSaysSo() {
        MainActivity activity = Host.startMain();
        // With no videos made, the gallery shows the msg_noVideos text instead of a list.
        assertEquals(activity.getString(R.string.msg_noVideos), Host.text(activity.getWindow().getDecorView(), R.id.txtview_progress_msg));
    }

    @Test
    public void tickingShowsNextAndNextOpensTheSelectedList() throws Exception {
        MainActivity activity = openGallery();
        ListView gallery = activity.findViewById(R.id.listview_videogallery);
        View next = activity.findViewById(R.id.actionbar_txtview_next);

        tick(gallery, 0);
        assertEquals(View.VISIBLE, next.getVisibility());
        ImageView box = Host.rows(gallery).get(0).findViewById(R.id.imgview_checkbox_for_editing);
        assertEquals(R.drawable.tick_icon, shadowOf(box.getDrawable()).getCreatedFromResId());
        // Unticking the only ticked row hides Next again.
        tick(gallery, 0);
        assertEquals(View.GONE, next.getVisibility());

        // Next, clicked while hidden and with nothing ticked, only toasts and starts no activity.
        next.performClick();
        assertEquals("Please select videos for extraction", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tick(gallery, 0);
        tick(gallery, 1);
        // Ticks must survive a round trip through Settings: Next is still visible when the gallery
        // tab comes back.
        activity.findViewById(R.id.textview_settings).performClick();
        Host.idle();
        activity.findViewById(R.id.textview_video_gallery).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(SelectedVideoListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedListShowsBothAndOpensTheTrimmerOnARow() throws Exception {
        SelectedVideoListActivity activity = openSelectedList();
        ListView list = activity.findViewById(R.id.listview_selected_videoslist);
        List<View> rows = Host.rows(list);
        assertEquals(2, rows.size());
        String first = Host.text(rows.get(0), R.id.txtview_video_name);
        String second = Host.text(rows.get(1), R.id.txtview_video_name);
        // The names are sorted before comparing, so row order doesn't matter; Beach day.mp4 sorts
        // first because 'B' (66) comes before 'c' (99).
        assertEquals(List.of("Beach day.mp4", "city.mp4"), first.compareTo(second) < 0 ? List.of(first, second) : List.of(second, first));

        rows.get(1).findViewById(R.id.layout_leftarrow).performClick();
        // The left arrow toasts that row's video name.
        assertEquals(second, ShadowToast.getTextOfLatestToast());

        list.performItemClick(rows.get(1), 1, 1);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim).setup().get();
        // The trimmer's title is the name of the row that opened it.
        assertEquals(second, Host.title(trimmer));
    }

    @Test
    public void trimmerPlaysPausesSetsTheRangeAndAnimatesOnce() throws Exception {
        VideoTrimmerActivity trimmer = openTrimmer("Beach day.mp4");
        VideoView video = trimmer.findViewById(R.id.videoviewer);
        ImageView play = trimmer.findViewById(R.id.imgview_play_video);
        TextView start = trimmer.findViewById(R.id.txtview_starttime);
        TextView end = trimmer.findViewById(R.id.txtview_endtime);
        // Playback is already under way right after prepare, and the end time shows the full 10
        // seconds.
        assertTrue(video.isPlaying());
        assertTrue("the video is shown", video.getHeight() > 0);
        assertEquals("00:00:10", end.getText().toString());
        assertEquals(View.GONE, trimmer.findViewById(R.id.progressbar_videoviewer).getVisibility());

        play.performClick();
        assertTrue(!video.isPlaying());
        // Paused, the button shows the play icon; playing again, it shows the pause icon.
        assertEquals(R.drawable.playmuxic_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_icon, shadowOf(play.getDrawable()).getCreatedFromResId());

        RangeSeekBar<?> bar = trimmer.findViewById(R.id.seekbar_playback);
        drag(bar, 1, 30);
        drag(bar, 100, 80);
        // On this 10-second video, thumbs dragged to 30 and 80 read as 3 and 8 seconds.
        assertEquals("00:00:03", start.getText().toString());
        assertEquals("00:00:08", end.getText().toString());

        trimmer.findViewById(R.id.btn_audio_trimmer).performClick();
        // The trimmer button pauses the video before the range changes.
        assertTrue(!video.isPlaying());
        // Three seconds of main-looper time let the range move; whatever the drags left, it ends
        // at 2 to 98.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, bar.getSelectedMinValue().intValue());
        assertEquals(98, bar.getSelectedMaxValue().intValue());
        // A second press does not move the range again; it only toasts Already set.
        trimmer.findViewById(R.id.btn_audio_trimmer).performClick();
        assertEquals("Already set", ShadowToast.getTextOfLatestToast());
    }
}
