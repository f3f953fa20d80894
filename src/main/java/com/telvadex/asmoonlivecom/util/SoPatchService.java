/*
 * Installs a native library package in resumable steps on the service's worker thread and reports
 * the outcome by broadcast. onHandleIntent may first store a patch description JSON taken from the
 * intent. It then downloads a zip, checks the zip's length and MD5 against that JSON, unzips it,
 * copies the ABI files and confirms the ABI directory through SoPatchManager.checkAbiPath. Each
 * finished step is recorded through SoPatchManager step flags, so a later run skips it. The
 * private helpers all read the same "so_patch_json" preference, and ProgressReceiver turns the
 * broadcasts into listener callbacks.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.dravifen.lib.app.util.AppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SoPatchService extends IntentService {

    public SoPatchService() {
        super("SoPatchService");
    }

    /**
     * Marks the run as user-started, so a failed run also calls setForceUpgradeFlag before the
     * failure broadcast is sent.
     */
    public static void startPatchByUser(Context context) {
        Intent intent = new Intent(context, SoPatchService.class);
        intent.putExtra("byUser", true);
        context.startService(intent);
    }


    /**
     * Every early return inside the try still runs the finally block, so each run past the enable
     * check sends exactly one broadcast: finish when success is true, otherwise failure with the
     * last errorCode set. A disabled run returns before the try and broadcasts nothing.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (!SoPatchManager.soDynamicLoadEnable()) {
            return;
        }

        boolean byUser = intent != null && intent.getBooleanExtra("byUser", false);



        String errorCode = "";
        boolean success = false;
        try {
            // The JSON from the extra is saved only while the preference still holds the "empty"
            // default, so a description that is already stored wins and later extras are ignored.
            if (intent != null && intent.hasExtra("so_local_json")) {
                String json = intent.getStringExtra("so_local_json");
                SharedPreferences sp = AppUser.getInstance().getSettings();
                String localJson = sp.getString("so_patch_json", "empty");
                if (localJson.equals("empty")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("so_patch_json", json);
                    editor.apply();
                }
            }



            File abiDir = getAbiDir();
            // Fast path: if the ABI directory already checks out, nothing is downloaded or
            // unpacked and the run counts as a success.
            if (SoPatchManager.checkAbiPath(this, abiDir)) {
                //already validated
                success = true;
                return;
            }

            long start = System.currentTimeMillis();

            String url = SoPatchManager.checkUrl();
            if (TextUtils.isEmpty(url)) {
                errorCode = "err1";
                return;
            }

            String zipPath = getZipPath();
            if (TextUtils.isEmpty(zipPath)) {
                errorCode = "err2";
                return;
            }

            //download zip file
            if (!SoPatchManager.checkStepStatus("so_patch_so_zip_download_ok")) {
                // The download is skipped when its step flag is already set, but the zip on disk
                // is still validated below. A missing or corrupted file clears the flag with err4,
                // so the next run downloads it again.
                boolean succ = SoPatchManager.downloadSync(url, zipPath);
                if (!succ) {
                    errorCode = "err3";
                    return;
                }
                SoPatchManager.updateStepStatus("so_patch_so_zip_download_ok", true);
            }



            //check download zip
            File outputFile = new File(zipPath);
            if (!isSoZipValid(outputFile)) {
                SoPatchManager.updateStepStatus("so_patch_so_zip_download_ok", false);
                errorCode = "err4";
                return;
            }

            //unzip to desDir
            String unzipDir = getUnzipDir();
            if (!SoPatchManager.checkStepStatus("so_patch_unzip_ok")) {
                // Unpacks into the fixed tmpSoPatchDir under the app files directory; the unzip
                // flag makes later runs reuse these files.
                boolean succ = SoPatchManager.unZipFile(outputFile, unzipDir);
                if (!succ) {
                    errorCode = "err5";
                    return;
                }
                SoPatchManager.updateStepStatus("so_patch_unzip_ok", true);
            }


            //copy abi
            if (!SoPatchManager.checkStepStatus("so_patch_install_abi_ok")) {
                // The per-file MD5 object passed here is null when no description is stored or it
                // has no parsable "so_patch_file_md5s" entry.
                boolean succ = SoPatchManager.installNativeLibraryAbi(unzipDir, abiDir, getPatchMd5Json());
                if (!succ) {
                    errorCode = "err6";
                    return;
                }
                SoPatchManager.updateStepStatus("so_patch_install_abi_ok", true);
            }

            //try abi path
            if (SoPatchManager.checkAbiPath(this, abiDir)) {
                //setting abi path successfully
                success = true;
                return;
            }

            //try abi path now
            boolean succ = SoPatchManager.installNativeLibraryAbiPath(this, abiDir);
            if (!succ) {
                errorCode = "err8";
                return;
            }

            boolean abiPathSet = SoPatchManager.checkAbiPath(this, abiDir);

            if (!abiPathSet) {
                errorCode = "err7";
                return;
            }

            success = true;

        } catch (Exception e) {
            // Any exception from a step ends the run as err9; step flags that were set earlier
            // stay set, so a retry resumes after the last finished step.
            errorCode = "err9";
            e.printStackTrace();
        } finally {
            if (!success) {
                if (byUser) {
                    AppUser.getInstance().setForceUpgradeFlag();
                }
                sendFailureBroadcast(errorCode);
            } else {
                sendFinishBroadcast();
            }
        }
    }

    /**
     * The "so_patch_file_md5s" entry holds a JSON object stored as a string, so it is parsed
     * twice. The method returns null when nothing is stored or either parse fails.
     */
    private JSONObject getPatchMd5Json() {
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String localJson = sp.getString("so_patch_json", "empty");
        if (localJson.equals("empty")) {
            return null;
        }
        try {
            localJson = new JSONObject(localJson).getString("so_patch_file_md5s");
            return new JSONObject(localJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private String getUnzipDir() {
        String filesDir = getFilesDir().getAbsolutePath();
        final String desDir = "tmpSoPatchDir";
        return new File(filesDir, desDir).getAbsolutePath();
    }


    private File getAbiDir() {
        return AppSys.getInstance().getCustomAbiDir();
    }

    /**
     * Resolves the zip file name stored in the description against the files directory; for
     * example, a name "libs.zip" gives <filesDir>/libs.zip. An empty result makes onHandleIntent
     * stop with err2.
     */
    private String getZipPath() {
        String filesDir = getFilesDir().getAbsolutePath();
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String localJson = sp.getString("so_patch_json", "empty");
        if (localJson.equals("empty")) {
            return "";
        }
        try {
            localJson = new JSONObject(localJson).getString("so_patch_so_zip_name");
            return new File(filesDir, localJson).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void sendFinishBroadcast() {
        Intent intent = new Intent(ProgressReceiver.SO_ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.SO_EXTRA_KEY, ProgressReceiver.SO_EXTRA_FINISH);
        sendBroadcast(intent);
    }

    private void sendFailureBroadcast(String errorCode) {
        Intent intent = new Intent(ProgressReceiver.SO_ACTION_ON_PROGRESS);
        intent.putExtra(ProgressReceiver.SO_EXTRA_KEY, ProgressReceiver.SO_EXTRA_FAILURE);
        // The error code travels under the same name, SO_EXTRA_FAILURE, that is also used as the
        // key value, which is where ProgressReceiver reads it.
        intent.putExtra(ProgressReceiver.SO_EXTRA_FAILURE, errorCode);
        sendBroadcast(intent);
    }

    /**
     * The file must exist, its size must equal "so_patch_so_zip_length", and its MD5 must match
     * the "so_zip" entry ignoring case. Both the length and the "so_zip" hash come from the stored
     * description, and a JSONException from a missing key returns false.
     */
    private boolean isSoZipValid(File zip) {
        if (!zip.exists()) {
            return false;
        }


        SharedPreferences sp = AppUser.getInstance().getSettings();
        String localJson = sp.getString("so_patch_json", "empty");
        if (localJson.equals("empty")) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(localJson);
            long length = json.getLong("so_patch_so_zip_length");
            localJson = json.getString("so_patch_file_md5s");

            json = new JSONObject(localJson);
            String zipMd5 = json.getString("so_zip");
            String downloadZipMd5 = AppUtil.getFileMd5(zip);

            if (zip.length() == length && downloadZipMd5.equalsIgnoreCase(zipMd5)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Dispatches a broadcast by the value of SO_EXTRA_KEY, and reads the payload from an extra
     * named after that same value. Max defaults to 100 and progress to 0. Broadcasts that arrive
     * before setOnProgressListener is called are dropped.
     */
    public static class ProgressReceiver extends BroadcastReceiver {
        public static final String SO_ACTION_ON_PROGRESS = "so_action_on_progress";
        public static final String SO_EXTRA_KEY = "so_extra_key";
        public static final String SO_EXTRA_FINISH = "so_extra_finish";
        public static final String SO_EXTRA_MAX = "so_extra_max";
        public static final String SO_EXTRA_PROGRESS = "so_extra_progress";
        public static final String SO_EXTRA_FAILURE = "so_extra_failure";

        private OnProgressListener progressListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && progressListener != null) {
                String action = intent.getAction();
                if (SO_ACTION_ON_PROGRESS.equals(action)) {
                    String key = intent.getStringExtra(SO_EXTRA_KEY);
                    if (SO_EXTRA_MAX.equals(key)) {
                        int max = intent.getIntExtra(SO_EXTRA_MAX, 100);
                        progressListener.onMax(max);
                    } else if (SO_EXTRA_PROGRESS.equals(key)) {
                        int progress = intent.getIntExtra(SO_EXTRA_PROGRESS, 0);
                        progressListener.onProgress(progress);
                    } else if (SO_EXTRA_FAILURE.equals(key)) {
                        String errorCode = intent.getStringExtra(SO_EXTRA_FAILURE);
                        progressListener.onFailure(errorCode);
                    } else if (SO_EXTRA_FINISH.equals(key)) {
                        progressListener.onFinish();
                    }
                }
            }
        }

        public void setOnProgressListener(OnProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public interface OnProgressListener {
            void onMax(int max);

            void onProgress(int progress);

            void onFinish();

            void onFailure(String errorCode);
        }
    }

}
