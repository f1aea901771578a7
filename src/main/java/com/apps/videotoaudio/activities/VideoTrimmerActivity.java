/*
 * Plays a selected video, lets the user pick a start and end on a percentage range bar and
 * extracts that span as audio. Once the VideoView is prepared, playback starts, endSeekTime is set
 * to the full duration and a 100 ms Handler task tracks the position. Range changes turn
 * percentages into millisecond times, and the convert button formats them with TimeUtils. It then
 * runs file relocation and FFmpeg extraction in an AsyncTask behind a progress dialog. The
 * activity registers as the FFmpegInitializer messenger, whose callbacks update or dismiss the
 * dialog and open VideoSaverActivity with the new clip path.
 */
package com.apps.videotoaudio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.entities.SelectedVideo;
import com.apps.videotoaudio.utils.FFmpegInitializer;
import com.apps.videotoaudio.utils.FileHandler;
import com.apps.videotoaudio.utils.PreferenceUtils;
import com.apps.videotoaudio.utils.TimeUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class VideoTrimmerActivity extends AppCompatActivity implements FFmpegInitializer.FFmpegMessenger, View.OnClickListener {

    /**
     * Kept so the anonymous click listener can register this activity as the FFmpeg callback,
     * since this inside that listener refers to the listener itself.
     */
    private VideoTrimmerActivity trimmer;
    private Context context;
    private RangeSeekBar seekbar_playback;
    private TextView txtview_starttime, txtview_endtime;
    private ImageView imgview_play_video;
    private Button btn_audio_converter, btn_audio_trimmer;
    private VideoView videoviewer;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * End of the chosen range in ms. It is set to the full duration on prepare and to the right
     * thumb time on range changes, then formatted for extraction.
     */
    private int endSeekTime;
    private ProgressDialog progressDialog;
    private String sourcepath;
    private ProgressBar progressbar_videoviewer;
    /**
     * Start of the chosen range in ms; it stays 0 until the range bar is moved, so an untouched
     * range extracts from the beginning.
     */
    private int startSeekTime;
    /**
     * Position the next play starts from; written by updateTimeTask during playback and by range
     * changes, and read by togglePlayState.
     */
    private int resumeSeekTime;
    private SelectedVideo selectedVideo;
    private ImageView imgview_next_video_cycle, imgview_previous_video_cycle;
    /**
     * Stays null until the trimmer button is first tapped and is not reset anywhere. Once it is
     * non-null, later taps only toast and range changes pause instead of seeking.
     */
    Handler handler_trimmer_animate;
    /**
     * Both thumbs start at 50, the middle of the 1 to 100 range, and animateTrimmerThumbs moves
     * them apart by one per run.
     */
    private int dec = 50, inc = 50;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);

        this.context = this;
        this.trimmer = this;
        this.handler = new Handler();

        //get the selected video's data
        this.selectedVideo = (SelectedVideo) getIntent().getSerializableExtra("Video");

        initUI();
    }

    private void initUI() {
        //loading advertisement
        AdView layout_admob = findViewById(R.id.layout_admob);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout_admob.loadAd(adRequest);

        //text show the time ranges
        this.txtview_starttime = findViewById(R.id.txtview_starttime);
        this.txtview_endtime = findViewById(R.id.txtview_endtime);

        //play button for playing the video and stopping it
        this.imgview_play_video = findViewById(R.id.imgview_play_video);
        imgview_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call the play button logic here
                togglePlayState();
            }
        });

        //button for initializing the audio conversion
        this.btn_audio_converter = findViewById(R.id.btn_audio_converter);
        btn_audio_converter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "Total Duration : " + videoviewer.getDuration());

                // sourcepath is set here, just before conversion, because doInBackground reads it.
                sourcepath = selectedVideo.getPath();
                String format = PreferenceUtils.getDefaults("defaultaudioformat", context);
                FFmpegInitializer fFmpegInitializer = FFmpegInitializer.getInstance(view.getContext());
                fFmpegInitializer.registerCallback(trimmer);

                // An untouched range gives 0 and the full duration here, so the whole video is
                // extracted.
                String starttime = TimeUtils.getTimeString(startSeekTime);
                String endtime = TimeUtils.getTimeString(endSeekTime);

                startConversion(format, starttime, endtime);
            }
        });

        //for simulation of trimming of audio
        this.btn_audio_trimmer = findViewById(R.id.btn_audio_trimmer);
        btn_audio_trimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (handler_trimmer_animate != null) {
                    //handler is already running ... simply toast notification to tell user that animation is already in progress
                    Toast.makeText(view.getContext(), "Already set", Toast.LENGTH_SHORT).show();
                } else {
                    //initiate the trimming motion animation

                    pauseVideoPlayback();

                    // The thumbs are placed at 50 and 50 first; the posted task runs after this
                    // click handler returns and starts widening them.
                    handler_trimmer_animate = new Handler();
                    handler_trimmer_animate.post(animateTrimmerThumbs);
                    seekbar_playback.setSelectedMinValue(dec);
                    seekbar_playback.setSelectedMaxValue(inc);

                    txtview_starttime.setText(TimeUtils.getTimeString(0L));
                    txtview_endtime.setText(TimeUtils.getTimeString(videoviewer.getDuration()));

                }
            }
        });

        //progress bar that would hide once video has prepared itself
        this.progressbar_videoviewer = findViewById(R.id.progressbar_videoviewer);

        //prepare title of the activity
        prepareToolbar(this.selectedVideo.getName());

        //seekbar for showing the video time ranges
        prepareSeekBar();

        //video viewer for viewing and previewing the video
        prepareVideoViewer();


    }

    /**
     * State changes only when the video is playing, so calling this on a paused video leaves the
     * icon as it is.
     */
    private void pauseVideoPlayback() {
        if (videoviewer.isPlaying()) {
            videoviewer.pause();

            imgview_play_video.setImageResource(R.drawable.play_red_icon);
        }
    }


    //runs the audio extraction in the background behind a progress dialog
    private void startConversion(String format, String start, String end) {

        // Per AsyncTask, onPreExecute and onPostExecute run on the main thread around
        // doInBackground, which does the file work off it.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Please stand by!");
                progressDialog.setMessage("Initiating extraction ... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                boolean result = false;
                // The video is relocated first and extraction runs on the returned path; a null
                // path skips extraction and counts as failure.
                String newFilePath = new FileHandler().relocateSelectedFile(sourcepath);

                if (newFilePath != null)
                    result = FFmpegInitializer.getInstance(context).beginExtraction(newFilePath, format, start, end);

                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // Only failure dismisses here; on success the dialog stays up until
                // onConversionCompletion or onError dismisses it.
                if (!aBoolean) {
                    Toast.makeText(context, "Could not extract audio from selected video", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    //handles logic for pausing or playing video
    private void togglePlayState() {
        boolean isPlaying = videoviewer.isPlaying();

        Log.d(TAG, "Video View Play mode : " + isPlaying);

        // The new state is the opposite of the current one and is also stored as the play button
        // tag.
        boolean start = !isPlaying;

        imgview_play_video.setTag(start);

        //play the video here
        if (start) {
            Log.d(TAG, "Resuming from : " + resumeSeekTime + ", Time : " + TimeUtils.getTimeString(resumeSeekTime));
            // Every start seeks to resumeSeekTime first. Moving the range therefore changes where
            // the next play begins.
            videoviewer.seekTo(resumeSeekTime);
            videoviewer.start();
            // Resetting progress lets updateTimeTask run again after an earlier run stopped at 99.
            progress = 0;

            imgview_play_video.setImageResource(R.drawable.pause_icon);
            handler.post(updateTimeTask);
        } else {
            videoviewer.pause();

            imgview_play_video.setImageResource(R.drawable.playmuxic_icon);
            // Removing the task stops position tracking while paused, so resumeSeekTime keeps the
            // pause position.
            handler.removeCallbacks(updateTimeTask);
        }
    }

    private void prepareVideoViewer() {
        this.videoviewer = findViewById(R.id.videoviewer);

        Uri uri = Uri.parse(selectedVideo.getPath());
        videoviewer.setVideoURI(uri);
        videoviewer.requestFocus();
        videoviewer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                //store the media player for later use to get duration
                VideoTrimmerActivity.this.mediaPlayer = mediaPlayer;
                // setMediaStatistics sets endSeekTime to the full duration, so a conversion
                // without range changes covers the whole video.
                setMediaStatistics(mediaPlayer);
                progressbar_videoviewer.setVisibility(View.GONE);
                // Playback starts on its own once prepared, and updateProgressBar begins position
                // tracking 100 ms later.
                videoviewer.start();
                imgview_play_video.setTag(true);

                imgview_play_video.setImageResource(R.drawable.pause_icon);

                updateProgressBar();

            }

            private void setMediaStatistics(MediaPlayer mediaPlayer) {
                //storing the end time of the video ranges
                endSeekTime = mediaPlayer.getDuration();

                //updating text view of videor ranges
                txtview_starttime.setText(TimeUtils.getTimeString(mediaPlayer.getCurrentPosition()));
                txtview_endtime.setText(TimeUtils.getTimeString(mediaPlayer.getDuration()));
            }
        });
        videoviewer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                imgview_play_video.setImageResource(R.drawable.playmuxic_icon);
                // On completion only the icon and thumbs change; startSeekTime, endSeekTime and
                // resumeSeekTime keep their values.
                seekbar_playback.setSelectedMinValue(0);
                seekbar_playback.setSelectedMaxValue(0);
            }
        });
    }


    private void updateProgressBar() {

        handler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Each run moves the left thumb down and the right thumb up by one, then reposts after 50 ms.
     * Starting from 50 it runs 48 times, leaving the thumbs at 2 and 98.
     */
    Runnable animateTrimmerThumbs = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "Still running .... for " + dec);

            seekbar_playback.setSelectedMinValue(--dec);
            seekbar_playback.setSelectedMaxValue(++inc);

            // At dec 2 nothing is reposted; removeCallbacks only drops any copy still pending.
            if (dec <= 2) {
                handler_trimmer_animate.removeCallbacks(this);
            } else
                handler_trimmer_animate.postDelayed(this, 50);
        }
    };

    /**
     * Playback position as a percentage of the duration, computed by updateTimeTask and reset by
     * togglePlayState.
     */
    private int progress = 0;
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (progress < 99 && videoviewer.isPlaying()) {
                // Position and duration are in ms, so this is a percentage. For example, 30000 *
                // 100 / 120000 = 25. The loop ends once it reaches 99 or playback stops. The range
                // thumbs, startSeekTime and endSeekTime stay as the user set them; the start text
                // shows the playback position.
                progress = videoviewer.getCurrentPosition() * 100 / videoviewer.getDuration();

                // Tracking the current position in resumeSeekTime lets togglePlayState resume from
                // where playback was paused.
                resumeSeekTime = videoviewer.getCurrentPosition();
                // The start label follows the playback position while playing, not the range
                // start.
                txtview_starttime.setText(TimeUtils.getTimeString(videoviewer.getCurrentPosition()));
                handler.postDelayed(this, 100);
            }
        }
    };

    private void prepareSeekBar() {

        this.seekbar_playback = findViewById(R.id.seekbar_playback);
        seekbar_playback.setTextAboveThumbsColorResource(android.R.color.transparent);
        // Thumb values are percentages of the duration, from 1 to 100.
        seekbar_playback.setRangeValues(1, 100);
        seekbar_playback.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

                Log.d(TAG, "Changed Min Value : " + minValue);
                Log.d(TAG, "Changed Max Value : " + maxValue);

                // minValue is unboxed to int before the multiply; with min 25 and a 120000 ms
                // duration this gives 25 * 120000 / 100 = 30000 ms.
                int startTrimTime = (int) minValue * videoviewer.getDuration() / 100;
                int endTrimTime = (int) maxValue * videoviewer.getDuration() / 100;

                // resumeSeekTime is set too, so the next play from togglePlayState starts at the
                // left thumb.
                startSeekTime = resumeSeekTime = startTrimTime; //left track end
                endSeekTime = endTrimTime; //right track end

                Log.d(TAG, String.format("startSeekTime : %d , startTrimTime : %d", startSeekTime, startTrimTime));

                txtview_starttime.setText(TimeUtils.getTimeString(startTrimTime));
                txtview_endtime.setText(TimeUtils.getTimeString(endTrimTime));

                seekbar_playback.setSelectedMinValue((int) minValue);
                seekbar_playback.setSelectedMaxValue((int) maxValue);

                //pause the video first if it is playing
                if (handler_trimmer_animate != null) {
                    // Once the trimmer animation has been started, range changes only pause
                    // playback.
                    pauseVideoPlayback();
                } else {

                    Log.d(TAG, "Repositioned to : " + endTrimTime);
                    // Otherwise playback jumps to the right thumb time and starts from there.
                    videoviewer.seekTo(endTrimTime);
                    videoviewer.start();
                }
            }
        });
    }

    private void prepareToolbar(String medianame) {

        Toolbar toolbar = findViewById(R.id.layout_toolbar);
        this.setSupportActionBar(toolbar);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(medianame);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback pauses when the activity leaves the foreground, and updateTimeTask stops on its
        // next tick because isPlaying turns false.
        if (videoviewer.isPlaying())
            videoviewer.pause();
    }

    @Override
    public void onBegin() {
        progressDialog.setMessage("Preparing with Extraction");
    }

    /**
     * Progress lines from FFmpeg are logged, and those starting with size update the dialog with
     * the output size.
     */
    @Override
    public void onUpdate(String response) {
        Log.d(TAG, response);

        if (response.startsWith("size")) {

            // Such a line must contain " time" after the size; only the text before it is kept.
            String response_new = response.substring(0, response.indexOf(" time"));
            // The text between the last space and kB is the size in kB. For "size=    2048kB
            // time=..." it is " 2048", which Float.valueOf parses with the space trimmed, and 2048
            // / 1024 shows File Size : 2.00 MB.
            String filesize = response_new.substring(response_new.lastIndexOf(" "), response_new.indexOf("kB"));

            progressDialog.setMessage(String.format("File Size : %.2f MB", Float.valueOf(filesize) / 1024));
        }

    }

    /**
     * Dismisses the dialog, hands the clip path to VideoSaverActivity as "soundfilepath", then
     * finishes, so back from the saver does not return here.
     */
    @Override
    public void onConversionCompletion(String audioClipFilename) {

        progressDialog.dismiss();

        Intent intent = new Intent(context, VideoSaverActivity.class);
        intent.putExtra("soundfilepath", audioClipFilename);
        startActivity(intent);
        finish();
    }

    /**
     * Errors dismiss the dialog and leave the activity open, with the message shown as a toast.
     */
    @Override
    public void onError(String message) {

        progressDialog.dismiss();
        Log.e(TAG, message);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar home id closes the activity; other ids fall through without action.
            case android.R.id.home: //handles back button events
                finish();
                break;
        }
    }
}
