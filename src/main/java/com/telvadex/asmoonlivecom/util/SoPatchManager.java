/*
 * Downloads a zip of native libraries, checks it against length and MD5 metadata, unpacks it,
 * installs an ABI directory and verifies it, while broadcasting download progress. The shared
 * state is one JSON string stored under "so_patch_json" in the AppUser settings. Nearly every
 * public method reads that string, changes a key and writes the whole string back. downloadSync
 * saves the server's Content-Length into that JSON before saveResponseBody reads it back as the
 * expected size, so the two must run in that order. unZipFile checks every entry path against the
 * target folder before it writes anything.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.widget.PatchProgress;
import com.dravifen.lib.app.util.AppUtil;
import com.dravifen.lib.app.util.LibraryLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态下发第三方.so的运行管理类
 */
public class SoPatchManager
{
    /**
     * 动态下发.so的总开关
     */
    public static boolean soDynamicLoadEnable()
    {
        // The switch is hard-wired off; callers see false no matter what patch info is stored.
        return false;
    }

    /**
     * Applied to the connect, read and write timeouts of each client that downloadSync builds.
     */
    private static long timeoutSeconds = 20;
    /**
     * 同步方式下载文件的方法
     * @param url 完整url
     * @param saveFilePath 保存到本地的完整路径
     * @return 下载并校验成功返回true
     */
    public static boolean downloadSync(String url, String saveFilePath)
    {
        // Blocks the calling thread, because call.execute() runs the request synchronously. The
        // result is true only if saveResponseBody returns true; an unknown length, any exception
        // or a failed check gives false.
        boolean isDownloadSuccess = false;
        SharedPreferences sp = AppUser.getInstance().getSettings();
        // If no patch info was ever stored, this default is not valid JSON, so parsing it below
        // throws and the download returns false.
        String prefPatchInfoStr = sp.getString("so_patch_json", "empty");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // 关闭OkHttp默认的压缩(gzip, deflate), 以便读取Content-Length
        Request request = new Request.Builder().addHeader("Connection", "keep-alive")
                .addHeader("Accept-Encoding","identity")
                .url(url)
                .build();
        Call call = client.newCall(request);
        Response response = null;

        try {
            response = call.execute();
            // OkHttp reports -1 when the server sends no Content-Length; without a known size,
            // progress and the length check cannot be done.
            long totalLength = response.body().contentLength();
            if (totalLength == -1)
            {
                return false;
            }
            else
            {
                JSONObject prefPatchInfo = new JSONObject(prefPatchInfoStr);
                // Stores the header length as the expected full size. saveResponseBody reads this
                // key back, and apply() updates the in-memory preferences at once, so that read
                // already sees the new value.
                prefPatchInfo.put("so_patch_so_zip_length", totalLength);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("so_patch_json", prefPatchInfo.toString());
                editor.apply();
            }

            isDownloadSuccess = saveResponseBody(response, saveFilePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isDownloadSuccess = false;
        }
        finally
        {
            if (response != null)
            {
                // Closing the response releases the connection and body, whether the save
                // succeeded or threw.
                response.close();
            }
        }

        return isDownloadSuccess;
    }

    private static boolean saveResponseBody(Response response, String saveFilePath)
    {
        // Announces the header length as the progress maximum before any bytes are read. The int
        // cast keeps listeners on an int scale.
        long totalLength = response.body().contentLength();
        sendMaxProgress((int) totalLength);

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        SharedPreferences sp = AppUser.getInstance().getSettings();
        String prefPatchInfoStr = sp.getString("so_patch_json", "empty");
        SharedPreferences.Editor editor = sp.edit();

        byte[] buffer = new byte[2048];
        try
        {
            JSONObject prefPatchInfo = new JSONObject(prefPatchInfoStr);
            // The MD5 map is stored as a JSON string nested inside the patch JSON, so it is parsed
            // a second time. A missing key throws JSONException and the method returns false.
            String soZipFileName = prefPatchInfo.getString("so_patch_so_zip_name");
            long soZipFileFullSize = prefPatchInfo.getLong("so_patch_so_zip_length");
            String fileMD5MapStr = prefPatchInfo.getString("so_patch_file_md5s");
            String soZipFileMD5 = (new JSONObject(fileMD5MapStr)).getString("so_zip");
            // 如果外部存储中同名文件的长度或md5不匹配, 删除该文件
            deleteMismatchedFile(soZipFileName, soZipFileFullSize, soZipFileMD5);

            // Bytes are streamed straight to saveFilePath in 2048-byte chunks, and nothing is held
            // in memory.
            inputStream = response.body().byteStream();
            File outputFile = new File(saveFilePath);
            outputStream = new FileOutputStream(outputFile);
            long currentProgressLength = 0;

            int byteCount;
            int reportThreshold = 0;
            // reading data from network inputStream and writing data to local file outputStream
            while ((byteCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteCount);
                currentProgressLength += byteCount;
                int percent = (int) ((currentProgressLength * 100) / totalLength);
                // Progress is sent on the first read, then only once percent passes the next
                // ten-point step. Example with totalLength 100000: the first read gives 2048 (2%),
                // is reported, and the threshold becomes 10. Six reads give 12288 (12%), and 11 >
                // 10 reports it, making the threshold 20. The next report comes at 22%, and so on.
                if (reportThreshold == 0 || (percent - 1) > reportThreshold)
                {
                    reportThreshold += 10;
                    sendProgressUpdate((int) currentProgressLength);
                }
            }

            new StringBuilder().append("trySneakyDownloadSo: length: ").append(currentProgressLength);
            outputStream.flush();
            // The stream is closed before hashing so the MD5 is computed over the fully written
            // file. The later close in finally ignores its IOException.
            closeOutputStream(outputStream);

            // 校验文件长度和md5
            if (currentProgressLength == soZipFileFullSize
                    && AppUtil.getFileMd5(outputFile).equalsIgnoreCase(soZipFileMD5))
            {
                prefPatchInfo.put("so_patch_so_zip_download_ok", true);
                editor.putString("so_patch_json", prefPatchInfo.toString());
                editor.apply();

                new StringBuilder()
                        .append("\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f,\u6587\u4ef6\u8def\u5f84\u4e3a: ")
                        .append(saveFilePath);
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeInputStream(inputStream);
            closeOutputStream(outputStream);
        }
    }

    private static void sendProgressUpdate(int currentProgressLength)
    {
        // Both progress broadcasts use one action; "so_extra_key" names which extra carries the
        // value, so a receiver can tell a progress update from a maximum.
        Intent localIntent = new Intent("so_action_on_progress");
        localIntent.putExtra("so_extra_key", "so_extra_progress");
        localIntent.putExtra("so_extra_progress", currentProgressLength);
        AppSys.getInstance().sendBroadcast(localIntent);
    }

    private static void sendMaxProgress(int maxProgress)
    {
        // Sent once per download with the total length, ahead of any progress update.
        Intent localIntent = new Intent("so_action_on_progress");
        localIntent.putExtra("so_extra_key", "so_extra_max");
        localIntent.putExtra("so_extra_max", maxProgress);
        AppSys.getInstance().sendBroadcast(localIntent);
    }

    /**
     * Swallows close failures so cleanup in finally cannot replace the method's result with an
     * exception.
     */
    private static void closeInputStream(InputStream inputStream)
    {
        if (inputStream != null)
        {
            try {
                inputStream.close();
            } catch (IOException e)
            {
            }
        }
    }

    private static void closeOutputStream(OutputStream outputStream)
    {
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * Builds the output File for a zip entry under destZipFilePath, creating any parent
     * directories. Each "/" segment's raw characters are re-decoded from ISO-8859-1 bytes as
     * GB2312. Example: "armeabi/libx.so" creates dest/armeabi and returns dest/armeabi/libx.so. An
     * entry name of just "/" splits to zero segments and returns the destination folder itself.
     */
    private static File createNestedFile(String destZipFilePath, String entryName)
    {
        String segments[] = entryName.split("/");
        String segment;
        File file = new File(destZipFilePath);

        if(segments.length > 0)
        {
            for(int i = 0;i< segments.length -1;i++)
            {
                segment = segments[i];
                try
                {
                    segment = new String(segment.getBytes("8859_1"), "GB2312" );
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                file = new File(file, segment);
            }
            new StringBuilder().append("1ret = ").append(file);
            if(!file.exists())
            {
                // Creates every missing parent directory at once; the leaf file itself is created
                // later by the caller's FileOutputStream.
                file.mkdirs();
            }
            segment = segments[segments.length -1];
            try
            {
                segment = new String( segment.getBytes("8859_1"), "GB2312" );
                new StringBuilder().append("substr = ").append(segment);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            file = new File( file, segment);
            new StringBuilder().append("2ret = ").append(file);
            return file;
        }

        return file;
    }

    /**
     * 从sp中读取下载so zip文件的url
     * @return 下载so zip文件的url
     */
    public static String checkUrl()
    {
        // Returns an empty string when no patch info is stored or the URL key is missing or
        // unparsable.
        String checkUrl = "";
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String prefPatchInfoStr = sp.getString("so_patch_json", "empty");
        if (!prefPatchInfoStr.equals("empty"))
        {
            try
            {
                JSONObject prefPatchInfo = new JSONObject(prefPatchInfoStr);
                checkUrl = prefPatchInfo.getString("so_patch_so_zip_url");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return checkUrl;
    }

    /**
     * 修改so patch过程中每一步的状态, 存储在sp中
     * @param step step key
     * @param status 状态值
     * @return 成功与否
     */
    public static boolean updateStepStatus(String step, boolean status)
    {
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String prefPatchInfoStr = sp.getString("so_patch_json", "empty");
        // With no stored patch JSON there is nothing to attach the step to, so nothing is written
        // and false is returned.
        if (prefPatchInfoStr.equals("empty"))
        {
            return false;
        }

        try
        {
            JSONObject prefPatchInfo = new JSONObject(prefPatchInfoStr);
            // Writes the whole JSON back with the step set. apply() persists to disk
            // asynchronously, but later reads in this process see the value at once.
            prefPatchInfo.put(step, status);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("so_patch_json", prefPatchInfo.toString());
            editor.apply();

            new StringBuilder().append("updateStepStatus, step: ").append(step).append(", to status: ").append(status);
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkStepStatus(String step)
    {
        SharedPreferences sp = AppUser.getInstance().getSettings();
        String prefPatchInfoStr = sp.getString("so_patch_json", "empty");

        if (!prefPatchInfoStr.equals("empty"))
        {
            try
            {
                JSONObject prefPatchInfo = new JSONObject(prefPatchInfoStr);
                // getBoolean throws for an absent key or a value that is not boolean-like; that is
                // caught and reported as false, the same as a step not yet done.
                return prefPatchInfo.getBoolean(step);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static void deleteMismatchedFile(String fileName, long fileLength, String fileMd5)
    {
        // Looks for a file with the stored zip name at the root of external storage; if none
        // exists, nothing is deleted.
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File zipFile = new File(externalStorage, fileName);

        if (zipFile.exists() && (zipFile.length() != fileLength ||
                !AppUtil.getFileMd5(zipFile).equalsIgnoreCase(fileMd5)))
        {
            zipFile.delete();
        }
    }

    /**
     * @param abiDirPath 待安装的so库路径
     * @param abiDir  非系统默认的abi目录
     * @param filesMd5 文件名到md5的映射
     * @return 安装失败或文件md5校验失败返回false, 否则返回true
     */
    public static boolean installNativeLibraryAbi(String abiDirPath, File abiDir, JSONObject filesMd5)
    {
        // Installation comes first and verification second; if installing fails, the MD5 check
        // never runs. A false result does not say which step failed.
        boolean installSuccess = LibraryLoader.installNativeLibraryAbi(new File(abiDirPath), abiDir);
        if (!installSuccess)
        {
            return false;
        }

        boolean checkSuccess = checkFilesMd5(abiDir, filesMd5);
        if (!checkSuccess)
        {
            return false;
        }

        return true;
    }

    /**
     * 检查so库所在的路径是否已添加到App的classLoader里面
     * @param abiDir so patch 动态修复的so库的路径
     * @return 如果abi addPath成功返回 true, 否则返回false
     */
    public static boolean checkAbiPath(Context context, File abiDir)
    {
        ClassLoader nowClassLoader = context.getClassLoader();
        if (nowClassLoader == null)
        {
            return false;
        }

        if (abiDir == null || !abiDir.exists())
        {
            String.format("checkAbiPath, customAbiDir %s is illegal", abiDir);
            return false;
        }

        // The directory counts as added only when the loader's toString text contains its absolute
        // path. A path that is a prefix of a longer listed path also matches.
        if (nowClassLoader.toString().contains(abiDir.getAbsolutePath()))
        {
            String.format("checkAbiPath true, customAbiDir: %s, classLoader: %s", abiDir.getAbsolutePath(),
                    nowClassLoader.toString());
            return true;
        }
        else
        {
            String.format("checkAbiPath false, customAbiDir: %s, classLoader: %s", abiDir.getAbsolutePath(),
                    nowClassLoader.toString());
            return false;
        }
    }

    /**
     * 将so库路径安装到ClassLoader的native library路径中
     */
    public static boolean installNativeLibraryAbiPath(Context context, File abiDir)
    {
        return LibraryLoader.installNativeLibraryPathWithoutException(context, abiDir);
    }

    private static boolean checkFilesMd5(File customAbiDir, JSONObject filesMd5)
    {
        File[] abiFiles = customAbiDir.listFiles();
        int fileNum = 0;

        // Only regular files are counted and hashed; subdirectories are skipped. A file whose name
        // has no entry in filesMd5 is compared against optString's empty default. The first
        // mismatch returns false without checking the rest.
        for (int i = 0; i < abiFiles.length; i++)
        {
            File itemFile = abiFiles[i];
            if (itemFile.isFile())
            {
                fileNum += 1;
                String fileName = itemFile.getName();
                String expectedMd5 = filesMd5.optString(fileName);
                String fileMd5 = AppUtil.getFileMd5(itemFile);
                if (!fileMd5.equalsIgnoreCase(expectedMd5))
                {
                    return false;
                }
            }
        }

        // An ABI directory with no regular files fails the check, so an empty install is not
        // reported as success.
        if (fileNum == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     */
    public static boolean unZipFile(File zipFile, String folderPath) {
        ZipFile zfile = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            zfile=new ZipFile(zipFile);

            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                if (ze.isDirectory()) {
                    new StringBuilder().append("ze.getName() = ").append(ze.getName());
                    // Built by string concatenation, so folderPath must end with a separator for
                    // directory entries to land inside it.
                    String dirstr = folderPath + ze.getName();

                    try {
                        dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    new StringBuilder().append("str = ").append(dirstr);

                    File f = new File(dirstr);
                    // The containment check runs before mkdir, so an entry resolving outside
                    // folderPath throws and aborts the whole unzip with false.
                    if (!isInsideFolder(folderPath, f)) {
                        throw new IOException("Zip entry outside target folder: " + ze.getName());
                    }
                    f.mkdir();
                    continue;
                }

                new StringBuilder().append("ze.getName() = ").append(ze.getName());
                // Checked twice: once on the raw entry name and once on the GB2312-re-decoded path
                // from createNestedFile, since re-decoding can change which path results.
                if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))) {
                    throw new IOException("Zip entry outside target folder: " + ze.getName());
                }
                File entryFile = createNestedFile(folderPath, ze.getName());
                if (!isInsideFolder(folderPath, entryFile)) {
                    throw new IOException("Zip entry outside target folder: " + ze.getName());
                }
                // Each file entry gets fresh streams that are closed at the end of the loop body.
                // The finally block closes only those left open when an exception interrupts an
                // entry.
                os = new BufferedOutputStream(new FileOutputStream(entryFile));
                is = new BufferedInputStream(zfile.getInputStream(ze));
                int readLen = 0;

                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                    os.write(buf, 0, readLen);
                }
                is.close();
                os.close();
            }

            zfile.close();
            // true only after every entry was written. On any exception, files already extracted
            // stay on disk and false is returned.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if (zfile != null) {
                    zfile.close();
                }
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isInsideFolder(String folderPath, File target) throws IOException
    {
        // Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
        // separator stops a sibling such as /data/libsX from passing as inside /data/libs.
        String base = new File(folderPath).getCanonicalPath();
        String path = target.getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(basePrefix);
    }

    public static void showForePatchSoDialog(Activity activity)
    {
        // Each call creates and shows a new PatchProgress for the activity, so repeated calls show
        // separate dialogs.
        PatchProgress patchProgressDialog = new PatchProgress(activity);
        patchProgressDialog.show();
    }
}
