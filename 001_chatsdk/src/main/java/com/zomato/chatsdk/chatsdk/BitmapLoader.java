/*
 * Decodes images from a content URI into bitmaps, optionally downsampled so the longer side fits a
 * limit. loadScaledBitmap makes two passes through decodeBitmap, and each pass opens a fresh
 * stream: first a bounds-only pass to read the dimensions, then a real decode with a power-of-two
 * sample size. decodeBitmap owns and always closes its stream. On OutOfMemoryError it falls back
 * to other decode settings before giving up with null.
 */
package com.zomato.chatsdk.chatsdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * A null stream is ignored, and a failing close is logged rather than thrown, so calling this
     * from a finally block never replaces the method's real result or exception.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            ZChatSDKLogger.INSTANCE.logToLogcat("ImageLoader", "close fail ".concat(String.valueOf(e)));
        }
    }

    /**
     * Returns null when the URI cannot be opened or every decode attempt runs out of memory; a
     * null URI throws IllegalArgumentException instead. When the options have inJustDecodeBounds
     * set, the result is null, but the options object receives the image size.
     */
    public static Bitmap decodeBitmap(Application application, Uri uri, BitmapFactory.Options options) {
        if (uri != null) {
            InputStream inputStream = null;
            try {
                try {
                    inputStream = application.getContentResolver().openInputStream(uri);
                    return BitmapFactory.decodeStream(inputStream, null, options);
                } catch (FileNotFoundException e) {
                    ZChatSDKLogger.INSTANCE.logToLogcat("ImageLoader", "FileNotFoundException for " + uri + e);
                    return null;
                } catch (OutOfMemoryError outOfMemoryError) {
                    // Retry with the lighter RGB_565 pixel format
                    try {
                        BitmapFactory.Options retryOptions = options != null ? options : new BitmapFactory.Options();
                        retryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        inputStream = reopen(application, uri, inputStream);
                        return BitmapFactory.decodeStream(inputStream, null, retryOptions);
                    } catch (OutOfMemoryError retryError) {
                        // Last attempt: read the bounds and decode with a sample size
                        try {
                            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
                            sampledOptions.inJustDecodeBounds = true;
                            sampledOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            inputStream = reopen(application, uri, inputStream);
                            BitmapFactory.decodeStream(inputStream, null, sampledOptions);
                            int outHeight = sampledOptions.outHeight;
                            int outWidth = sampledOptions.outWidth;
                            sampledOptions.inJustDecodeBounds = false;
                            sampledOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                sampledOptions.inPurgeable = true;
                            }
                            double heightRatio = (double) outHeight / (double) outHeight;
                            double widthRatio = (double) outWidth / (double) outWidth;
                            int roundedHeight = (int) Math.round(heightRatio);
                            int roundedWidth = (int) Math.round(widthRatio);
                            sampledOptions.inSampleSize = (roundedHeight > 1 || roundedWidth > 1) ? roundedHeight > roundedWidth ? roundedHeight >= 2 ? roundedHeight : 2 : roundedWidth >= 2 ? roundedWidth : 2 : 1;
                            inputStream = reopen(application, uri, inputStream);
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, sampledOptions);
                            if (bitmap != null) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                            }
                            return bitmap;
                        } catch (OutOfMemoryError sampledError) {
                            // With no fallbacks left, the error is logged and the caller gets null
                            // instead of the error.
                            ZChatSDKLogger.INSTANCE.logToLogcat("ImageLoader", outOfMemoryError.toString());
                            return null;
                        }
                    }
                }
            } finally {
                // Runs after every return above, fallbacks included, so the stream opened here is
                // closed on every path.
                closeQuietly(inputStream);
            }
        }
        throw new IllegalArgumentException("bad argument to loadBitmap");
    }

    private static InputStream reopen(Application application, Uri uri, InputStream previous) {
        closeQuietly(previous);
        try {
            return application.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            ZChatSDKLogger.INSTANCE.logToLogcat("ImageLoader", "FileNotFoundException for " + uri + e);
            return null;
        }
    }

    public static Bitmap loadScaledBitmap(Uri uri, Application application, int maxSize) {
        // A non-positive maxSize or a null URI skips all decoding and throws
        // IllegalArgumentException.
        if (maxSize > 0 && uri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the header: with inJustDecodeBounds the decode returns no
            // pixels but fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            decodeBitmap(application, uri, options);
            Rect rect = new Rect(0, 0, options.outWidth, options.outHeight);
            int width = rect.width();
            int height = rect.height();
            // A zero or negative size means the bounds pass produced no dimensions, so null is
            // returned without attempting the second decode.
            if (width <= 0 || height <= 0) {
                return null;
            }
            int size = width > height ? width : height;
            int sampleSize = 1;
            // Halves the longer side and doubles the sample size until it fits. For example,
            // 4000x3000 with maxSize 1000 goes 4000, 2000, 1000, giving sampleSize 4 and a decoded
            // size of about 1000x750.
            while (size > maxSize) {
                size >>>= 1;
                sampleSize <<= 1;
            }
            // Stops a sample size from shrinking the shorter side to zero. For example, 4000x3
            // with maxSize 1000 gives sampleSize 4 and 3/4 = 0, so null is returned.
            if (sampleSize <= 0 || Math.min(width, height) / sampleSize <= 0) {
                return null;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The second pass opens a new stream through decodeBitmap and asks for a mutable
            // bitmap decoded at the computed sample size.
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = sampleSize;
            return decodeBitmap(application, uri, decodeOptions);
        }
        throw new IllegalArgumentException("bad argument to getScaledBitmap");
    }
}
