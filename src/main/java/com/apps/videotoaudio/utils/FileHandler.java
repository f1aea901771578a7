/*
 * Manages the Video2Audio folder at the root of external storage. It creates that folder, lists
 * its files as SelectedVideo entries with size, timestamp and duration, and copies a chosen video
 * into it with spaces in the name turned into hyphens. It also renames an extracted output,
 * deletes files, reads embedded cover art and shares a file through a FileProvider.
 * getAppFolderPath creates the folder when it is missing, and CommandMapper builds output paths
 * from it. Apart from the date formatter, the handler holds no state.
 */
package com.apps.videotoaudio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.apps.videotoaudio.entities.SelectedVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileHandler {


    private static String app_folder_name = "Video2Audio";
    private static String TAG = FileHandler.class.getSimpleName();
    private SimpleDateFormat sdf;

    public FileHandler() {
    }

    /**
     * Returns the absolute path with no trailing slash, so callers append names that start with
     * "/".
     */
    protected static String getAppFolderPath() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + app_folder_name);
        if (!myDir.exists()) {
            Log.i(TAG, "Application Directory created");
            myDir.mkdirs();
        } else {
            Log.i(TAG, "Directory already found created");
        }
        return myDir.getAbsolutePath();
    }


    /**
     * Deletes only plain files at the top level and leaves subfolders alone. It returns false only
     * when the folder is missing, even if some deletions fail.
     */
    public boolean clearFolder() {
        boolean operationPerformed = false;
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + app_folder_name);
        if (myDir.exists()) {
            for (File file : myDir.listFiles()) {
                if (!file.isDirectory()) {
                    boolean is_deleted = file.delete();
                    Log.d(TAG, "File '" + file.getName() + "' is deleted ? " + is_deleted);
                }
            }
            operationPerformed = true;
        }
        return operationPerformed;
    }

    public List<SelectedVideo> getAllSavedFiles(Context c) {
        List<SelectedVideo> files = null;
        String root = Environment.getExternalStorageDirectory().toString();
        File appdir = new File(root + "/" + app_folder_name);
        // Creates the folder when it is missing, so that listFiles below reads an existing
        // directory.
        if (!appdir.exists()) {
            String folderpath = getAppFolderPath();
            Log.d(TAG, "Folder path : " + (folderpath == null ? "Nothing" : folderpath));
        }
        // An empty folder gives null, not an empty list.
        if (appdir.listFiles().length == 0) {
            return files;
        }
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // The capacity counts subfolders too, but the loop skips them.
        files = new ArrayList<SelectedVideo>(appdir.listFiles().length);
        for (File file : appdir.listFiles()) {
            if (!file.isDirectory()) {
                SelectedVideo v = new SelectedVideo();
                v.setName(file.getName());
                v.setPath(file.getAbsolutePath());
                v.setSize(file.length());
                v.setSelected(false);
                // Formats last-modified time as month/day/year with a 24-hour clock.
                v.setDatetimestamp(sdf.format(file.lastModified()));
                // One retriever serves every file and is released once after the loop.
                metaRetriever.setDataSource(c, Uri.fromFile(file));
                String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (out != null) {
                    // Keeps milliseconds as a plain number string, so "0042" becomes "42". A file
                    // with no duration metadata is left without one.
                    v.setDuration(String.valueOf(Long.parseLong(out)));
                }
                Log.d(TAG, "Video Name : " + v.getName());
                files.add(v);
            }
        }
        try {
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }


    /**
     * Renames the output that was named after the source video to the chosen name. For example,
     * source "/a/clip.mp4", target "song" and format "MP3" rename <folder>/clip.mp3 to
     * <folder>/song.mp3. The source file name must contain a dot, and the result is renameTo's.
     */
    public boolean saveClipFile(String sourcepath, String targetfilename, String format) {
        String getOnlyName = sourcepath.substring(sourcepath.lastIndexOf("/") + 1);
        String oldFileName = getOnlyName.substring(0, getOnlyName.lastIndexOf("."));
        String newFilePath = String.format("%s/%s.%s", getAppFolderPath(), targetfilename, format.toLowerCase());
        String oldFilePath = String.format("%s/%s.%s", getAppFolderPath(), oldFileName, format.toLowerCase());
        Log.d(TAG, "saving onto new File path : " + newFilePath);
        File newFile = new File(newFilePath);
        File oldFile = new File(oldFilePath);
        Log.d(TAG, "Old path : " + oldFilePath);
        Log.d(TAG, "New path :  " + newFilePath);
        return oldFile.renameTo(newFile);
    }

    public boolean removeFile(File filepath) {
        return filepath.delete();
    }

    /**
     * Copies in 1024-byte chunks and returns the destination's absolute path, or null when the
     * copy or the closing fails.
     */
    private String copyFileUsingStream(File source, File dest) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Throwable t) {
            try {
                is.close();
                os.close();
                throw t;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            is.close();
            os.close();
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String relocateSelectedFile(String srcpath) {
        String result = null;
        try {
            // Keeps the leading slash and replaces each single space with a hyphen. "/sdcard/My
            // clip.mp4" becomes <folder>/My-clip.mp4, and two spaces in a row give "--". This fits
            // CommandMapper, which splits its command on spaces.
            String filename = srcpath.substring(srcpath.lastIndexOf("/"));
            if (filename.contains(" ")) {
                String[] temp = filename.split(" ");
                int ctr = 0;
                StringBuilder builder = new StringBuilder();
                for (String s : temp) {
                    builder.append(s);
                    if (ctr++ != (temp.length - 1)) {
                        builder.append("-");
                    }
                }
                filename = builder.toString();
            }
            String destinationPath = getAppFolderPath() + filename;
            Log.d(TAG, "Destination Path : " + destinationPath);
            File sourcefile = new File(srcpath);
            File destinationfile = new File(destinationPath);
            Log.d(TAG, "Source Path : " + sourcefile.getAbsolutePath());
            Log.d(TAG, "Destination Path : " + destinationfile.getAbsolutePath());
            String newFilePath = copyFileUsingStream(sourcefile, destinationfile);
            if (newFilePath != null) {
                Log.d(TAG, "Done making file copy");
                Log.d(TAG, "New File path : " + newFilePath);

            }
            // Null when the copy failed or anything above threw.
            result = newFilePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public Bitmap getMediaThumbnailFromFile(String inputfilepath) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // A "file:/" URI is reduced to its plain path; any other string is used as it is.
            String finalpath = inputfilepath.startsWith("file:/") ? Uri.parse(inputfilepath).getPath() : inputfilepath;
            metaRetriever.setDataSource(finalpath);
            byte[] art = metaRetriever.getEmbeddedPicture();
            metaRetriever.release();
            // A file with no embedded picture makes this throw, and the catch turns that into a
            // null result.
            bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
            if (e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
        return bitmap;
    }

    public void shareFile(Context context, String outputname) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi");
        sendIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.apps.videotoaudio.fileprovider", new File(outputname)));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(sendIntent);
    }

}
