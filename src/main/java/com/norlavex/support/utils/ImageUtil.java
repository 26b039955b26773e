/*
 * Static Android bitmap helpers: downloading an image over HTTP, cropping to a square JPEG byte
 * array, rendering drawables, converting dp and px, scaling, measuring size, and saving images to
 * the device gallery. Gallery saving takes two paths: one decodes a file and writes it through a
 * media store insert and output stream; the other re-encodes a screenshot to a temporary JPEG and
 * hands it to MediaStore insertImage. refreshGallery and insertGallery reach the app through
 * EglsBase.gameActivity, which must be set before they run. Many helpers log failures and return
 * null or false, or show a toast, instead of throwing.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.norlavex.support.components.EglsBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil{
    
    /**
     * Blocks on the network, so it needs a background thread. A malformed URL or I/O failure is an
     * IOException and yields null, as does running out of memory; decodeStream itself can also
     * return null for data it can't decode.
     */
    public static Bitmap uriToBitmap(String imageUrl)
    {
        try
        {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed by try-with-resources before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(input);
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    
    //Bitmap -> byte[]
    public static byte[] bitmapToByteArray(Bitmap bitmap , boolean needRecycle) 
    {    
        int width, height;
        // The square side is the shorter edge: a 300 wide by 200 high bitmap gives 200 by 200.
        // Source and target rects are equal, so the top-left region is copied without scaling.
        if (bitmap.getHeight() > bitmap.getWidth())
        {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        }
        else
        {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
        
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(square);
        
            while (true)
            {
                canvas.drawBitmap(bitmap , 
                             new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
                
                if(needRecycle)
                    bitmap.recycle();
                
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The square is encoded as JPEG at quality 100 and then recycled; the method
                // returns on the first pass once the stream closes.
                square.compress(Bitmap.CompressFormat.JPEG , 100 , out);
                square.recycle();
                byte[] jpegBytes = out.toByteArray();
                try
                {
                    out.close();
                    return jpegBytes;
                }
                catch(Exception e)
                {
                }
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
    }
    
    //drawable -> bitmap
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // getOpacity returns a PixelFormat constant. Opaque drawables therefore
        // get RGB_565 at 2 bytes per pixel, and all others get ARGB_8888 at 4. createBitmap throws
        // if the intrinsic width or height is not positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap size, so the drawable fills the new bitmap exactly.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);      
        return bitmap;
    }
    
    public static float dip2px(Context context , float dipValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so that truncating the result to int rounds to the nearest pixel; at density
        // 1.5, 10 dip gives 15.5.
        return dipValue * scale + 0.5f;
    }
    
    
    public static float px2dip(Context context , float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding offset as dip2px; at density 2.0, 30 px gives 15.5.
        return pxValue / scale + 0.5f;
    }
    
    /**
     * Bitmap 比例缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap , float scale)
    {
        Matrix matrix = new Matrix();
        matrix.postScale(scale , scale);
        // Uses the whole source with filtering on; scale 0.5 turns 200 by 100 into 100 by 50.
        return Bitmap.createBitmap(bitmap , 0 , 0 , bitmap.getWidth() , bitmap.getHeight() , matrix , true);
    }
    
    public static long getBitmapSize(Bitmap bitmap)
    {
        long size = 0L;
        // A null bitmap gives 0; from API 12 getByteCount is used, and before that rowBytes times
        // height gives the same count.
        if (bitmap != null)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                size = bitmap.getByteCount();
            else
                size = bitmap.getRowBytes() * bitmap.getHeight();
        return size;
    }
    
    
	/**
	 * 保存图片到相册 
	 */
	public static void saveGallery(Activity activity, String filePath, String succMsg, String errorMsg)
	{
        try
        {
            // Only the first directory level is created. The file object supplies the name
            // "<millis>.jpg" for the title and display name.
            File dir = new File(Environment.getExternalStorageDirectory(), "SHARE_IMAGE_EGLS");
            if(!dir.exists()){
                dir.mkdir();
            }
    		long timeStamp = System.currentTimeMillis();
    		
    		String fileName = timeStamp + ".jpg";
    		
            File  file = new File(dir, fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
    		// DATE_TAKEN is stored in milliseconds and the added and modified dates in seconds, so
    		// 12345 ms becomes 12 s.
    		long dateSeconds = timeStamp / 1000;
    		ContentValues values = new ContentValues();
    		ContentResolver resolver = activity.getContentResolver();
    		// The media store picks the row's path itself; the pixels are written through the
    		// resolver stream of the inserted uri.
    		values.put(Media.TITLE, file.getName());
    		values.put(Media.DISPLAY_NAME, file.getName());
    		values.put(Media.DATE_TAKEN, timeStamp);
    		values.put(Media.DATE_ADDED, dateSeconds);
    		values.put(Media.DATE_MODIFIED, dateSeconds);
    		values.put(Media.MIME_TYPE, "image/jpeg");
    		values.put(Media.WIDTH, bitmap.getWidth());
    		values.put(Media.HEIGHT, bitmap.getHeight());

    		// A null uri or null bitmap makes a later call throw, which lands in the catch and
    		// shows errorMsg.
    		Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
    		OutputStream outputStream = resolver.openOutputStream(uri);
    		bitmap.compress(CompressFormat.JPEG, 100, outputStream);
    		outputStream.flush();
    		outputStream.close();
    		// Clearing the values makes the update below change only the SIZE column.
    		values.clear();

    		values.put(Media.SIZE, file.length());
    		resolver.update(uri, values, null, null);
    		
    		LogUtil.toast(activity, succMsg);
        
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.toast(activity, errorMsg);
        }
        
	}

    public static boolean  saveGallery(String screenShotPath)
    {
        boolean saved = false;
        File screenShot = new File(FileUtil.absolute(screenShotPath));
        File imageDir = screenShot.getParentFile();
        // The temporary JPEG sits beside the screenshot under a fixed name and is deleted only
        // after the gallery insert succeeds.
        File tmpFile = new File(imageDir, "tmp_ScreenShot.jpg");
        
        // Returns false if either the JPEG re-encode or the gallery insert fails, and in either
        // case the temporary file is kept.
        if(saveAsJpeg(FileUtil.absolute(screenShotPath), tmpFile.getAbsolutePath()))
        {
            
            String title = System.currentTimeMillis() + ".jpg";
            
            if(insertGallery(tmpFile.getAbsolutePath(), title))
            {
                tmpFile.delete();
                saved = true;
            }
        }
        
        return saved;
    }
    
    public static void refreshGallery(String filePath)
    {
        EglsBase.gameActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }
    
    public static boolean insertGallery(String filePath, String title)
    {
        // False only when insertImage throws FileNotFoundException; any other outcome returns
        // true.
        boolean inserted = true;
        
        try
        {
            MediaStore.Images.Media.insertImage(EglsBase.gameActivity.getContentResolver(), filePath, title, null);//保存图片到sdcard
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            inserted = false;
        }
        return inserted;
    }
    
    private static boolean saveAsJpeg(String sourceFile, String targetFile)
    {
        boolean saved = true;
        // The target file is created or truncated before decoding. If the source can't be decoded,
        // bmp is null and the exception makes the result false.
        try (FileOutputStream out = new FileOutputStream(targetFile))
        {
            Bitmap bmp = BitmapFactory.decodeFile(sourceFile);
            // Re-encodes at JPEG quality 90, and the stream is closed by try-with-resources.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
           
        }catch(Exception e)
        {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }
    
}
