/*
 * Drives real ffmpeg runs from the trimmer screen: a video made by Host is cut to a range in the
 * chosen format, the output is checked with ffprobe, and the saver screen then previews, seeks and
 * saves it. Failed runs must close the progress dialog and show ffmpeg's message. Host supplies
 * the files, the media durations and the looper waits, and VideoPickingTest opens and prepares
 * trimmers and drags the range bar.
 */
package com.apps.videotoaudio;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.apps.videotoaudio.activities.VideoSaverActivity;
import com.apps.videotoaudio.activities.VideoTrimmerActivity;
import com.apps.videotoaudio.utils.FFmpegInitializer;
import com.apps.videotoaudio.utils.PreferenceUtils;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extracting a range's audio with ffmpeg, then previewing and saving the clip. */
@RunWith(RobolectricTestRunner.class)
public class ExtractionTest {

    @Before
    public void setUp() throws Exception {
        // Statics such as the loaded video lists outlive a test, so each test starts with no rows
        // and a fresh MediaStore provider.
        Host.reset();
    }

    /** Chooses the format, sets the range 3 s to 8 s of the 10 s video, plays on to 6 s, converts, waits for the end. */
    private Intent extract(VideoTrimmerActivity trimmer, String format) throws Exception {
        // With nothing stored under this key, PreferenceUtils would give the first listed format,
        // so each call stores its format explicitly.
        PreferenceUtils.setDefaults("defaultaudioformat", format, trimmer);
        trimmer.findViewById(R.id.btn_audio_trimmer).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        RangeSeekBar<?> bar = trimmer.findViewById(R.id.seekbar_playback);
        VideoPickingTest.drag(bar, 2, 30);
        VideoPickingTest.drag(bar, 98, 80);
        trimmer.findViewById(R.id.imgview_play_video).performClick();
        ((VideoView) trimmer.findViewById(R.id.videoviewer)).seekTo(6000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Playback reaching 6 s lies inside the range, so the end thumb must still be at 80.
        assertEquals(80, bar.getSelectedMaxValue().intValue());
        trimmer.findViewById(R.id.btn_audio_converter).performClick();
        // Conversion ends off the main thread, and the trimmer finishes only after a successful
        // run has started the saver.
        Host.waitFor(trimmer::isFinishing);
        // Once the run is done, the ffmpeg helper must no longer hold the trimmer as its callback
        // activity.
        assertNull(Host.field(FFmpegInitializer.getInstance(trimmer), "callbackActivity"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The dismissed progress dialog is left with the output size in MB, with two decimals.
        assertTrue(((ShadowProgressDialog) shadowOf(ShadowDialog.getLatestDialog())).getMessage().toString()
                .matches("File Size : \\d+\\.\\d\\d MB"));
        return shadowOf(trimmer).getNextStartedActivity();
    }

    @Test
    public void convertExtractsTheRangeInTheChosenFormatAndOpensTheSaver() throws Exception {
        VideoTrimmerActivity trimmer = VideoPickingTest.openTrimmer("Beach day.mp4");
        Intent open = trimmer.getIntent();
        // Each pair is the format name and the codec ffprobe must find: MP3 gives mp3, WAV gives
        // 16-bit little-endian PCM.
        for (String[] format : new String[][]{{"MP3", "mp3"}, {"WAV", "pcm_s16le"}}) {
            Intent saver = extract(trimmer, format[0]);
            File clip = new File(saver.getStringExtra("soundfilepath"));
            assertEquals(VideoSaverActivity.class.getName(), saver.getComponent().getClassName());
            // The space in the name becomes a dash and the extension follows the format, so MP3
            // gives Beach-day.mp3.
            assertEquals(new File(Host.appFolder(), "Beach-day." + format[0].toLowerCase()), clip);
            assertEquals(format[1], Host.probe(clip, "stream=codec_name"));
            // The range from 3 s to 8 s gives 5 s of audio, within 0.1 s.
            assertEquals(5.0, Double.parseDouble(Host.probe(clip, "format=duration")), 0.1);
            assertFalse("the copy is removed", new File(Host.appFolder(), "Beach-day.mp4").exists());
            // The trimmer finished after converting, so the next format runs on a new one opened
            // with the same intent and prepared for the first video.
            trimmer = VideoPickingTest.prepare(Robolectric.buildActivity(VideoTrimmerActivity.class, open).setup().get(),
                    Host.videos.get(0));
        }
    }

    @Test
    public void ffmpegFailureDismissesTheDialogAndToasts() throws Exception {
        // A text file beside a real video in Movies, which ffmpeg cannot parse.
        File broken = new File(Host.makeVideo("city.mp4", 1).getParent(), "notes.mp4");
        java.nio.file.Files.writeString(broken.toPath(), "not a video");
        VideoTrimmerActivity trimmer = VideoPickingTest.prepare(Robolectric.buildActivity(VideoTrimmerActivity.class,
                new Intent().putExtra("Video", video(broken))).setup().get(), broken, 10000);
        trimmer.findViewById(R.id.btn_audio_converter).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid data"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(trimmer.isFinishing());
        assertEquals("no copy is left", 0, Host.appFolder().list().length);
        trimmer.findViewById(R.id.btn_audio_trimmer).performClick();
        // A second press of the trimmer button is refused with a toast.
        trimmer.findViewById(R.id.btn_audio_trimmer).performClick();
        assertEquals("Already set", ShadowToast.getTextOfLatestToast());

        VideoTrimmerActivity unprepared = Robolectric.buildActivity(VideoTrimmerActivity.class, trimmer.getIntent()).setup().get();
        Host.idle();
        VideoPickingTest.drag(unprepared.findViewById(R.id.seekbar_playback), 1, 30);
        unprepared.findViewById(R.id.btn_audio_converter).performClick();
        // ffmpeg rejects an end time earlier than the start; its message must reach the toast
        // while the dialog closes.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("-to value smaller than -ss"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the picked-video extra with only a name and a path; the duration and the other fields
     * stay unset.
     */
    private static com.apps.videotoaudio.entities.SelectedVideo video(File file) {
        com.apps.videotoaudio.entities.SelectedVideo video = new com.apps.videotoaudio.entities.SelectedVideo();
        video.setName(file.getName());
        video.setPath(file.getAbsolutePath());
        return video;
    }

    @Test
    public void saverPreviewsSeeksAndSavesUnderTheGivenName() throws Exception {
        Intent open = extract(VideoPickingTest.openTrimmer("Beach day.mp4"), "MP3");
        File clip = new File(open.getStringExtra("soundfilepath"));
        // The clip was just made by ffmpeg, so its real duration is given to the media shadows
        // before the saver loads it.
        Host.knowDuration(clip);
        ActivityController<VideoSaverActivity> controller = Robolectric.buildActivity(VideoSaverActivity.class, open).setup();
        VideoSaverActivity saver = controller.get();
        ImageView play = saver.findViewById(R.id.imgview_preview_audioclip);
        SeekBar bar = saver.findViewById(R.id.seekbar_playback_saved_audioclip);
        assertTrue("the picture is shown", saver.findViewById(R.id.imgview_audiofile_thumbnail).getHeight() > 0);

        play.performClick();
        // The play button shows the pause icon while playing and the red play icon once paused.
        assertEquals(R.drawable.pause_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Host.durationOf(clip), bar.getMax());
        // The seek bar's maximum is the clip duration in ms, and one second of playback moves it
        // to about 1000.
        assertEquals(1000, bar.getProgress(), 150);
        play.performClick();
        assertEquals(R.drawable.play_red_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();

        // Touch point at 60% of the track, padding excluded: on a 540 px bar with 20 px padding on
        // each side, x = 20 + 500 × 0.6 = 320.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Tapping the bar seeks the player, so progress lands near 60% of the clip.
        assertEquals(bar.getMax() * 0.6, bar.getProgress(), 500);
        int at = bar.getProgress();
        MediaPlayer player = (MediaPlayer) Host.field(saver, "mediaPlayer");
        // From here, calls made in a wrong player state take the error path a device would, so the
        // pause and resume below must leave the player usable.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.pause().resume();
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(at + 500, bar.getProgress(), 150);

        EditText name = saver.findViewById(R.id.edittxt_saved_filename);
        saver.findViewById(R.id.btn_save_audioclip).performClick();
        assertEquals("Please enter the file name", ShadowToast.getTextOfLatestToast());
        name.setText("no/such/folder");
        saver.findViewById(R.id.btn_save_audioclip).performClick();
        // A name with slashes points into folders that don't exist, so the save fails and the clip
        // stays.
        assertEquals("File could not be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertFalse(saver.isFinishing());

        name.setText("song");
        saver.findViewById(R.id.btn_save_audioclip).performClick();
        assertTrue(new File(Host.appFolder(), "song.mp3").exists());
        // Saving renames the clip to song.mp3 in the app folder, so the old file is gone.
        assertFalse(clip.exists());
        assertTrue(saver.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen releases the player and removes the progress task from the
        // handler.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(Host.posted(saver, "mHandler", "updateTimeTask"));
    }

    @Test
    public void backDeletesTheUnsavedClip() throws Exception {
        File clip = Host.makeClip("Beach-day.mp3", 2);
        VideoSaverActivity saver = Robolectric.buildActivity(VideoSaverActivity.class,
                new Intent().putExtra("soundfilepath", clip.getAbsolutePath())).setup().get();
        saver.onBackPressed();
        assertFalse(clip.exists());
        assertTrue(saver.isFinishing());
    }
}
