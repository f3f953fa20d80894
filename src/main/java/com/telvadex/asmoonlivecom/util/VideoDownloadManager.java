/*
 * Plays a video, first checking a preferences cache that maps "uid_vid" to a local file URI, and
 * otherwise downloading the video with the system DownloadManager. enqueue starts at most one
 * download at a time and registers a receiver for the completion broadcast. When the tracked
 * download completes, the receiver records its local URI in the cache, notifies the OnPlay
 * callback and opens the file in an external player. currentOwner and downloadId tie the broadcast
 * to the request that started it.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.telvadex.asmoonlivecom.bean.VideoOwner;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadManager {

    private DownloadManager downloadManager;
    private long downloadId;
    private DownloadCompleteReceiver receiver;
    private VideoOwner currentOwner;
    private OnPlay onPlayListener;
    private Context context;

    public interface OnPlay {
        void play();
    }

    /**
     * 从缓存中查找视频路径
     */
    private String getCachedPath(VideoOwner videoOwner) {
        // The "video_list" entry is a JSON object keyed by "uid_vid". It returns null when the
        // entry is missing, unparsable or has no such key.
        SharedPreferences settings = AppUser.getInstance().getSettings();
        String videoListStr = settings.getString("video_list", null);
        String videoPath = null;
        if (videoListStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(videoListStr);
                videoPath = jsonObject.optString(videoOwner.getUid() + "_" + videoOwner.getVid(), null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoPath;
    }

    /**
     * 播放视频
     */
    private void playVideo(final String videoPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The saved path is a file:// URI; another app may read the file only through the provider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(Uri.parse(videoPath).getPath()));
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 下载视频
     */
    public void enqueue(Context context, VideoOwner videoOwner) {
        this.context = context;
        // A context that implements OnPlay is notified once the download has been saved.
        if (context instanceof OnPlay) {
            onPlayListener = (OnPlay) context;
        }

        String cachedPath = getCachedPath(videoOwner);
        // 已经下载过视频,直接播放
        if (cachedPath != null) {
            playVideo(cachedPath);
            return;
        }

        // A non-null receiver means a download is still in progress, so this request is ignored
        // until that download completes.
        if (receiver != null) {
            return;
        }
        this.currentOwner = videoOwner;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoOwner.getUrl()));
        request.setTitle("下载");
        request.setDescription("视频正在下载中...");
        request.setAllowedOverRoaming(false);
        // Saves to the app's external Movies directory as uid_vid_title, for example "12_7_clip".
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MOVIES,
                videoOwner.getUid() + "_" + videoOwner.getVid() + "_" + videoOwner.getTitle());
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        receiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, so the receiver does not depend on the calling
        // activity being alive.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Adds the uid_vid key for currentOwner to the existing map, or to a new one if there is none,
     * saves it asynchronously, then notifies the OnPlay listener.
     */
    private void saveCachedPath(String localUri) {
        SharedPreferences settings = AppUser.getInstance().getSettings();
        JSONObject jsonObject = new JSONObject();
        String videoListStr = settings.getString("video_list", null);
        SharedPreferences.Editor editor = settings.edit();
        if (videoListStr == null) {
            try {
                jsonObject.put(currentOwner.getUid() + "_" + currentOwner.getVid(), localUri);
                editor.putString("video_list", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject videoListJson = new JSONObject(videoListStr);
                videoListJson.put(currentOwner.getUid() + "_" + currentOwner.getVid(), localUri);
                editor.putString("video_list", videoListJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
        if (onPlayListener != null) {
            onPlayListener.play();
        }

    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored, but the receiver is still
                // unregistered below.
                if (downloadId == completeDownloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completeDownloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (localUri != null) {
                            saveCachedPath(localUri);
                            playVideo(localUri);
                        }

                    }
                    cursor.close();
                }
                // Clearing the receiver lets the next enqueue start a new download.
                context.unregisterReceiver(this);
                receiver = null;
            }
        }
    }
}
