/*
 * Checks the helpers that the extraction relies on, without the screens: the time text, the ffmpeg
 * argument list, file copying, renaming and deleting in the app folder, and listing and clearing
 * saved clips.
 */
package com.apps.videotoaudio;

import android.os.Environment;

import com.apps.videotoaudio.entities.SelectedVideo;
import com.apps.videotoaudio.utils.CommandMapper;
import com.apps.videotoaudio.utils.FileHandler;
import com.apps.videotoaudio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timeTextIsHoursMinutesSecondsThatFfmpegReads() {
        // Milliseconds are truncated to whole seconds, so 999 ms gives zero.
        assertEquals("00:00:00", TimeUtils.getTimeString(999));
        assertEquals("00:01:05", TimeUtils.getTimeString(65000));
        assertEquals("01:02:05", TimeUtils.getTimeString(3725999));
        // 100000000 ms is 100000 s, which is 27 h 46 min 40 s: hours are not wrapped at 24.
        assertEquals("27:46:40", TimeUtils.getTimeString(100000000));
    }

    @Test
    public void commandCutsTheRangeIntoTheAppFolderInTheFormat() {
        String folder = Host.appFolder().getAbsolutePath();
        // The seek options come before -i, video is dropped, and the audio is resampled to 44.1
        // kHz stereo at 192k and written as WAV beside the input.
        assertArrayEquals(new String[]{"-ss", "00:00:03", "-to", "00:00:08", "-i", folder + "/my-clip.mp4", "-vn",
                        "-ar", "44100", "-ac", "2", "-ab", "192k", "-f", "wav", folder + "/my-clip.wav"},
                new CommandMapper().prepareCommand(folder + "/my-clip.mp4", "WAV", "00:00:03", "00:00:08"));
        String[] webm = new CommandMapper().prepareCommand(folder + "/a.b.webm", "MP3", "00:00:00", "00:00:01");
        // Only the last extension is replaced, so a.b.webm gives a.b.mp3.
        assertEquals(folder + "/a.b.mp3", webm[webm.length - 1]);
    }

    @Test
    public void relocationCopiesWithDashesAndSavingRenamesInTheFormat() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File source = new File(movies, "my  summer clip.mp4");
        Files.writeString(source.toPath(), "frames");
        FileHandler files = new FileHandler();
        String copy = files.relocateSelectedFile(source.getAbsolutePath());
        File folder = Host.appFolder();
        // Each space becomes one dash, so two spaces give two dashes.
        assertEquals(new File(folder, "my--summer-clip.mp4").getAbsolutePath(), copy);
        assertEquals("frames", Files.readString(new File(copy).toPath()));
        assertTrue(source.exists());
        // A source that doesn't exist gives null instead of a path.
        assertNull(files.relocateSelectedFile(new File(movies, "gone.mp4").getAbsolutePath()));

        File clip = new File(folder, "my--summer-clip.mp3");
        Files.writeString(clip.toPath(), "audio");
        // Saving looks for the clip under the given format's extension, so an mp3 saved as WAV
        // fails.
        assertFalse("a clip of another format is not there", files.saveClipFile(clip.getPath(), "song", "WAV"));
        assertTrue(files.saveClipFile(clip.getPath(), "song", "MP3"));
        assertEquals("audio", Files.readString(new File(folder, "song.mp3").toPath()));
        assertFalse(clip.exists());

        assertTrue(files.removeFile(new File(copy)));
        // Deleting a file that is already gone reports false.
        assertFalse(files.removeFile(new File(copy)));
    }

    @Test
    public void savedListPassesFoldersOverAndClearingKeepsThem() throws Exception {
        FileHandler files = new FileHandler();
        File folder = Host.appFolder();
        // Before the app folder exists the list is null, not empty.
        assertNull("nothing saved yet", files.getAllSavedFiles(RuntimeEnvironment.getApplication()));
        File inner = new File(folder, "inner");
        inner.mkdirs();
        Files.writeString(new File(folder, "song.mp3").toPath(), "audio");
        List<SelectedVideo> saved = files.getAllSavedFiles(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        // The subfolder is skipped, so only the file is listed.
        assertEquals("song.mp3", saved.get(0).getName());

        assertTrue(files.clearFolder());
        // Clearing deletes the files but leaves the subfolders.
        assertArrayEquals(new File[]{inner}, folder.listFiles());
    }
}
