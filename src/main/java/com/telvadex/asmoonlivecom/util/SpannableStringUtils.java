/*
 * Builds styled text one segment at a time. Each set call records a pending style on the Builder.
 * append or create then adds the current text to one shared SpannableStringBuilder, applies every
 * pending style as a span over just that text, and clears the styles, so the next segment starts
 * plain. The order is therefore: give the text, set its styles, then append the next text or
 * create.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**********************************************
 * 对TextView内的部分文字进行设置
 * 1.设置文字的前景色，背景色，或文字大小样式等
 * 2.设置文字的点击事件
 * 3.文字中插入图片
 ***********************************************/
public class SpannableStringUtils {


    /**
     * Throwing keeps the class from being instantiated even through reflection; it is used only
     * through getBuilder.
     */
    private SpannableStringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The given text becomes the first segment; styles set next apply to it until append or create
     * is called.
     */
    public static Builder getBuilder(@NonNull CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        /**
         * Sentinel for "no colour chosen". Colours are compared against it, so passing exactly
         * this value to a colour setter counts as unset and adds no span.
         */
        private int noColor = 0x12000000;

        private SpannableStringBuilder builder;
        private CharSequence text;
        /**
         * Span flags used for most spans of the current segment; applySpans resets them to
         * SPAN_EXCLUSIVE_EXCLUSIVE after each segment.
         */
        private int flags;
        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int quoteColor;
        /**
         * A value of -1 means no relative size is pending, so -1 itself can never be applied as a
         * proportion.
         */
        private float proportion;
        private float xProportion;
        private boolean hasStrikethrough;
        private boolean hasUnderline;
        private boolean hasSuperscript;
        private boolean hasSubscript;
        private boolean hasBold;
        private boolean hasItalic;
        private boolean hasBoldItalic;
        private String fontFamily;
        private Layout.Alignment alignment;

        private String url;

        private boolean hasLeadingMargin;
        private int leadingMarginFirst;
        private int leadingMarginRest;

        private boolean hasBullet;
        private int bulletGapWidth;
        private int bulletColor;

        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;


        /**
         * One context is shared by every image setter, so the last setter called provides the
         * context for the image span.
         */
        private Context context;

        /*图片*/
        private boolean hasBitmap;
        private Bitmap bitmap;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasResourceId;
        @DrawableRes
        private int resourceId;
        private boolean hasUri;
        private Uri uri;

        private ClickableSpan clickSpan;
        private boolean hasImageSpan;
        private ImageSpan imageSpan;

        /**
         * Sets every pending style to its unset state: the colours use the sentinel, the
         * proportions use -1, and the flags start as SPAN_EXCLUSIVE_EXCLUSIVE.
         */
        private Builder(@NonNull CharSequence text) {
            this.text = text;
            flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = noColor;
            backgroundColor = noColor;
            quoteColor = noColor;
            proportion = -1;
            xProportion = -1;
            builder = new SpannableStringBuilder();
        }

        /**
         * Appends the current text and covers exactly that new range with the pending spans. For
         * example, with "Hi " already built (length 3) and the text "there", every span runs from
         * 3 to 8. Each style is cleared once applied.
         */
        private void applySpans() {
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (foregroundColor != noColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor),
                        start,
                        end,
                        flags);
                foregroundColor = noColor;
            }
            if (backgroundColor != noColor) {
                builder.setSpan(new BackgroundColorSpan(backgroundColor),
                        start,
                        end,
                        flags);
                backgroundColor = noColor;
            }
            if (hasLeadingMargin) {
                builder.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest),
                        start,
                        end,
                        flags);
                hasLeadingMargin = false;
            }
            if (quoteColor != noColor) {
                // Quote and bullet spans are set with flag 0, so setFlag has no effect on them.
                builder.setSpan(new QuoteSpan(quoteColor),
                        start,
                        end,
                        0);
                quoteColor = noColor;
            }
            if (hasBullet) {
                builder.setSpan(new BulletSpan(bulletGapWidth, bulletColor),
                        start,
                        end,
                        0);
                hasBullet = false;
            }
            if (proportion != -1) {
                builder.setSpan(new RelativeSizeSpan(proportion),
                        start,
                        end,
                        flags);
                proportion = -1;
            }
            if (xProportion != -1) {
                builder.setSpan(new ScaleXSpan(xProportion),
                        start,
                        end,
                        flags);
                xProportion = -1;
            }
            if (hasStrikethrough) {
                builder.setSpan(new StrikethroughSpan(),
                        start,
                        end,
                        flags);
                hasStrikethrough = false;
            }
            if (hasUnderline) {
                builder.setSpan(new UnderlineSpan(),
                        start,
                        end,
                        flags);
                hasUnderline = false;
            }
            if (hasSuperscript) {
                builder.setSpan(new SuperscriptSpan(),
                        start,
                        end,
                        flags);
                hasSuperscript = false;
            }
            if (hasSubscript) {
                builder.setSpan(new SubscriptSpan(),
                        start,
                        end,
                        flags);
                hasSubscript = false;
            }
            if (hasBold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        flags);
                hasBold = false;
            }
            if (hasItalic) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC),
                        start,
                        end,
                        flags);
                hasItalic = false;
            }
            if (hasBoldItalic) {
                builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
                        start,
                        end,
                        flags);
                hasBoldItalic = false;
            }
            if (fontFamily != null) {
                builder.setSpan(new TypefaceSpan(fontFamily),
                        start,
                        end,
                        flags);
                fontFamily = null;
            }
            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment),
                        start,
                        end,
                        flags);
                alignment = null;
            }

            // Only one image source is applied per segment, in this priority: bitmap, drawable,
            // uri, resource id, then a ready ImageSpan. Any lower-priority source that was also
            // set stays pending and lands on the next segment.
            if (hasBitmap || hasDrawable || hasUri || hasResourceId || hasImageSpan) {
                if (hasBitmap) {
                    builder.setSpan(new ImageSpan(context, bitmap),
                            start,
                            end,
                            flags);
                    bitmap = null;
                    hasBitmap = false;
                } else if (hasDrawable) {
                    builder.setSpan(new ImageSpan(drawable),
                            start,
                            end,
                            flags);
                    drawable = null;
                    hasDrawable = false;
                } else if (hasUri) {
                    builder.setSpan(new ImageSpan(context, uri),
                            start,
                            end,
                            flags);
                    uri = null;
                    hasUri = false;
                } else if (hasResourceId) {
                    builder.setSpan(new ImageSpan(context, resourceId),
                            start,
                            end,
                            flags);
                    resourceId = 0;
                    hasResourceId = false;
                } else if (hasImageSpan) {
                    builder.setSpan(imageSpan,
                            start,
                            end,
                            flags);
                    imageSpan = null;
                    hasImageSpan = false;
                }
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan,
                        start,
                        end,
                        flags);
                clickSpan = null;
            }
            if (url != null) {
                builder.setSpan(new URLSpan(url),
                        start,
                        end,
                        flags);
                url = null;
            }
            if (hasBlur) {
                builder.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)),
                        start,
                        end,
                        flags);
                hasBlur = false;
            }


            // Restoring the default here makes a setFlag call last for one segment only.
            flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }

        /**
         * Styles set before this call go to the previous text. Styles set after it go to the new
         * text, e.g. getBuilder("a").setBold().append("b").setItalic().create() gives bold "a" and
         * italic "b".
         */
        public Builder append(@NonNull CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        /**
         * Applies the last segment and returns the shared builder; a second create call would
         * append the current text again.
         */
        public SpannableStringBuilder create() {
            applySpans();
            return builder;
        }


        public Builder setAlign(@Nullable Layout.Alignment align) {
            this.alignment = align;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int color) {
            backgroundColor = color;
            return this;
        }

        /**
         * The context is needed to build the ImageSpan from the bitmap when the segment is
         * applied.
         */
        public Builder setBitmap(@NonNull Bitmap bitmap, Context context) {
            this.bitmap = bitmap;
            this.hasBitmap = true;
            this.context = context;
            return this;
        }

        /**
         * The radius and style are passed to a BlurMaskFilter that is wrapped in a MaskFilterSpan
         * for this segment.
         */
        public Builder setBlur(float radius, BlurMaskFilter.Blur style) {
            blurRadius = radius;
            blurStyle = style;
            hasBlur = true;
            return this;
        }

        public Builder setBold() {
            hasBold = true;
            return this;
        }

        public Builder setBoldItalic() {
            hasBoldItalic = true;
            return this;
        }

        /**
         * The gap width and colour go into a BulletSpan, which is set with flag 0 rather than the
         * configured flags.
         */
        public Builder setBullet(int gapWidth, int color) {
            bulletGapWidth = gapWidth;
            bulletColor = color;
            hasBullet = true;
            return this;
        }

        public Builder setClickSpan(@NonNull ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        public Builder setDrawable(@NonNull Drawable drawable, Context context) {
            this.drawable = drawable;
            this.hasDrawable = true;
            this.context = context;
            return this;
        }

        /**
         * Replaces the span flags for the current segment only.
         */
        public Builder setFlag(int flag) {
            this.flags = flag;
            return this;
        }

        /**
         * Passing null leaves no typeface span pending for this segment.
         */
        public Builder setFontFamily(@Nullable String fontFamily) {
            this.fontFamily = fontFamily;
            return this;
        }

        public Builder setForegroundColor(@ColorInt int color) {
            foregroundColor = color;
            return this;
        }

        public Builder setImageSpan(ImageSpan span) {
            this.imageSpan = span;
            hasImageSpan = true;
            return this;
        }

        public Builder setItalic() {
            hasItalic = true;
            return this;
        }


        /**
         * first indents the segment's first line, and rest indents the lines that follow it.
         */
        public Builder setLeadingMargin(int first, int rest) {
            leadingMarginFirst = first;
            leadingMarginRest = rest;
            hasLeadingMargin = true;
            return this;
        }

        /**
         * A multiplier of the normal text size, e.g. 1.5f renders the segment 1.5 times as large;
         * -1 is reserved for "unset".
         */
        public Builder setProportion(float proportion) {
            this.proportion = proportion;
            return this;
        }

        public Builder setQuoteColor(@ColorInt int color) {
            quoteColor = color;
            return this;
        }

        /**
         * The context is needed to resolve the drawable resource when the ImageSpan is created.
         */
        public Builder setResourceId(@DrawableRes int resourceId, Context context) {
            this.resourceId = resourceId;
            this.hasResourceId = true;
            this.context = context;
            return this;
        }

        public Builder setStrikethrough() {
            hasStrikethrough = true;
            return this;
        }

        public Builder setSubscript() {
            hasSubscript = true;
            return this;
        }

        public Builder setSuperscript() {
            hasSuperscript = true;
            return this;
        }

        public Builder setUnderline() {
            hasUnderline = true;
            return this;
        }

        /**
         * The context is needed to load the image from the Uri when the ImageSpan is created.
         */
        public Builder setUri(@NonNull Uri uri, Context context) {
            this.uri = uri;
            this.hasUri = true;
            this.context = context;
            return this;
        }

        /**
         * The URL is wrapped in a URLSpan over this segment.
         */
        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * Scales only the glyph width, e.g. 2f draws the segment twice as wide; -1 is reserved for
         * "unset", as with setProportion.
         */
        public Builder setXProportion(float proportion) {
            this.xProportion = proportion;
            return this;
        }


    }
}
