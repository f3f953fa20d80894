/*
 * A Glide bitmap transformation that first center-crops the image to the requested size and then
 * redraws it into a new ARGB_8888 bitmap through a rounded-rectangle path, rounding only the
 * corners picked by cornerType. transform calls CenterCrop's transform and passes the result to
 * toRoundedBitmap. There, drawCorners chooses the corner radii and drawRoundRect paints the path.
 * equals, hashCode and updateDiskCacheKey all depend on radius and cornerType, so Glide treats two
 * instances with the same values as the same transformation for memory and disk caching.
 */
package com.telvadex.asmoonlivecom.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 转换圆角图片的Glide变换
 */
public class GlideRoundedCornersTransform extends CenterCrop {
    /**
     * 圆角弧度
     */
    private float radius;
    /**
     * 圆角类型
     */
    private CornerType cornerType;

    public GlideRoundedCornersTransform(float radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    private static final String ID = "com.nverkpasyhbdf.yydsuierptnvcxGlideRoundedCornersTransform.1";

    /**
     * cornerRadii holds four x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects; a pair of zeros leaves that corner square. The
     * rectangle covers the whole bitmap, so only the corners are cut.
     */
    private void drawRoundRect(float[] cornerRadii, Canvas canvas, Paint paint, Path path, int width, int height) {
        RectF rectF = new RectF(0, 0, width, height);
        path.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    private void drawCorners(Canvas canvas, Paint paint, Path path, int width, int height) {
        // Switching on a null cornerType throws NullPointerException before default is reached.
        switch (cornerType) {
            case ALL:
                drawRoundRect(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, canvas,
                        paint, path, width, height);
                break;
            case TOP_LEFT:
                drawRoundRect(new float[]{radius, radius, 0, 0, 0, 0, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case TOP_RIGHT:
                drawRoundRect(new float[]{0, 0, radius, radius, 0, 0, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case BOTTOM_RIGHT:
                drawRoundRect(new float[]{0, 0, 0, 0, radius, radius, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case BOTTOM_LEFT:
                drawRoundRect(new float[]{0, 0, 0, 0, 0, 0, radius, radius}, canvas, paint, path, width,
                        height);
                break;
            case TOP:
                drawRoundRect(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case BOTTOM:
                drawRoundRect(new float[]{0, 0, 0, 0, radius, radius, radius, radius}, canvas, paint, path, width,
                        height);
                break;
            case LEFT:
                drawRoundRect(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, canvas, paint, path, width,
                        height);
                break;
            case RIGHT:
                drawRoundRect(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case TOP_LEFT_BOTTOM_RIGHT:
                drawRoundRect(new float[]{radius, radius, 0, 0, radius, radius, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                drawRoundRect(new float[]{0, 0, radius, radius, 0, 0, radius, radius}, canvas, paint, path, width,
                        height);
                break;
            case TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT:
                drawRoundRect(new float[]{radius, radius, radius, radius, radius, radius, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            case TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT:
                drawRoundRect(new float[]{0, 0, radius, radius, radius, radius, radius, radius}, canvas, paint, path, width,
                        height);
                break;
            // Same radii as TOP, so both types draw identical output, yet because equals compares
            // cornerType they are separate cache entries.
            case TOP_LEFT_TOP_RIGHT:
                drawRoundRect(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, canvas, paint, path, width,
                        height);
                break;
            default:
                throw new RuntimeException("RoundedCorners type not belong to CornerType");
        }
    }

    /**
     * 将源 bitmap 转换成带圆角的bitmap
     */
    private Bitmap toRoundedBitmap(BitmapPool pool, Bitmap source) {

        // A null input yields null.
        if (source == null) return null;

        int width = source.getWidth();
        int height = source.getHeight();

        // Reuses a pooled bitmap of the source size when Glide has one and creates a fresh one
        // otherwise; the output keeps the cropped source's size.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // The shader maps source pixels onto whatever the paint fills, so drawing the rounded path
        // copies the image only inside it. The path lies within the source bounds, so CLAMP never
        // extends edge pixels here.
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // 按圆角类型在画布上画圆角矩形
        drawCorners(canvas, paint, new Path(), width, height);


        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        // equals, hashCode and updateDiskCacheKey all take radius and cornerType into account; the
        // three must stay consistent with one another.
        if (!(obj instanceof GlideRoundedCornersTransform)) return false;
        GlideRoundedCornersTransform other = (GlideRoundedCornersTransform) obj;
        // Float.compare treats 0.0 and -0.0 as different and NaN as equal to itself, which matches
        // the floatToIntBits used in hashCode.
        return Float.compare(radius, other.radius) == 0 && cornerType == other.cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means radius is measured in pixels of the outWidth by outHeight result,
        // not of the original image.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return toRoundedBitmap(pool,bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // ByteBuffer writes the float as 4 big-endian bytes, so every distinct radius gives a
        // distinct key. The corner type's name is hashed too, keeping disk cache entries for
        // different corner choices apart.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        messageDigest.update(cornerType.name().getBytes(Key.CHARSET));
    }

    /**
     * ID is a compile-time constant, so it is already set when this static field is computed from
     * it.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so it agrees with it.
        int result = 1955781948;
        // Combines the radius bits and the corner type with the usual multiply-by-31 step.
        result = 31 * result + Float.floatToIntBits(radius);
        result = 31 * result + (cornerType == null ? 0 : cornerType.hashCode());
        return result;
    }

    /**
     * 矩形圆角的类型
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        TOP_LEFT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_LEFT,
        TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT,
        TOP_LEFT_TOP_RIGHT
    }
}
