/*
 * Hosts a four-tab dashboard whose body is one fragment container, topped by a toolbar and an
 * AdMob banner. onCreate binds the views, then asks PermissionUtils to check write access to
 * external storage and forwards the system's permission result back to it. The tabs get click
 * listeners only in PermissionGranted, which then clicks the video gallery tab so it is the first
 * screen. Each tab click sets the toolbar title, hides the toolbar's "next" view, swaps a new
 * fragment into the container and restyles all four tabs so only the chosen one is highlighted.
 */
package com.apps.videotoaudio.activities;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.fragments.AudioFormatSelectionFragment;
import com.apps.videotoaudio.fragments.SavedAudioListFragment;
import com.apps.videotoaudio.fragments.SettingsFragment;
import com.apps.videotoaudio.fragments.VideoGalleryFragment;
import com.apps.videotoaudio.utils.PermissionUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements PermissionUtils.PermissionResultCallback so the permission helper can report back
 * through PermissionGranted.
 */
public class MainActivity extends AppCompatActivity implements PermissionUtils.PermissionResultCallback {
    // region private members
    private final String TAG = this.getClass().getSimpleName();
    private Context context = null;
    /**
     * Built in onCreate before the permission check, and used again in onRequestPermissionsResult,
     * so it must exist before any permission result comes back.
     */
    private PermissionUtils mPermissionUtils;
    //endregion

    //region UI Members
    private Toolbar toolbar = null;
    /**
     * Fetched in initUI and used by every tab listener to begin the transaction that replaces the
     * dashboard fragment.
     */
    private FragmentManager fragmentManager;
    private Fragment fragment_dashboard_container;
    /**
     * The four tab buttons; TabSwitcherColorChanger restyles all four on every switch, not just
     * the old and new tab.
     */
    private TextView textview_settings, textview_video_gallery, textview_saved_audiolist, textview_audio_type;
    /**
     * Filled in initUI in the order settings, gallery, saved list, audio type, which is the same
     * order as the TabTitle constants.
     */
    private List<String> tabs_title;
    /**
     * Admob layout
     */
    private AdView layout_admob;
    //endregion

    //region Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field because the tab listeners look up the title and "next" views inside this
        // toolbar each time a tab is clicked.
        this.toolbar =  findViewById(R.id.layout_toolbar);
        setSupportActionBar(toolbar);
        // initUI runs before the permission check so the tab views are already bound when
        // PermissionGranted wires listeners to them and clicks one.
        initUI();

        //region Get Permissions
        mPermissionUtils = new PermissionUtils(this, this);
        // Only one permission is requested; more can be added to this list before it goes to
        // check_permission.
        List<String> permissionList = new Vector<>();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts the permission flow. The outcome reaches this activity through the
        // PermissionResultCallback methods, and PermissionGranted is what makes the tabs usable.
        mPermissionUtils.check_permission(permissionList);
        //endregion
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not passed on, so every permission result this activity receives goes to
        // the same PermissionUtils instance.
        mPermissionUtils.onRequestPermissionsResult(permissions,grantResults);
    }
    //endregion

    //region Private Methods
    private void initUI() {
        // The banner is given an ad request as soon as the layout is bound, whatever the
        // permission outcome.
        layout_admob = findViewById(R.id.layout_admob);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout_admob.loadAd(adRequest);

        // Capacity 4, one entry per tab.
        tabs_title = new ArrayList<>(4);
        tabs_title.add(getString(R.string.tab_title_settings));
        tabs_title.add(getString(R.string.tab_title_gallery));
        tabs_title.add(getString(R.string.tab_title_savedlist));
        tabs_title.add(getString(R.string.tab_title_audiotype));
        fragmentManager = getSupportFragmentManager();
        // Looks up whatever fragment the layout places in the container. Tab clicks later replace
        // the contents of that container by its id.
        fragment_dashboard_container = fragmentManager.findFragmentById(R.id.fragment_dashboard_container);
        textview_settings = findViewById(R.id.textview_settings);
        textview_video_gallery = findViewById(R.id.textview_video_gallery);
        textview_saved_audiolist = findViewById(R.id.textview_saved_audiolist);
        textview_audio_type = findViewById(R.id.textview_audio_type);
    }

    /**
     * Gives each of the four tabs a listener that runs the same four steps: set the toolbar title,
     * hide the "next" view, replace the container fragment with a new instance, and highlight the
     * tab.
     */
    private void implementUIListeners() {
        textview_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_settings));
                // The settings screen keeps the toolbar's "next" view hidden.
                toolbar.findViewById(R.id.actionbar_txtview_next).setVisibility(View.GONE);
                Fragment settingsfragment = new SettingsFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // A new SettingsFragment is made on every click, so nothing from an earlier
                // settings instance is reused.
                transaction.replace(R.id.fragment_dashboard_container, settingsfragment);
                // commit() schedules the swap rather than running it at once; the new fragment
                // appears when the fragment manager runs the transaction.
                transaction.commit();
                // Restyles the tabs in the same click, so the highlight changes at once even
                // though the fragment swap is still pending.
                TabSwitcherColorChanger(TabTitle.Settings);

            }
        });
        textview_video_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_video_gallery));
                // The gallery screen also hides "next" and sets a listener on it whose body does
                // nothing.
                toolbar.findViewById(R.id.actionbar_txtview_next).setVisibility(View.GONE);
                toolbar.findViewById(R.id.actionbar_txtview_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                Fragment galleryfragment = new VideoGalleryFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_dashboard_container, galleryfragment);
                transaction.commit();
                TabSwitcherColorChanger(TabTitle.VideoGallery);
            }
        });
        textview_saved_audiolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_Audio_List));
                toolbar.findViewById(R.id.actionbar_txtview_next).setVisibility(View.GONE);
                // Same replace-and-commit sequence as the other tabs, here with a new
                // SavedAudioListFragment.
                Fragment audiolistfragment = new SavedAudioListFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_dashboard_container, audiolistfragment);
                transaction.commit();
                TabSwitcherColorChanger(TabTitle.AudioList);
            }
        });
        textview_audio_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_audiotype));
                toolbar.findViewById(R.id.actionbar_txtview_next).setVisibility(View.GONE);
                // Same sequence with a new AudioFormatSelectionFragment.
                Fragment audioformatfragment = new AudioFormatSelectionFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_dashboard_container, audioformatfragment);
                transaction.commit();
                TabSwitcherColorChanger(TabTitle.AudioType);
            }
        });
    }

    /**
     * Sets background, text colour and top icon on all four tabs in every case, so the result
     * depends only on tabTitle and not on which tab was shown before. The chosen tab gets the
     * clr_highlighted_* colours and the others get clr_unhighlighted_*. For icons, video, sound
     * and music use their *_white_icon drawable when chosen and their plain drawable otherwise,
     * while settings does the opposite pairing: settings_icon when chosen and settings_red_icon
     * when not.
     */
    private void TabSwitcherColorChanger(final TabTitle tabTitle) {
        switch (tabTitle) {
            case Settings:
                // Settings chosen: it is the only tab with the highlighted colours and the plain
                // settings_icon.
                textview_settings.setBackgroundColor(getResources().getColor(R.color.clr_highlighted_tab));
                textview_settings.setTextColor(getResources().getColor(R.color.clr_highlighted_tab_text));
                textview_settings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings_icon, 0, 0);
                textview_video_gallery.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_video_gallery.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_video_gallery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon, 0, 0);
                textview_saved_audiolist.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_saved_audiolist.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_saved_audiolist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound_icon, 0, 0);
                textview_audio_type.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_audio_type.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_audio_type.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.music_icon, 0, 0);
                break;
            case VideoGallery:
                // VideoGallery chosen: settings drops to unhighlighted with settings_red_icon and
                // gallery takes video_white_icon.
                textview_settings.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_settings.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_settings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings_red_icon, 0, 0);
                textview_video_gallery.setBackgroundColor(getResources().getColor(R.color.clr_highlighted_tab));
                textview_video_gallery.setTextColor(getResources().getColor(R.color.clr_highlighted_tab_text));
                textview_video_gallery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_white_icon, 0, 0);
                textview_saved_audiolist.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_saved_audiolist.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_saved_audiolist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound_icon, 0, 0);
                textview_audio_type.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_audio_type.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_audio_type.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.music_icon, 0, 0);
                break;
            case AudioList:
                textview_settings.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_settings.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_settings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings_red_icon, 0, 0);
                textview_video_gallery.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_video_gallery.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_video_gallery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon, 0, 0);
                // AudioList chosen: the saved-list tab is highlighted with sound_white_icon.
                textview_saved_audiolist.setBackgroundColor(getResources().getColor(R.color.clr_highlighted_tab));
                textview_saved_audiolist.setTextColor(getResources().getColor(R.color.clr_highlighted_tab_text));
                textview_saved_audiolist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound_white_icon, 0, 0);
                textview_audio_type.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_audio_type.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_audio_type.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.music_icon, 0, 0);
                break;
            case AudioType:
                textview_settings.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_settings.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_settings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings_red_icon, 0, 0);
                textview_video_gallery.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_video_gallery.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_video_gallery.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_icon, 0, 0);
                textview_saved_audiolist.setBackgroundColor(getResources().getColor(R.color.clr_unhighlighted_tab));
                textview_saved_audiolist.setTextColor(getResources().getColor(R.color.clr_unhighlighted_tab_text));
                textview_saved_audiolist.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sound_icon, 0, 0);
                // AudioType chosen: the audio-type tab is highlighted with music_white_icon.
                textview_audio_type.setBackgroundColor(getResources().getColor(R.color.clr_highlighted_tab));
                textview_audio_type.setTextColor(getResources().getColor(R.color.clr_highlighted_tab_text));
                textview_audio_type.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.music_white_icon, 0, 0);
                break;
        }
    }
    //endregion

    @Override
    public void onBackPressed() {

        // Back closes the activity directly. No fragment transaction here is added to a back
        // stack, so there is no earlier tab to go back to.
        finish();
    }

    //region Permission Callbacks
    @Override
    public void PermissionGranted() {
        // Tab listeners are attached only here, so the tabs do not respond until permission has
        // been granted.
        implementUIListeners();
        // Must come after implementUIListeners: performClick runs the gallery listener just
        // attached, which opens the gallery fragment and highlights its tab as the start screen.
        textview_video_gallery.performClick();

    }

    //endregion

    //region Enums

    private enum TabTitle {
        /**
         * One constant per tab. Each constant is passed to TabSwitcherColorChanger to choose which
         * tab is highlighted.
         */
        Settings, VideoGallery, AudioList, AudioType;

    }
    //endregion
}
