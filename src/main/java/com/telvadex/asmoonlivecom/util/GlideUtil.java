/*
 * Wraps Glide loading into an ImageView, with shared placeholder and error drawables and optional
 * transformations such as circle crop, rounded corners and blur. Each short overload passes a
 * default placeholder to a longer one. The longer one builds RequestOptions through buildOptions
 * and starts the request in loadWithThumbnail. Border variants first give the view a stroked
 * GradientDrawable background and matching padding.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.widget.GlideRoundedCornersTransform;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtil {

    /**
     * 普通加载
     */
    public static void loadImage(ImageView iv, Object url) {
        // The default overloads use sy_shape_placeholder both while loading and on error.
        loadImage(iv, url, R.drawable.sy_shape_placeholder);
    }

    /**
     * 圆形加载
     */
    public static void loadCircleImage(ImageView iv, Object url) {
        loadCircleImage(iv, url, R.drawable.sy_shape_placeholder);
    }

    /**
     * 模糊加载
     */
    public static void loadBlurImage(ImageView iv, Object url, int radius, int sampling) {
        loadBlurImage(iv, url, radius, sampling, R.drawable.sy_shape_placeholder);
    }

    /**
     * 模糊且圆角
     */
    public static void loadCornersBlurImage(ImageView iv, Object url, @DimenRes int cornersRadius, int blurRadius, int sampling) {
        // The blur runs before the rounded corners, so the corners are cut from the already
        // blurred image. The corner radius comes from a dimension resource resolved through the
        // application context.
        Transformation blur = new BlurTransformation(blurRadius, sampling);
        Transformation corners = new GlideRoundedCornersTransform(resolveDimenPixelSize(AppSys.getInstance(), cornersRadius), GlideRoundedCornersTransform.CornerType.ALL);
        // dontAnimate skips the crossfade from placeholder to result.
        RequestOptions options = buildOptions(R.drawable.sy_shape_placeholder, new MultiTransformation(blur, corners)).dontAnimate();
        loadWithOptions(iv, url, options);
    }

    /**
     * 圆形有边框加载
     */
    public static void loadCircleBorderImage(ImageView iv, Object url, @DimenRes int borderWidth, @ColorRes int borderColor) {
        loadCircleBorderImage(iv, url, borderWidth, borderColor, R.drawable.sy_shape_placeholder);
    }

    /**
     * 圆角加载
     */
    public static void loadRectangleImage(ImageView iv, Object url, int cornersRadius) {
        loadRectangleImage(iv, url, cornersRadius, R.drawable.sy_shape_placeholder);
    }

    /**
     * 圆角且有边框加载
     */
    public static void loadRectangleBorderImage(ImageView iv, Object url, @DimenRes int borderWidth, @ColorRes int borderColor, int cornersRadius) {
        // The background outline uses the same pixel radius that the image transformation
        // receives.
        setRectangleBorder(iv, borderWidth, borderColor, cornersRadius);
        loadRectangleImage(iv, url, cornersRadius, R.drawable.sy_shape_placeholder);
    }

    /**
     * 使用缩略图加载
     */
    public static void loadThumbnailImage(ImageView iv, Object url, float scale) {
        loadThumbnailImage(iv, url, scale, R.drawable.sy_shape_placeholder);
    }

    /**
     * Converts the border width from a dimension resource to pixels and resolves the stroke colour
     * from a colour resource.
     */
    private static void setCircleBorder(ImageView iv, @DimenRes int borderWidth, @ColorRes int borderColor) {
        int borderPx = resolveDimenPixelSize(iv.getContext(), borderWidth);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(borderPx, resolveColor(iv.getContext(), borderColor));
        // Padding equal to the stroke width keeps the image inside the drawn ring instead of
        // covering it.
        iv.setPadding(borderPx, borderPx, borderPx, borderPx);
        iv.setBackground(shape);
    }

    private static void setRectangleBorder(ImageView iv, @DimenRes int borderWidth, @ColorRes int borderColor, int cornersRadius) {
        int borderPx = resolveDimenPixelSize(iv.getContext(), borderWidth);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(borderPx, resolveColor(iv.getContext(), borderColor));
        shape.setCornerRadius(cornersRadius);
        iv.setPadding(borderPx, borderPx, borderPx, borderPx);
        iv.setBackground(shape);
    }

    /**
     * 普通加载
     */
    public static void loadImage(ImageView iv, Object url, int placeholder) {
        RequestOptions options = placeholderOptions(placeholder);
        loadWithOptions(iv, url, options);
    }

    /***
     * 圆形加载
     */
    public static void loadCircleImage(ImageView iv, Object url, int placeholder) {
        RequestOptions options = buildOptions(placeholder, new CircleCrop());
        loadWithOptions(iv, url, options);
    }

    /**
     * 模糊加载
     */
    public static void loadBlurImage(ImageView iv, Object url, int radius, int sampling, int placeholder) {
        Transformation blur = new BlurTransformation(radius, sampling);
        // BlurTransformation downscales by sampling before blurring with radius, so larger
        // sampling values mean less work and a softer result.
        RequestOptions options = buildOptions(placeholder, blur).dontAnimate();
        loadWithOptions(iv, url, options);
    }

    /**
     * 圆形有边框加载
     */
    public static void loadCircleBorderImage(ImageView iv, Object url, @DimenRes int borderWidth, @ColorRes int borderColor, int placeholder) {
        setCircleBorder(iv, borderWidth, borderColor);
        RequestOptions options = buildOptions(placeholder, new CropCircleTransformation());
        loadWithOptions(iv, url, options);
    }

    /**
     * 圆角加载
     */
    public static void loadRectangleImage(ImageView iv, Object url, int cornersRadius, int placeholder) {
        // CenterCrop first fills the view's bounds, and the corners are then rounded by
        // cornersRadius pixels with a margin of 0.
        Transformation roundedCorner = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(cornersRadius, 0));
        RequestOptions options = buildOptions(placeholder, roundedCorner);
        loadWithOptions(iv, url, options);
    }

    /**
     * 圆角加载
     */
    public static void loadRectangleImage(ImageView iv, Object url, int cornersRadius, int placeholder, RoundedCornersTransformation.CornerType cornerType) {
        // Same as the overload above, but only the corners chosen by cornerType are rounded.
        Transformation roundedCorner = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(cornersRadius, 0, cornerType));
        RequestOptions options = buildOptions(placeholder, roundedCorner);
        loadWithOptions(iv, url, options);
    }

    /**
     * 使用缩略图加载
     */
    public static void loadThumbnailImage(ImageView iv, Object url, float scale, int placeholder) {
        RequestOptions options = placeholderOptions(placeholder);
        loadWithThumbnail(iv, url, options, scale);
    }

    /**
     * A null transformation leaves the image unchanged. The same drawable is shown while loading
     * and when the load fails.
     */
    private static RequestOptions buildOptions(int placeholder, Transformation transformation) {
        RequestOptions requestOptions = new RequestOptions();
        if (transformation != null) {
            requestOptions.transform(transformation);
        }
        return 	requestOptions.placeholder(placeholder).error(placeholder);
    }

    private static RequestOptions placeholderOptions(int placeholder) {
        return 	buildOptions(placeholder, null);
    }


    private static void loadWithOptions(ImageView iv, Object url, RequestOptions options) {
        loadWithThumbnail(iv, url, options, null);
    }

    private static void loadWithThumbnail(ImageView iv, Object url, RequestOptions options, Float scale) {
        // Requests are bound to the application context rather than to an activity or fragment, so
        // they do not follow that screen's lifecycle.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(iv.getContext().getApplicationContext()).load(url).apply(options);
        // A non-null scale first loads a copy at that fraction of full size, for example 0.1f for
        // a tenth, and shows it until the full image arrives.
        if (scale != null) {
            drawableRequestBuilder.thumbnail(scale);
        }
        drawableRequestBuilder.into(iv);
    }

    private static int resolveColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * Returns the dimension as a whole number of pixels.
     */
    private static int resolveDimenPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * 将https替换为http
     */
    private static String httpsToHttp(String url) {
        // url must be non-null, and strings not starting with https are returned unchanged.
        if (url.startsWith("https")) {
            return url.replace("https", "http");
        }
        return url;
    }
}
