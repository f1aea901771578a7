/*
 * Lists the device's videos with thumbnails and tick boxes, and collects the ticked ones for the
 * next screen. On start it reuses the video and thumbnail lists held by the shared LoadedData
 * instance when both are non-empty. Otherwise it queries the media store for videos, then builds
 * micro thumbnails on an AsyncTask that shows "n of m" progress, and fills the list when that task
 * ends. The adapter reads LoadedData's list directly, so a tick is stored on the GalleryVideo
 * itself and mirrored in the static list_selectedvideos map keyed by path. The toolbar's Next text
 * shows only while that map is non-empty, and it opens SelectedVideoListActivity.
 */
package com.apps.videotoaudio.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.activities.SelectedVideoListActivity;
import com.apps.videotoaudio.entities.GalleryVideo;
import com.apps.videotoaudio.entities.LoadedData;
import com.apps.videotoaudio.entities.SelectedVideo;
import com.apps.videotoaudio.utils.TimeUtils;

import java.util.HashMap;

public class VideoGalleryFragment extends Fragment {

    private String TAG = getClass().getSimpleName();
    private ListView listview_videogallery;
    private VideoGalleryAdapter adapter;
    private TextView txtview_progress_msg;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private LoadedData loadedData;
    /**
     * Ticked videos, keyed by path. It is static and kept across onCreateView, like the ticks
     * cached in LoadedData.
     */
    public static HashMap<String, SelectedVideo> list_selectedvideos;
    private TextView actionbar_txtview_next;
    /**
     * Latest progress text; the UI only reads it through showProgressMessage.
     */
    private String msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onStart depends on this field, so it relies on the fragment lifecycle calling
        // onCreateView before onStart.
        loadedData = LoadedData.getInstance();
        if (list_selectedvideos == null) list_selectedvideos = new HashMap<>();

        /*****************************************
         *  Linking Up  UI Elements
         *****************************************/
        View view_gallery = inflater.inflate(R.layout.fragment_videogallery, container, false);
        txtview_progress_msg = view_gallery.findViewById(R.id.txtview_progress_msg);
        listview_videogallery = view_gallery.findViewById(R.id.listview_videogallery);
        // The toolbar is looked up in the host activity's layout, not in this fragment's view, so
        // the host must contain layout_toolbar with an actionbar_txtview_next child.
        toolbar = getActivity().findViewById(R.id.layout_toolbar);
        actionbar_txtview_next = toolbar.findViewById(R.id.actionbar_txtview_next);
        // Restores Next from ticks kept by an earlier view, so it is visible on entry when the map
        // already has entries.
        actionbar_txtview_next.setVisibility(list_selectedvideos.size() == 0 ? View.GONE : View.VISIBLE);

        /*****************************************
         * Event Listeners
         *****************************************/
        actionbar_txtview_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the empty check, so a click that arrives while the map is empty shows a
                // hint instead of opening the next screen.
                if (list_selectedvideos.size() == 0) {
                    Toast.makeText(v.getContext(), "Please select videos for extraction", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), SelectedVideoListActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view_gallery;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads when either list is empty. For example, if videos were cached but no thumbnails
        // were, populateVideoGallery returns true at once without querying, and only
        // fetchThumbnails does any work.
        if (loadedData.getListVideos().size() == 0 || loadedData.getListThumbnails().size() == 0) {
            if (populateVideoGallery()) {
                fetchThumbnails();
            } else {
                // The list stays hidden here, because only loadListView makes it visible.
                txtview_progress_msg.setText(getString(R.string.msg_noVideos));
            }
        } else {
            Log.i(TAG, "Returning back as all gallery data found already loaded");
            loadListView();
        }
    }


    /**
     * Returns true without a query when videos are already cached. Otherwise it reads every
     * external video row with all columns and the default order, and returns false for a null
     * cursor or zero rows.
     */
    private boolean populateVideoGallery() {
        boolean hasVideos = true;
        if (loadedData.getListVideos().size() != 0) {
            Log.i(TAG, "Gallery Videos found loaded");
            return hasVideos;
        } else {
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);

            if ((cursor != null) && (cursor.getCount() != 0)) {
                loadedData.getListVideos().clear();

                while (cursor.moveToNext()) {
                    GalleryVideo video_to_pass = new GalleryVideo();
                    video_to_pass.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    video_to_pass.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    // MediaStore durations are in milliseconds; TimeUtils turns them into the
                    // display string shown in each row.
                    video_to_pass.duration = TimeUtils.getTimeString(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    // This file path is used to build the thumbnail and as the key for a tick.
                    video_to_pass.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    loadedData.addVideo(video_to_pass);
                }
                hasVideos = loadedData.getListVideos().size() != 0;
            } else {
                hasVideos = false;
            }
            // The cursor is closed on both branches, including when it had no rows.
            if (cursor != null) cursor.close();
        }
        return hasVideos;

    }

    /**
     * The list is only filled in onPostExecute, after every thumbnail has been tried, so the
     * progress text is all the user sees until then.
     */
    private void fetchThumbnails() {
        if (loadedData.getListThumbnails().size() != 0)
            return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set on the UI thread before the background loop starts; it is cleared only in
                // onPostExecute.
                LoadedData.isLoading = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Once the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, so loadListView does not run for a fragment with no activity.
                if (getActivity() == null) {
                    cancel(true);
                }
                int total_videos = loadedData.getListVideos().size();
                int counter = 1;
                for (GalleryVideo video : loadedData.getListVideos()) {
                    // Thumbnails are keyed by display name, so two videos with the same name share
                    // one entry. A null bitmap later falls back to the placeholder image.
                    loadedData.addBitmap(video.name,
                            ThumbnailUtils.createVideoThumbnail(video.path, MediaStore.Video.Thumbnails.MICRO_KIND));
                    // msg is written here on the worker thread and read by showProgressMessage on
                    // the UI thread.
                    msg = "Please Wait, fetching videos ... " + String.format(" %d of %d", counter++, total_videos);
                    // No values are passed; onProgressUpdate reads the shared msg field instead.
                    publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // onProgressUpdate already runs on the UI thread, so runOnUiThread runs the
                // runnable at once.
                if (getActivity() == null)
                    cancel(true);
                else
                    getActivity().runOnUiThread(showProgressMessage);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                LoadedData.isLoading = false;
                loadListView();
            }
        }.execute();
    }


    /**
     * Builds a new adapter over LoadedData's current list each time, and swaps the progress text
     * for the list.
     */
    private void loadListView() {
        adapter = new VideoGalleryAdapter();
        listview_videogallery.setAdapter(adapter);
        txtview_progress_msg.setVisibility(View.GONE);
        listview_videogallery.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    Runnable showProgressMessage = new Runnable() {
        @Override
        public void run() {
            txtview_progress_msg.setText(msg);
        }
    };

    private class VideoGalleryAdapter extends BaseAdapter {

        /**
         * Takes the activity's inflater when the adapter is created, which happens only in
         * loadListView.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public VideoGalleryAdapter() {
        }

        @Override
        public int getCount() {
            // The count is read live from LoadedData, so a change to that list shows after
            // notifyDataSetChanged.
            return loadedData.getListVideos().size();
        }

        @Override
        public Object getItem(int position) {
            return loadedData.getListVideos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return listview_videogallery.getSelectedItemId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            /**
             * XML (single row)
             */
            SingleGalleryVideoRow row;
            // A row layout is inflated only when there is no recycled view. Its child views are
            // cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_fragment_videogallery, parent, false);
                row = new SingleGalleryVideoRow();

                /**
                 * ViewHolder Pattern
                 * Declaring All Views
                 */
                row.imgview_video_thumbnail = convertView.findViewById(R.id.imgview_video_thumbnail);
                row.txtview_video_name = convertView.findViewById(R.id.txtview_video_name);
                row.txtview_video_length = convertView.findViewById(R.id.txtview_video_length);
                row.imgview_checkbox_for_editing = convertView.findViewById(R.id.imgview_checkbox_for_editing);
                row.imgview_checkbox_for_editing.setTag(false);
                convertView.setTag(row);
            } else {
                row = (SingleGalleryVideoRow) convertView.getTag();
            }
            final GalleryVideo video = loadedData.getListVideos().get(position);
            row.txtview_video_name.setText(video.name);
            row.txtview_video_length.setText(String.format("Duration : %s", video.duration));
            // Every bind resets the icon from the video's own flag, because a recycled row may
            // still show the previous position's state.
            row.imgview_checkbox_for_editing.setImageResource(video.isSelected ? R.drawable.tick_icon : R.drawable.uncheck_icon);
            if (loadedData.getThumbnail(video.name) != null)
                row.imgview_video_thumbnail.setImageBitmap(loadedData.getThumbnail(video.name));
            else
                row.imgview_video_thumbnail.setImageResource(R.drawable.no_thumb_image);

            // The listener is replaced on every bind so that it captures the position this row now
            // shows.
            row.imgview_checkbox_for_editing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling an unticked video reads false, stores true, shows the tick and adds
                    // the video to the map. A second click reads true, restores the box and
                    // removes the entry.
                    boolean is_selected = loadedData.getListVideos().get(position).isSelected;
                    loadedData.getListVideos().get(position).isSelected = !is_selected;
                    ((ImageView) v).setImageResource(!is_selected ? R.drawable.tick_icon : R.drawable.uncheck_icon);

                    if (is_selected) {
                        // Removal is by path; when the last entry goes, Next is hidden.
                        list_selectedvideos.remove(loadedData.getListVideos().get(position).path);
                        if (list_selectedvideos.size() == 0)
                            actionbar_txtview_next.setVisibility(View.GONE);
                    } else {
                        GalleryVideo video = loadedData.getListVideos().get(position);
                        SelectedVideo selectedVideo = new SelectedVideo();
                        selectedVideo.setName(video.name);
                        selectedVideo.setDuration(video.duration);
                        selectedVideo.setPath(video.path);
                        // isSelected was already flipped above, so this copies true.
                        selectedVideo.setSelected(video.isSelected);
                        selectedVideo.setSize(video.size);
                        // Keyed by path, so ticking the same file again replaces the entry instead
                        // of adding a duplicate.
                        list_selectedvideos.put(selectedVideo.getPath(), selectedVideo);
                    }
                    Log.d(TAG, "Checked Result : " + (list_selectedvideos.size() == 0 ? View.GONE : View.VISIBLE));
                    actionbar_txtview_next.setVisibility(list_selectedvideos.size() == 0 ? View.GONE : View.VISIBLE);
                }
            });
            return convertView;
        }

        /**
         * View Holder Pattern
         */
        private class SingleGalleryVideoRow {
            private ImageView imgview_video_thumbnail;
            private ImageView imgview_checkbox_for_editing;
            private TextView txtview_video_name;
            private TextView txtview_video_length;
        }
    }

}
