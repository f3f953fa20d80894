package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravifen.lib.app.util.AppLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvadex.asmoonlivecom.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Loads pictures into views through Glide (placeholders, circle, round-corner and blur
 * transforms) and keeps the app's own picture files: camera targets and compressed uploads.
 */
public class ImageHelper {
    private static final String TAG = "ImageHelper";
    /** Compressed uploads are at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;
    /** Blur applied to locked (robot) pictures. */
    private static final int ROBOT_BLUR_RADIUS = 25;
    private static final int ROBOT_BLUR_SAMPLING = 3;
    private static final int BLUR_SAMPLING = 3;

    private static Context appContext;

    /**
     * Keeps the application context and sets up Universal Image Loader on Glide's disk cache
     * folder, so that the settings screen's cache size and cache clearing cover the pictures.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .diskCache(new UnlimitedDiskCache(Glide.getPhotoCacheDir(appContext)))
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void loadImage(String url, ImageView imageView, int placeholder) {
        GlideUtil.loadImage(imageView, url, placeholder);
    }

    /**
     * Loads the picture as a bitmap and hands it to listener.onLoadingComplete, which sets it on
     * the view itself; the placeholder shows until then.
     */
    public static void loadImage(final String url, ImageView imageView, int placeholder,
                                 final ImageLoadingListener listener) {
        listener.onLoadingStarted(url, imageView);
        Glide.with(imageView.getContext().getApplicationContext()).asBitmap().load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
                    @Override
                    protected void onResourceLoading(Drawable placeholderDrawable) {
                        view.setImageDrawable(placeholderDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        listener.onLoadingComplete(url, view, resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        view.setImageDrawable(errorDrawable);
                        listener.onLoadingFailed(url, view, new FailReason(FailReason.FailType.UNKNOWN, null));
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholderDrawable) {
                        view.setImageDrawable(placeholderDrawable);
                    }
                });
    }

    /**
     * Like loadImage, but a missing view is skipped and an empty URL just shows the placeholder.
     */
    public static void loadImageSafe(String url, ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        loadImage(url, imageView, placeholder);
    }

    public static void loadCircleImage(String url, ImageView imageView, int placeholder) {
        GlideUtil.loadCircleImage(imageView, url, placeholder);
    }

    /**
     * Round corners of radius dp, the picture centre-cropped to the view.
     */
    public static void loadRoundImage(String url, ImageView imageView, int radius, int placeholder) {
        GlideUtil.loadRectangleImage(imageView, url, dp2px(imageView, radius), placeholder);
    }

    /**
     * The home lists' cards: round corners of radius dp, as loadRoundImage.
     */
    public static void loadRoundImageForHome(String url, ImageView imageView, int radius, int placeholder) {
        loadRoundImage(url, imageView, radius, placeholder);
    }

    /**
     * Blurred with the given blur radius (the call screens' background avatar).
     */
    public static void loadBlurImage(String url, ImageView imageView, int radius, int placeholder) {
        GlideUtil.loadBlurImage(imageView, url, radius, BLUR_SAMPLING, placeholder);
    }

    /**
     * A locked picture: centre-cropped, blurred, with round corners of radius dp.
     */
    public static void loadRobotImage(String url, ImageView imageView, int radius) {
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation<Bitmap>(new CenterCrop(),
                        new BlurTransformation(ROBOT_BLUR_RADIUS, ROBOT_BLUR_SAMPLING),
                        new RoundedCornersTransformation(dp2px(imageView, radius), 0)))
                .placeholder(R.drawable.sy_shape_placeholder).error(R.drawable.sy_shape_placeholder);
        Glide.with(imageView.getContext().getApplicationContext()).load(url).apply(options).into(imageView);
    }

    /**
     * A captcha: never cached, so each load of the same URL fetches a new code.
     */
    public static void loadCodeImage(String url, ImageView imageView, int placeholder) {
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeholder).error(placeholder);
        Glide.with(imageView.getContext().getApplicationContext()).load(url).apply(options).into(imageView);
    }

    /**
     * The whole picture fitted into the view (full-screen viewers).
     */
    public static void loadGalleryImage(String url, ImageView imageView, int placeholder) {
        RequestOptions options = new RequestOptions().fitCenter().placeholder(placeholder).error(placeholder);
        Glide.with(imageView.getContext().getApplicationContext()).load(url).apply(options).into(imageView);
    }

    /**
     * A blurred copy of bitmap (stack blur); bitmap itself is left as it is.
     */
    public static Bitmap getBlurBitmap(Bitmap bitmap, int radius) {
        Bitmap blurred = FastBlurUtil.doBlur(bitmap, radius, false);
        return blurred != null ? blurred : bitmap;
    }

    /**
     * A new file for a camera shot in the app's picture folder, or null when it can't be made.
     */
    public static File createOriginalImageFile() {
        return newImageFile(appImageDir());
    }

    /**
     * A new file for a camera shot in the phone's public Pictures folder, so it shows in the
     * gallery; the app's own folder when that one can't be used.
     */
    public static File createSystemImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = appImageDir();
        }
        return newImageFile(dir);
    }

    /**
     * A file:// Uri of createOriginalImageFile, or null.
     */
    public static Uri createOriginalImageUri() {
        File file = createOriginalImageFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Scales the picture at uri (a file path, file:// or content:// Uri) down to MAX_SIDE and
     * writes it as a JPEG into the app's picture folder. Returns the new file's file:// Uri, whose
     * getPath() is the file, or null when the picture can't be read or written.
     */
    public static Uri compressOriginalImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                AppLog.e(TAG, "not a picture: " + uri);
                return null;
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options);
            File target = newImageFile(appImageDir());
            if (bitmap == null || target == null) {
                return null;
            }
            int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (decodedLongSide > MAX_SIDE) {
                float scale = (float) MAX_SIDE / decodedLongSide;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            OutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
            return Uri.fromFile(target);
        } catch (IOException e) {
            AppLog.e(TAG, "compress failed: " + e);
            return null;
        }
    }

    /**
     * Deletes the picture at uri once it has been uploaded, but only a file in the app's own
     * picture folder (a camera target or a compressed copy), never one of the user's pictures.
     */
    public static void deleteCropImageByUri(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        File file = new File(uri.getPath());
        if (file.getAbsolutePath().startsWith(appImageDir().getAbsolutePath()) && file.isFile()
                && !file.delete()) {
            AppLog.e(TAG, "could not delete " + file);
        }
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        String scheme = uri.getScheme();
        InputStream in = (scheme == null || "file".equals(scheme))
                ? new FileInputStream(uri.getPath())
                : appContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The app's picture folder on external storage, or in its private files when there is none. */
    private static File appImageDir() {
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return dir;
    }

    private static File newImageFile(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AppLog.e(TAG, "cannot create " + dir);
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
        }
        return file;
    }

    private static int dp2px(ImageView view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
