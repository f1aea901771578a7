/*
 * Lists the videos the user picked in VideoGalleryFragment and opens a trimming screen for the row
 * that is tapped. onCreate copies the entries of the static map
 * VideoGalleryFragment.list_selectedvideos into a local list, and that copy is the only data
 * source for the adapter and the click handler. Row thumbnails come from the LoadedData singleton
 * by video name. A tapped row starts VideoTrimmerActivity with that SelectedVideo under the
 * "Video" extra. A banner ad is loaded whether or not there are any videos.
 */
package com.apps.videotoaudio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.entities.LoadedData;
import com.apps.videotoaudio.entities.SelectedVideo;
import com.apps.videotoaudio.fragments.VideoGalleryFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener; only the android.R.id.home id is handled, and it closes the
 * screen.
 */
public class SelectedVideoListActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    private ListView listview_selected_videoslist;
    private VideosAdapter adapter;
    /**
     * Videos selected for processing
     */
    private List<SelectedVideo> list_selected_videos;
    /**
     * Shared loaded data, used here for video thumbnails
     */
    private LoadedData loadedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_video_list);
        // Must be set before the adapter is built, because the VideosAdapter constructor gets its
        // LayoutInflater from this context.
        context = this;
        // The same LoadedData instance that filled the thumbnail cache is read here by name.
        loadedData = LoadedData.getInstance();
        Toolbar toolbar =  findViewById(R.id.layout_toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_selectedvideoslist));

        //region Selected videos and ad loading
        list_selected_videos = new ArrayList<>(VideoGalleryFragment.list_selectedvideos.size());
        for (String id : VideoGalleryFragment.list_selectedvideos.keySet()) {
            SelectedVideo video = VideoGalleryFragment.list_selectedvideos.get(id);
            Log.d(TAG, video.getName());
            list_selected_videos.add(video);
        }
        AdView mAdView = findViewById(R.id.layout_admob);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //endregion

        if (list_selected_videos.size() != 0) {
            //region UI
            listview_selected_videoslist = findViewById(R.id.listview_selected_videoslist);
            listview_selected_videoslist.setAdapter(new VideosAdapter());
            //endregion

            //region Listeners
            listview_selected_videoslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // Built from the clicked view's context, so it works without the activity's
                    // context field.
                    Intent intent = new Intent(view.getContext(), VideoTrimmerActivity.class);
                    // SelectedVideo is Serializable, so it travels as the extra. index matches
                    // list_selected_videos because the adapter serves rows from that same list.
                    intent.putExtra("Video", list_selected_videos.get(index));
                    startActivity(intent);
                }
            });
            //endregion
        }
    }


    @Override
    public void onClick(View v) {
        // Only the home id has a case; any other view id falls through with no action.
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
        }
    }


    //region Video Selection Adapter
    private class VideosAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * One holder field is shared by every row. getView sets it again on each call, either new
         * or taken from the view's tag, before using it.
         */
        private VideoGalleryViewHolder holder;

        public VideosAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list_selected_videos.size();
        }

        @Override
        public Object getItem(int position) {
            return list_selected_videos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return listview_selected_videoslist.getSelectedItemId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A null convertView means no recycled row is available. The row is inflated, its
            // child views are found once, and the holder is stored as the tag so later reuse skips
            // the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_fragment_selectedvideo, parent, false);
                holder = new VideoGalleryViewHolder();

                holder.imgview_video_thumbnail = convertView.findViewById(R.id.imgview_video_thumbnail);
                holder.txtview_video_name = convertView.findViewById(R.id.txtview_video_name);
                holder.txtview_video_length = convertView.findViewById(R.id.txtview_video_length);
                holder.layout_leftarrow = convertView.findViewById(R.id.layout_leftarrow);

                convertView.setTag(holder);
            } else {
                holder = (VideoGalleryViewHolder) convertView.getTag();
            }

            String video_name = list_selected_videos.get(position).getName();
            // Thumbnails are looked up by video name. When none is cached the image view is left
            // as it is.
            if (loadedData.getThumbnail(video_name) != null) {
                holder.imgview_video_thumbnail.setImageBitmap(loadedData.getThumbnail(video_name));
            }
            holder.txtview_video_name.setText(video_name);
            // Example: a duration of "00:45" is shown as "Duration : 00:45".
            holder.txtview_video_length.setText(String.format("Duration : %s", list_selected_videos.get(position).getDuration()));
            // The listener is replaced each time the row is bound. Since position is captured as a
            // final parameter, the toast shows this row's video name even after the view is
            // recycled.
            holder.layout_leftarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), list_selected_videos.get(position).getName(), Toast.LENGTH_SHORT).show();

                }
            });
            return convertView;
        }

        /**
         * Holds the four child views of one row so recycled rows can be filled again without
         * searching the layout.
         */
        private class VideoGalleryViewHolder {

            private ImageView imgview_video_thumbnail;
            private TextView txtview_video_name;
            private TextView txtview_video_length;
            private RelativeLayout layout_leftarrow;
        }
    }
    //endregion
}
