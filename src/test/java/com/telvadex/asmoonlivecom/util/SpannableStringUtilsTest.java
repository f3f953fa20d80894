/*
 * Writes an 8×8 PNG into the app's files folder and builds the text "币" with setUri pointing at
 * that file. It then checks that the first ImageSpan of the result carries a drawable, which shows
 * the picture was loaded from the uri.
 */
package com.telvadex.asmoonlivecom.util;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Styled texts built with SpannableStringUtils. */
@RunWith(RobolectricTestRunner.class)
public class SpannableStringUtilsTest {

    @Test
    public void aPictureGivenByItsUriIsLoadedForTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getFilesDir(), "coin.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SpannableStringBuilder text = SpannableStringUtils.getBuilder("币").setUri(Uri.fromFile(picture), context).create();
        // With no ImageSpan at all, indexing the empty array throws, so a missing span fails the
        // test too.
        assertNotNull(text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable());
    }
}
