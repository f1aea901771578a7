/*
 * Shows the audio formats from a string-array resource as a list and lets the user pick one as the
 * default. onCreateView loads the array and attaches the adapter. onStart adds the click listener,
 * which stores the tapped format under the preference key "defaultaudioformat" and refreshes the
 * list. Each row reads that preference back when it is drawn and shows its bullet only if its text
 * matches, so the stored string alone decides which row looks selected.
 */
package com.apps.videotoaudio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.utils.PreferenceUtils;

public class AudioFormatSelectionFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    private String[] list_audioformats;
    private ListView listview_audioformats;

    private AudioFormatsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audioformatselection, container, false);
        listview_audioformats = view.findViewById(R.id.listview_audioformats);

        // The adapter and the click listener share this array, so a list position maps straight to
        // an entry here.
        list_audioformats = getResources().getStringArray(R.array.array_audioformats_list);

        adapter= new AudioFormatsListAdapter();

        listview_audioformats.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
         listview_audioformats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtils.setDefaults("defaultaudioformat", list_audioformats[position], view.getContext());
                // Redrawing every row moves the bullet from the old choice to the new one, because
                // getView rereads the preference for each row.
                adapter.notifyDataSetChanged();

            }
        });
    }


    private class AudioFormatsListAdapter extends BaseAdapter {

        private LayoutInflater inflater  = LayoutInflater.from(getActivity());
        private AudioFormatViewHolder holder;

        private class AudioFormatViewHolder{
            private TextView txtview_audiotype;
            private ImageView imgview_bullet_audiotype;
        }

        @Override
        public int getCount() {
            return list_audioformats.length;
        }

        @Override
        public Object getItem(int position) {
            return list_audioformats[position];
        }

        @Override
        public long getItemId(int position) {
            return listview_audioformats.getSelectedItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled. A new view has its holder built once and stored as the tag, and a
            // reused view gets it back from the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_fragment_audioformat, parent, false);
                holder = new AudioFormatViewHolder();
                holder.txtview_audiotype = convertView.findViewById(R.id.txtview_audiotype);
                holder.imgview_bullet_audiotype = convertView.findViewById(R.id.imgview_bullet_audiotype);
                convertView.setTag(holder);

            } else {
                holder = (AudioFormatViewHolder)  convertView.getTag();
            }

            holder.txtview_audiotype.setText(list_audioformats[position]);
            String selected_format = PreferenceUtils.getDefaults("defaultaudioformat", convertView.getContext());
            boolean isSelected = selected_format.equals(list_audioformats[position]);
            // INVISIBLE rather than GONE keeps the bullet's space, so the text stays aligned in
            // every row.
            holder.imgview_bullet_audiotype.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

    }
}
