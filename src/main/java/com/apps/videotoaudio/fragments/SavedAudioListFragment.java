/*
 * Lists saved audio clips and plays one at a time through a single MediaPlayer, with a seek bar in
 * each row showing progress. onStart fetches the clips from FileHandler and attaches the adapter.
 * Each row's play button records its clip and seek bar in current_video and current_seekbar, then
 * calls togglePlayerState. That method compares against previous_video to decide whether to pause
 * or resume the same track or switch to another. A Handler reruns updateTimeTask every 100 ms to
 * copy the player's position into current_seekbar, and onDestroy stops that loop before releasing
 * the player.
 */
package com.apps.videotoaudio.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.entities.SelectedVideo;
import com.apps.videotoaudio.utils.FileHandler;
import com.apps.videotoaudio.utils.TimeUtils;

import java.io.IOException;
import java.util.List;

public class SavedAudioListFragment extends Fragment {

    private SavedAudioClipsAdapter adapter;

    private String TAG = this.getClass().getSimpleName();
    private TextView txtview_progress_msg;
    private ListView listview_audiolist;
    private List<SelectedVideo> videos;
    private MediaPlayer mediaPlayer;

    /**
     * previous_video, imgview_lastplayedsong and last_seekbar describe the track loaded in the
     * player, so a switch can restore that row's play icon and reset its bar.
     */
    private SelectedVideo previous_video = null;
    private SelectedVideo current_video = null;
    private ImageView imgview_lastplayedsong;
    /**
     * True once the player has a prepared data source; shuffleTrackPlay sets one up only while
     * this is false.
     */
    private boolean hasStartedPlaying = false;
    private SeekBar current_seekbar;
    private SeekBar last_seekbar;
    private Handler handler_seekbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_savedaudiolist, container, false);
        txtview_progress_msg = view.findViewById(R.id.txtview_progress_msg);
        listview_audiolist = view.findViewById(R.id.listview_audiolist);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only a null list counts as no clips; an empty but non-null list still shows the list
        // view, with zero rows.
        if (!checkForSavedFiles()) {
            showNoClipsMessage();
        } else {
            txtview_progress_msg.setText(getString(R.string.msg_fetchAudios));
            txtview_progress_msg.setVisibility(View.GONE);
            listview_audiolist.setVisibility(View.VISIBLE);

            adapter = new SavedAudioClipsAdapter();

            listview_audiolist.setAdapter(adapter);
        }
    }

    private void showNoClipsMessage() {
        txtview_progress_msg.setText(getString(R.string.msg_noAudioClips));
    }

    /**
     * Replaces videos with a fresh listing from storage each time the fragment starts.
     */
    private boolean checkForSavedFiles() {
        videos = new FileHandler().getAllSavedFiles(getActivity());
        return videos != null;
    }



    private class SavedAudioClipsAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private AudioClipsViewHolder holder;

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return listview_audiolist.getSelectedItemId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new AudioClipsViewHolder();
                convertView = inflater.inflate(R.layout.row_fragment_audioclip, parent, false);
                holder.imgview_thumbnail_audioclip = convertView.findViewById(R.id.imgview_thumbnail_audioclip);
                holder.seekbar_playback_audioclip = convertView.findViewById(R.id.seekbar_playback_audioclip);
                holder.txtview_clip_filename = convertView.findViewById(R.id.txtview_clip_filename);
                holder.txtview_media_duration = convertView.findViewById(R.id.txtview_file_added);
                holder.imgview_play_audioclip = convertView.findViewById(R.id.imgview_play_audioclip);
                holder.imgview_share_sound = convertView.findViewById(R.id.imgview_share_sound);

                convertView.setTag(holder);

            } else {
                holder = (AudioClipsViewHolder) convertView.getTag();
            }

            final SelectedVideo video = videos.get(position);
            // seekbar of this row, captured so later rows don't overwrite it
            final SeekBar row_seekbar = holder.seekbar_playback_audioclip;

            holder.txtview_clip_filename.setText(video.getName());
            // The duration is stored as a string and parsed with Long.valueOf, which throws
            // NumberFormatException if it is not a whole number.
            holder.txtview_media_duration.setText(TimeUtils.getTimeString(Long.valueOf(video.getDuration())));
            holder.imgview_play_audioclip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // These fields must be set before togglePlayerState runs, because it reads
                        // them to tell a new track from the loaded one.
                        current_video = video;
                        current_seekbar = row_seekbar;
                        togglePlayerState(videos.get(position), position, (ImageView) v);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The player holds no source now, so the next tap sets one up again.
                        hasStartedPlaying = false;
                        previous_video = null;
                        Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.imgview_share_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FileHandler().shareFile(v.getContext(), video.getPath());
                }
            });

            return convertView;
        }

        private class AudioClipsViewHolder {
            private ImageView imgview_play_audioclip;
            private ImageView imgview_share_sound;
            private ImageView imgview_thumbnail_audioclip;
            private SeekBar seekbar_playback_audioclip;
            private TextView txtview_clip_filename;
            private TextView txtview_media_duration;
        }

    }

    /**
     * Starts the progress loop after 100 ms; updateTimeTask keeps posting itself until its
     * callbacks are removed.
     */
    protected void updateCurrentSeekbar() {
        handler_seekbar.postDelayed(updateTimeTask, 100);
    }

    /**
     * The player and its Handler are created on the first tap. Example: a first tap on row 2 sets
     * previous_video to that clip, the names match, so shuffleTrackPlay(false) loads and starts
     * it. A second tap on row 2 pauses it. A tap on row 5 then has a different name, so the player
     * is reset and row 5 is loaded and started.
     */
    private void togglePlayerState(SelectedVideo video, int position, ImageView v) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            handler_seekbar = new Handler();
        }

        if(previous_video == null) {
            previous_video = current_video;
            imgview_lastplayedsong = v;
            last_seekbar = current_seekbar;
        }

        // Tracks are told apart by name only, so two clips with the same name count as the same
        // track.
        if (previous_video.getName().equals(videos.get(position).getName())) {
            shuffleTrackPlay(false, v, video);

        } else {
            // play different song
            previous_video = current_video;
            shuffleTrackPlay(true, v, video);
        }
    }

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Progress and max both come from the player in milliseconds. The bar is whichever row
            // was tapped last, so after a switch the loop follows the new row.
            current_seekbar.setProgress(mediaPlayer.getCurrentPosition());
            current_seekbar.setMax(mediaPlayer.getDuration());
            handler_seekbar.postDelayed(this, 100);
        }
    };

    private void resetLastSeekbar() {
        last_seekbar.setProgress(0);
    }

    private void shuffleTrackPlay(boolean isDifferentTrack, ImageView v, SelectedVideo video) throws IOException {

        // Only the first load, or the first after a failed load, goes through here; switches
        // between tracks load through the reset branch below.
        if (!hasStartedPlaying) {
            mediaPlayer.setDataSource(video.getPath());
            mediaPlayer.prepare();
            hasStartedPlaying = true;
        }

        if (!isDifferentTrack) {
            if (!mediaPlayer.isPlaying()) {
                Log.d(TAG, "Starting up media player");
                mediaPlayer.start();
                v.setImageResource(R.drawable.pause_icon);
                updateCurrentSeekbar();
            } else {
                Log.d(TAG, "Stopping down media player");
                mediaPlayer.pause();
                handler_seekbar.removeCallbacks(updateTimeTask);
                v.setImageResource(R.drawable.play_red_icon);
            }
        } else {
            // Only a bar whose track is still playing is zeroed; a paused previous track keeps its
            // progress showing.
            if(mediaPlayer.isPlaying()) {
                resetLastSeekbar();
            }
            // reset returns the player to its idle state, which setDataSource needs before a new
            // source can be loaded.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(video.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            updateCurrentSeekbar();
            v.setImageResource(R.drawable.pause_icon);
            // The old row's icon goes back to play and this row becomes the last played one, so
            // the next switch updates the right views.
            imgview_lastplayedsong.setImageResource(R.drawable.play_red_icon);
            imgview_lastplayedsong = v;
            last_seekbar = current_seekbar;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // handler_seekbar is created together with mediaPlayer, so it is non-null here.
            // Removing the task first keeps it from reading a released player.
            handler_seekbar.removeCallbacks(updateTimeTask);
            mediaPlayer.release();
        }
    }
}
