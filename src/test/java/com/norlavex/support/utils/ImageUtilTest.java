/*
 * Robolectric tests of ImageUtil. The first checks that saveGallery stores a decodable file in the
 * MediaStore as one JPEG row and shows the success text as a toast, and that a missing file shows
 * the failure text and adds no row. The second checks byte conversion, scaling, size and density
 * conversion against numbers worked out by hand. Both tests read results only after the main
 * looper has been run.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** U1 ImageUtil: conversions and saving an image to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveGalleryAddsTheImageToTheMediaStore() throws Exception {
        // The missing-file call later in this test relies on this setting to make saveGallery
        // fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no image decodes to null
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A real 40x30 PNG gives saveGallery an image it can decode; its width is checked
            // again in the stored row.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageUtil.saveGallery(activity, source.getPath(), "saved", "failed");
        // Runs whatever saveGallery queued on the main looper, so the toast exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // The query has no filter, so the expected count of 1 means this save inserted exactly one
        // row.
        try (Cursor row = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The source is a PNG, so a JPEG MIME type shows that saveGallery re-encodes the image
            // instead of copying the file.
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(Media.MIME_TYPE)));
            assertEquals(40, row.getInt(row.getColumnIndexOrThrow(Media.WIDTH)));
            // Builds the row's content URI from its _ID, so the stored bytes can be read back and
            // checked for the JPEG start marker.
            Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, row.getString(row.getColumnIndexOrThrow(Media._ID)));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertEquals(0xFF, in.read()); // the JPEG written through the media store
                assertEquals(0xD8, in.read());
            }
        }

        // This file is never created, which sends saveGallery down its failure path.
        ImageUtil.saveGallery(activity, new File(folder.getRoot(), "missing.png").getPath(), "saved", "failed");
        ShadowLooper.idleMainLooper();
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        try (Cursor rows = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The count is still 1, so the failed save left no row behind.
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void conversions() {
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // From 300x200 the expected result is a 200x200 square, the shorter side. With true, the
        // isRecycled check below expects the input bitmap to be recycled.
        byte[] jpeg = ImageUtil.bitmapToByteArray(wide, true);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        assertTrue(wide.isRecycled());

        // A factor of 0.5 turns 100x50 into 50x25.
        Bitmap half = ImageUtil.scaleBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 0.5f);
        assertEquals(50, half.getWidth());
        assertEquals(25, half.getHeight());
        // ARGB_8888 uses 4 bytes per pixel, so 10*10*4 = 400. A null bitmap counts as 0.
        assertEquals(400, ImageUtil.getBitmapSize(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(0, ImageUtil.getBitmapSize(null));

        Activity activity = Robolectric.buildActivity(Activity.class).get(); // density 1.5
        // The delta of 0 requires results without truncation: 10*1.5+0.5 = 15.5, and for px2dip
        // 15/1.5+0.5 = 10.5.
        assertEquals(15.5f, ImageUtil.dip2px(activity, 10), 0f);
        assertEquals(10.5f, ImageUtil.px2dip(activity, 15), 0f);
    }
}
