/*
 * Builds the settings menu from a string-array resource paired with a fixed list of icons, and
 * runs an action when an item is tapped. populateSettingOptions runs on every onStart and sets a
 * new adapter and click listener each time. The listener picks an action by comparing the row's
 * text with fixed English labels. The actions are clearing stored files on a background task,
 * opening a web page, rating, sharing, or starting the help screen.
 */
package com.apps.videotoaudio.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.videotoaudio.R;
import com.apps.videotoaudio.activities.HelpActivity;
import com.apps.videotoaudio.utils.FileHandler;
import com.apps.videotoaudio.utils.MethodsUtils;

public class SettingsFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    private ListView listview_settings;
    private String[] array_settings;
    private int[] array_icons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        listview_settings = view.findViewById(R.id.listview_settings);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        populateSettingOptions();
    }


    private void populateSettingOptions() {
        array_settings = getResources().getStringArray(R.array.array_settings_item);
        // Icons are matched to settings by index, so this order must follow the string array; it
        // holds seven entries.
        array_icons = new int[] {R.drawable.clean_icon, R.drawable.other_icon, R.drawable.contact_icon, R.drawable.about_icon,
                                R.drawable.rate_icon, R.drawable.share_ico, R.drawable.help_icon};

        listview_settings.setAdapter(new SettingsAdapter());

        listview_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels are matched as literal strings, so a row whose resource text differs from
                // these, for example after translation, does nothing when tapped.
                if (array_settings[position].equals("Clean Application")) {
                    clearAppCache();
                } else if (array_settings[position].equals("Other Applications")) {
                    // Each of these three rows opens its page with ACTION_VIEW, and the system
                    // chooses which app handles it.
                    String url = "http://appmaker.example/vstore/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (array_settings[position].equals("Contact Us")) {
                    String url = "http://appmaker.example/contacts-us/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else if (array_settings[position].equals("About Us")) {
                    String url = "http://appmaker.example/about-us/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                } else if (array_settings[position].equals("Rate Us")) {
                    MethodsUtils.rateUs(getActivity());
                } else if (array_settings[position].equals("Share")) {
                    MethodsUtils.shareIt(getActivity());
                } else if (array_settings[position].equals("Help")) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                }
            }



            // The cleanup runs as an AsyncTask. onPreExecute and onPostExecute run on the UI
            // thread, before and after doInBackground, which calls clearFolder away from the UI
            // thread.
            private void clearAppCache() {
                new AsyncTask<Void, Void, Boolean>() {
                    private ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle("Please wait .. ");
                        progressDialog.setMessage("Cleaning cache.. ");
                        // The dialog cannot be cancelled, so the user cannot dismiss it while
                        // files are being removed.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return new FileHandler().clearFolder();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        progressDialog.dismiss();
                        // When clearFolder returns false, the dialog just closes with no message.
                        if (result) {
                            Toast.makeText(getActivity(), "Everything is good now", Toast.LENGTH_SHORT).show();
                            new FileHandler().getAllSavedFiles(getActivity());
                        }
                    }
                }.execute();
            }
        });
    }

    class SettingsAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private SettingsViewHolder holder;

        private class SettingsViewHolder {
            private TextView txtview_setting_option;
        }

        @Override
        public int getCount() {
            return array_settings.length;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The same holder pattern as the other lists: views are looked up once per inflated
            // row and reused through the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_settings_listview, parent, false);
                holder = new SettingsViewHolder();
                holder.txtview_setting_option = convertView.findViewById(R.id.txtview_setting_option);
                convertView.setTag(holder);

            } else {
                holder = (SettingsViewHolder) convertView.getTag();
            }

            // If the string array has more entries than array_icons, the text is still set but the
            // icon lookup throws. The exception is caught and, when it has a message, logged
            // instead of crashing the list.
            try {
                holder.txtview_setting_option.setText(array_settings[position]);
                holder.txtview_setting_option.setCompoundDrawablesWithIntrinsicBounds(array_icons[position], 0, 0, 0);
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e(TAG, ex.getMessage());
            }

            return convertView;
        }
    }
}
