/*
 * Shows an extracted audio clip whose path arrives in the "soundfilepath" intent extra, lets the
 * user preview it and saves it under a typed name. The preview image toggles a lazily created
 * MediaPlayer between start, pause and resume. Meanwhile a Handler task copies the player position
 * and duration into the seekbar every 100 ms, and seekbar drags seek the player. Saving passes the
 * path, the typed name and the stored "defaultaudioformat" preference to FileHandler and finishes
 * on success; pressing back deletes the file at the path instead.
 */
package com.apps.videotoaudio.activities;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.utils.FileHandler;
import com.apps.videotoaudio.utils.PreferenceUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class VideoSaverActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = VideoSaverActivity.class.getSimpleName();
    private SeekBar seekbar_playback_saved_audioclip;
    private ImageView imgview_audiofile_thumbnail, imgview_preview_audioclip;
    private String sourcePath;
    private EditText edittxt_saved_filename;
    private MediaPlayer mediaPlayer;
    private Handler mHandler = new Handler();
    /**
     * Becomes true after the first successful start. From then on taps toggle pause and resume on
     * the same player, so setDataSource and prepare run only once; seekbar drags are ignored until
     * it is set.
     */
    private boolean hasAlreadyPlaying;
    private Button btn_save_audioclip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_saver);
        // Read before initUI because the thumbnail lookup there uses it; it is also the playback
        // source, the save source and the file deleted on back.
        sourcePath = getIntent().getStringExtra("soundfilepath");
        initUI();
        prepareToolbar();
        Log.d(TAG, "Sound file source path : " + sourcePath);
    }

    private void initUI() {
        //loading advertisement
        AdView layout_admob = findViewById(R.id.layout_admob);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout_admob.loadAd(adRequest);

        //holder for thumbnails
        this.imgview_audiofile_thumbnail = findViewById(R.id.imgview_audiofile_thumbnail);

        //sound clip preview seekbar
        this.seekbar_playback_saved_audioclip = findViewById(R.id.seekbar_playback_saved_audioclip);
        seekbar_playback_saved_audioclip.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress set by updateTimeTask also fires this
                // listener, with fromUser false, and is ignored, so the player is not sent back to
                // its own position every tick.
                if (fromUser) changeMediaPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //editext for supplying file name to the saved audio clip
        this.edittxt_saved_filename = findViewById(R.id.edittxt_saved_filename);

        //image view to preview the new audio clip
        this.imgview_preview_audioclip = findViewById(R.id.imgview_preview_audioclip);
        imgview_preview_audioclip.setOnClickListener(this);

        //button for saving new audio clip
        this.btn_save_audioclip = findViewById(R.id.btn_save_audioclip);
        btn_save_audioclip.setOnClickListener(this);


        // A null bitmap, returned when FileHandler finds no thumbnail, falls back to the bundled
        // placeholder image.
        Bitmap bitmap = new FileHandler().getMediaThumbnailFromFile(this.sourcePath);
        //if thumbnail is available then set it otherwise go with default one
        if (bitmap != null) {
            this.imgview_audiofile_thumbnail.setImageBitmap(bitmap);
        } else {
            this.imgview_audiofile_thumbnail.setImageResource(R.drawable.nothumbnailavail);
        }

    }

    private void prepareToolbar() {
        Toolbar toolbar = findViewById(R.id.layout_toolbar);
        this.setSupportActionBar(toolbar);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.screen_title_saveaudiofile));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_audioclip:
                //saving new audio clip

                String new_filename = this.edittxt_saved_filename.getText().toString();
                // An empty name only shows a toast; a name made only of spaces is not empty and
                // goes on to the save.
                if (!new_filename.isEmpty()) {
                    //new filename has been entered hence save it
                    String format = PreferenceUtils.getDefaults("defaultaudioformat", view.getContext());
                    // On true the activity closes; on false it stays open with a toast, and the
                    // name can be changed and saved again.
                    boolean isFileSaved = new FileHandler().saveClipFile(this.sourcePath, new_filename,format);

                    Log.d(TAG, "Has the file been saved with new name ? " + isFileSaved);
                    if (isFileSaved) finish();
                    else
                        Toast.makeText(view.getContext(), "File could not be saved", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(view.getContext(), "Please enter the file name", Toast.LENGTH_SHORT).show();
                break;

            case R.id.imgview_preview_audioclip: //preview the saved audio clip
                Log.d(TAG, "clicked");
                playAudioClip();
                break;
        }
    }

    /**
     * The player and its rewinding completion listener are created once. The first tap prepares
     * and starts it; later taps go to the pause or resume branch depending on isPlaying.
     */
    private void playAudioClip() {
        //play the audio clip here
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    resetMedia();
                }
            });
        }

        if (!hasAlreadyPlaying) {
            try {
                //preparing media
                mediaPlayer.setDataSource(sourcePath);
                mediaPlayer.prepare();
                mediaPlayer.start();

                hasAlreadyPlaying = true;

                Log.d(TAG, "Media prepared...");
                imgview_preview_audioclip.setImageResource(R.drawable.pause_icon);
                updateProgressBar();

            } catch (Exception e) {
                // Any exception from setDataSource, prepare or start ends here and is shown as a
                // long toast with its message; hasAlreadyPlaying stays false and no seekbar
                // updates are posted.
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {

            if (mediaPlayer.isPlaying()) {
                //player is playing currently so pause it
                pauseAudioClip();
            } else {
                //player has been paused so resume it
                resumePlaying();
            }
        }
    }

    private void resumePlaying() {

        mediaPlayer.start();
        imgview_preview_audioclip.setImageResource(R.drawable.pause_icon);
    }

    private void pauseAudioClip() {
        mediaPlayer.pause();
        imgview_preview_audioclip.setImageResource(R.drawable.play_red_icon);
    }

    /**
     * After completion the player is rewound to 0 and the icon set back to play. hasAlreadyPlaying
     * stays true, so the next tap takes the resume branch and plays from the start.
     */
    private void resetMedia() {
        mediaPlayer.seekTo(0);
        imgview_preview_audioclip.setImageResource(R.drawable.play_red_icon);

    }

    /**
     * progress is in milliseconds because updateTimeTask sets the seekbar max to the duration, so
     * it can go straight to seekTo.
     */
    private void changeMediaPosition(int progress) {
        if (hasAlreadyPlaying) mediaPlayer.seekTo(progress);
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Both values are in milliseconds; for a 90000 ms clip at 45000 ms the thumb sits at
            // the middle of the bar.
            seekbar_playback_saved_audioclip.setProgress(mediaPlayer.getCurrentPosition());
            seekbar_playback_saved_audioclip.setMax(mediaPlayer.getDuration());
            // This reposts itself every 100 ms until onDestroy removes it.
            mHandler.postDelayed(this, 100);
        }
    };


    @Override
    protected void onPause() {
        super.onPause();

        // Only a playing player is paused, so the next tap on preview resumes it. A paused or
        // finished player is left as it is.
        if (mediaPlayer != null) {
            //if player is playing currently pause it
            if (mediaPlayer.isPlaying()) pauseAudioClip();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task before release keeps a later tick from querying the released player.
        mHandler.removeCallbacks(updateTimeTask);
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {

        // Back discards the clip: the file at sourcePath is deleted, and the activity closes
        // whether or not removal succeeded, without calling super.onBackPressed.
        boolean result = new FileHandler().removeFile(new File(sourcePath));
        Log.d(TAG, "Has the temporarily copied file been removed  ? " + result);
        finish();
    }
}
