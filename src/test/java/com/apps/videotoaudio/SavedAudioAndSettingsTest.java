/*
 * Drives MainActivity under Robolectric through three tabs: saved audio, audio type and settings.
 * Each test makes any clips it needs through Host, starts the activity, opens a tab with openTab,
 * then clicks rows and checks icons, toasts, started intents and the stored preference. The
 * saved-audio test also reads the list fragment's private state by name (its mediaPlayer field,
 * and what Host.posted reports for handler_seekbar). The settings test cleans the app and then
 * expects the saved-audio tab to show its empty message.
 */
package com.apps.videotoaudio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.videotoaudio.activities.HelpActivity;
import com.apps.videotoaudio.activities.MainActivity;
import com.apps.videotoaudio.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved audio with share, the audio type and the settings. */
@RunWith(RobolectricTestRunner.class)
public class SavedAudioAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any clip a test makes with Host.makeClip.
        Host.reset();
    }

    private static List<View> openTab(MainActivity activity, int tab, int list) {
        // Host.idle comes between the click and the read, so the rows returned belong to the tab
        // just opened.
        activity.findViewById(tab).performClick();
        Host.idle();
        return Host.rows(activity.findViewById(list));
    }

    /** The row at that position once the list is scrolled to it and laid out, whole on the screen. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // The index is offset by the first visible position, so rows count from the top of what is
        // laid out: if position 6 is selected and 3 is the first visible, index 3 is taken.
        View row = Host.rows(list).get(position - list.getFirstVisiblePosition());
        // A row cut off at either edge fails here, so no test clicks a half-shown row.
        assertTrue("the row is on the screen", row.getTop() >= 0 && row.getBottom() <= list.getHeight());
        return row;
    }

    private static int icon(View row, int id) {
        // Gives the R.drawable id the ImageView's current drawable was created from, so icons
        // compare as resource ids; a view of another type fails the cast.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedAudioListsPlaysSwitchesAndSharesClips() throws Exception {
        // The second argument shows up as seconds: 2 and 3 are checked below as 00:00:02 and
        // 00:00:03.
        File alpha = Host.makeClip("alpha.mp3", 2);
        File beta = Host.makeClip("beta.wav", 3);
        MainActivity activity = Host.startMain();
        List<View> rows = openTab(activity, R.id.textview_saved_audiolist, R.id.listview_audiolist);
        assertEquals(2, rows.size());
        // The list order is not assumed, so a is found by file name and b is whichever row
        // remains.
        View a = Host.text(rows.get(0), R.id.txtview_clip_filename).equals("alpha.mp3") ? rows.get(0) : rows.get(1);
        View b = a == rows.get(0) ? rows.get(1) : rows.get(0);
        assertEquals("00:00:02", Host.text(a, R.id.txtview_file_added));
        assertEquals("00:00:03", Host.text(b, R.id.txtview_file_added));

        // Two clicks on the same row toggle play and pause, and the icon shows which state it is
        // in.
        a.findViewById(R.id.imgview_play_audioclip).performClick();
        assertEquals(R.drawable.pause_icon, icon(a, R.id.imgview_play_audioclip));
        a.findViewById(R.id.imgview_play_audioclip).performClick();
        assertEquals(R.drawable.play_red_icon, icon(a, R.id.imgview_play_audioclip));
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard_container);
        // After the pause, Host.posted must report nothing for updateTimeTask on the fragment's
        // handler_seekbar.
        assertFalse(Host.posted(list, "handler_seekbar", "updateTimeTask"));
        // a is resumed and then b started; starting b must put a's icon back to play, so only one
        // row shows pause.
        a.findViewById(R.id.imgview_play_audioclip).performClick();
        b.findViewById(R.id.imgview_play_audioclip).performClick();
        assertEquals(R.drawable.pause_icon, icon(b, R.id.imgview_play_audioclip));
        assertEquals(R.drawable.play_red_icon, icon(a, R.id.imgview_play_audioclip));

        b.findViewById(R.id.imgview_share_sound).performClick();
        // Robolectric only records started activities, so the share intent is read back instead of
        // being delivered.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The read grant lets the receiving app open the content Uri; the bytes read through the
        // resolver must equal beta's file.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(beta.toPath()), in.readAllBytes());
        }
        // Sharing b must leave the other clip on disk.
        assertTrue(alpha.exists());

        // Robolectric's ShadowMediaPlayer throws this IOException when setDataSource is given
        // alpha's path, so playing a now fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(alpha.getAbsolutePath()), new IOException("alpha.mp3 is gone"));
        a.findViewById(R.id.imgview_play_audioclip).performClick();
        a.findViewById(R.id.imgview_play_audioclip).performClick();
        // The exception's message reaches the user as a toast, and a's icon falls back to play.
        assertEquals("alpha.mp3 is gone", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_red_icon, icon(a, R.id.imgview_play_audioclip));
        b.findViewById(R.id.imgview_play_audioclip).performClick();
        // The player is read from the fragment's private field by name, so renaming that field
        // breaks this test.
        MediaPlayer player = (MediaPlayer) Host.field(list, "mediaPlayer");
        assertTrue(player.isPlaying());
        openTab(activity, R.id.textview_settings, R.id.listview_settings);
        // END is the state a MediaPlayer enters only after release(), so leaving the saved-audio
        // tab must release it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void audioTypeStoresTheTappedFormatAndTheBulletFollows() {
        MainActivity activity = Host.startMain();
        List<View> rows = openTab(activity, R.id.textview_audio_type, R.id.listview_audioformats);
        // The formats appear in this order, and MP3 carries the bullet while nothing has been
        // tapped.
        assertEquals(List.of("MP3", "WAV", "OGG", "FLAC"), texts(rows, R.id.txtview_audiotype));
        assertEquals(List.of(true, false, false, false), bullets(rows));

        ListView list = activity.findViewById(R.id.listview_audioformats);
        // Position 1 and id 1 tap the WAV row.
        list.performItemClick(rows.get(1), 1, 1);
        // The rows are fetched again instead of reusing rows, so the check sees what the list
        // shows after the tap.
        assertEquals(List.of(false, true, false, false), bullets(Host.rows(list)));
        // The choice is stored under the key defaultaudioformat as the format's display text.
        assertEquals("WAV", PreferenceUtils.getDefaults("defaultaudioformat", activity));

        // After leaving and reopening the tab, the bullet must still mark WAV, as read back from
        // the stored choice.
        openTab(activity, R.id.textview_settings, R.id.listview_settings);
        assertEquals(List.of(false, true, false, false),
                bullets(openTab(activity, R.id.textview_audio_type, R.id.listview_audioformats)));
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows)
            texts.add(Host.text(row, id));
        return texts;
    }

    /**
     * True only where the bullet image is VISIBLE; INVISIBLE and GONE both count as false.
     */
    private static List<Boolean> bullets(List<View> rows) {
        List<Boolean> shown = new ArrayList<>();
        for (View row : rows)
            shown.add(row.findViewById(R.id.imgview_bullet_audiotype).getVisibility() == View.VISIBLE);
        return shown;
    }

    @Test
    public void settingsCleansOpensPagesSharesAndHelps() throws Exception {
        // One clip exists, so cleaning has something to delete.
        File clip = Host.makeClip("alpha.mp3", 1);
        MainActivity activity = Host.startMain();
        openTab(activity, R.id.textview_settings, R.id.listview_settings);
        String[] options = {"Clean Application", "Other Applications", "Contact Us", "About Us", "Rate Us", "Share", "Help"};
        int[] icons = {R.drawable.clean_icon, R.drawable.other_icon, R.drawable.contact_icon, R.drawable.about_icon,
                R.drawable.rate_icon, R.drawable.share_ico, R.drawable.help_icon};
        ListView list = activity.findViewById(R.id.listview_settings);
        // Going through row() scrolls the list, so options lower down are laid out before they are
        // read.
        for (int i = 0; i < icons.length; i++) {
            // Each row must itself be a TextView, with its icon as the left compound drawable
            // (index 0).
            TextView option = (TextView) row(list, i);
            assertEquals(options[i], option.getText().toString());
            assertEquals(icons[i], shadowOf(option.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        list.performItemClick(row(list, 0), 0, 0);
        // The clean finishes after the click returns, so the test waits for the success toast
        // instead of checking right away.
        Host.waitFor(() -> "Everything is good now".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(clip.exists());
        openTab(activity, R.id.textview_saved_audiolist, R.id.listview_audiolist);
        // With the clip gone, the saved-audio tab shows its no-clips message.
        assertEquals(activity.getString(R.string.msg_noAudioClips),
                Host.text(activity.getWindow().getDecorView(), R.id.txtview_progress_msg));

        openTab(activity, R.id.textview_settings, R.id.listview_settings);
        // The list is looked up again because the settings tab was reopened.
        list = activity.findViewById(R.id.listview_settings);
        String[] pages = {"http://appmaker.example/vstore/", "http://appmaker.example/contacts-us/",
                "http://appmaker.example/about-us/", "market://details?id=com.apps.videotoaudio"};
        for (int i = 0; i < pages.length; i++) {
            // Rows 1 to 4 map to pages 0 to 3; for example, i = 3 clicks row 4, Rate Us, and
            // expects the market Uri.
            list.performItemClick(row(list, i + 1), i + 1, 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
        list.performItemClick(row(list, 5), 5, 0);
        // The started intent carries the send intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.apps.videotoaudio"));

        list.performItemClick(row(list, 6), 6, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // HelpActivity is built by hand from the recorded intent, since Robolectric does not
        // launch it.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("Help", Host.title(helpActivity));
        assertTrue(Host.shownTexts(helpActivity.getWindow().getDecorView()).contains(helpActivity.getString(R.string.help_text)));
    }
}
