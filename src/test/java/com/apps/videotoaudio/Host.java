package com.apps.videotoaudio;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.videotoaudio.activities.MainActivity;
import com.apps.videotoaudio.entities.LoadedData;
import com.apps.videotoaudio.fragments.VideoGalleryFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device would hold: MediaStore rows for real videos made with ffmpeg, durations that the
 * media shadows report, and the permission granted through MainActivity's own request.
 */
public final class Host {

    /** Rows that the MediaStore provider serves. */
    static final List<File> videos = new ArrayList<>();

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA});
            for (File video : videos)
                cursor.addRow(new Object[]{video.getName(), video.length(), durationOf(video), video.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Clears what the app keeps in statics between tests and registers the media provider. */
    public static void reset() throws Exception {
        videos.clear();
        for (String name : new String[]{"loadedData", "list_videos", "list_thumbnails"}) {
            Field field = LoadedData.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        VideoGalleryFragment.list_selectedvideos = null;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    /** Runs ffmpeg; its arguments are the ffmpeg command line after "ffmpeg -y". */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertTrue("ffmpeg failed", process.waitFor() == 0);
    }

    /** A video with a sine tone in the external-storage folder Movies, served by MediaStore. */
    public static File makeVideo(String name, int seconds) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        File video = new File(folder, name);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.getAbsolutePath());
        videos.add(video);
        return video;
    }

    /** A clip in the app folder Video2Audio, with its duration known to the media shadows. */
    public static File makeClip(String name, int seconds) throws Exception {
        File folder = appFolder();
        folder.mkdirs();
        File clip = new File(folder, name);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), clip.getAbsolutePath());
        knowDuration(clip);
        return clip;
    }

    /** Lets MediaMetadataRetriever and MediaPlayer report the file's real duration. */
    public static void knowDuration(File file) {
        knowDuration(file, durationOf(file));
    }

    public static void knowDuration(File file, int duration) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Uri.fromFile(file).toString()),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** The file's duration in ms, as ffprobe reads it. */
    public static int durationOf(File file) {
        String out = probe(file, "format=duration");
        return out.isEmpty() ? 0 : (int) Math.round(Double.parseDouble(out) * 1000);
    }

    /** What ffprobe reads of the file for one entry, such as "stream=codec_name"; empty if nothing. */
    public static String probe(File file, String entry) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0",
                    file.getAbsolutePath()).start();
            String out = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app folder Video2Audio in the external-storage folder of this test. */
    public static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Video2Audio");
    }

    /** MainActivity as the launcher starts it, with the storage permission granted to its request. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grant(activity);
        return activity;
    }

    public static void grant(MainActivity activity) {
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: background work posts back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The list's rows as the window lays them out, once the main looper has run its frames. */
    public static List<View> rows(ListView list) {
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** A private field of the app's object, for what no view shows: its player or its handler. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the owner's handler still holds its repeating task. */
    public static boolean posted(Object owner, String handler, String task) throws Exception {
        return ((Handler) field(owner, handler)).hasCallbacks((Runnable) field(owner, task));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String title(android.app.Activity activity) {
        return text(activity.findViewById(R.id.layout_toolbar), R.id.toolbar_title);
    }

    /** Every text the screen shows, top to bottom. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
