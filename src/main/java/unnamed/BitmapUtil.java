/*
 * Image helpers for decoding and scaling bitmaps, compressing a picture into a small JPEG stream,
 * and deleting files without throwing. decodeScaledFile and decodeScaledUri decode at half
 * resolution and then pass the result through scaleToFit. compressImage needs two separate streams
 * over the same image: one to read bounds, one to decode. The static initializer looks up
 * setTargetDensity by reflection once, so setTargetDensity does nothing when the lookup failed.
 */
package unnamed;

import app.auth.SignatureGuard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BitmapUtil {
    /**
     * inSampleSize 2 halves each dimension, so the decoded bitmap has a quarter of the pixels
     * before it is scaled to maxSize.
     */
    public static Bitmap decodeScaledFile(String path, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(path, o);
        return scaleToFit(bmp, maxSize);
    }

    public static Bitmap decodeScaledUri(Context context, String iconUri, int maxSize) throws FileNotFoundException {
        Uri uri = Uri.parse(iconUri);
        // Throws FileNotFoundException when the resolver cannot open the uri; the stream is closed
        // in the finally block before scaling.
        InputStream is = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 2;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(is, null, o);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // fine
                }
            }
        }
        return scaleToFit(bmp, maxSize);
    }

    /**
     * Fits the longer side within maxSize, keeping the aspect ratio; the original is recycled
     * unless it comes back unchanged.
     */
    private static Bitmap scaleToFit(Bitmap bmp, int maxSize) {
        int actualWidth = bmp.getWidth();
        int actualHeight = bmp.getHeight();
        int newHeight, newWidth;
        // Square images take the first branch, since width equals height there.
        if (actualWidth >= actualHeight && actualWidth > maxSize) {
            newWidth = maxSize;
            // For example, 1200x800 with maxSize 300 gives newWidth 300 and newHeight 300 / 1200 *
            // 800 = 200.
            newHeight = (int) ((double) maxSize / actualWidth * actualHeight);
        } else if (actualHeight > actualWidth && actualHeight > maxSize) {
            newWidth = (int) (actualWidth * ((double) maxSize / actualHeight));
            newHeight = maxSize;
        } else {
            newHeight = actualHeight;
            newWidth = actualWidth;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
        // an image already small enough comes back as the same bitmap
        if (scaledBitmap != bmp) {
            bmp.recycle();
        }
        return scaledBitmap;
    }

    public static InputStream compressImage(InputStream imageStream, InputStream imageStream2, Context context, long[] lSize) {
        InputStream inputStream = null;
        Bitmap bm = null;
        File tempFile = null;
        BitmapFactory.Options opt;
        try {
            if (imageStream != null) {
                opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, only the dimensions are read and no pixels are
                // allocated; this uses up the first stream, so pixels come from imageStream2.
                BitmapFactory.decodeStream(imageStream, null, opt);

                imageStream.close();
                // BitmapFactory reports -1 dimensions when the data cannot be decoded, so null is
                // returned.
                if (opt.outHeight == -1 || opt.outWidth == -1) {

                    return null;
                }

                int maxsize = 854;
                // Picks the power of two nearest to how far the longer side exceeds 854. For
                // 3000x2000, 854/3000 is about 0.285, and log(0.285)/log(0.5) is about 1.81, which
                // rounds to 2, so the scale is 4 and the decode is about 750x500. For 1000 px, the
                // quotient rounds to 0, so the scale is 1.
                int scale = opt.outHeight > maxsize || opt.outWidth > maxsize
                        ? (int) Math.pow(2, (int) Math.round(Math.log((double) maxsize
                                / Math.max(opt.outHeight, opt.outWidth))
                                / Math.log(0.5)))
                        : 1;

                // A fresh Options clears inJustDecodeBounds so this second decode produces pixels.
                opt = new BitmapFactory.Options();
                opt.inSampleSize = scale;
                bm = BitmapFactory.decodeStream(imageStream2,null, opt);
                if (bm != null) {
                    // Named from the current time inside the app's files directory; createNewFile
                    // returns false if that name already exists, and null is returned then.
                    tempFile = new File(context.getFilesDir(), "." + System.currentTimeMillis());
                    if (tempFile.createNewFile() && tempFile.exists() && tempFile.canWrite()) {
                        OutputStream outstr = new BufferedOutputStream(new FileOutputStream(tempFile));
                        try {
                            // JPEG at quality 40 trades detail for a small file.
                            bm.compress(Bitmap.CompressFormat.JPEG, 40, outstr);
                        } finally {
                            outstr.close();
                        }
                    } else {

                        return null;
                    }
                    inputStream = new BufferedInputStream(new FileInputStream(tempFile));
                    // lSize is an out parameter; its first slot gets the value
                    // SignatureGuard.fileLength gives for the temp file.
                    lSize[0] = SignatureGuard.fileLength(tempFile);
                }
            }
        } catch (IOException e) {
            // sneakyThrow rethrows the IOException unchanged without a throws clause; the throw
            // keyword only satisfies the compiler.
            throw sneakyThrow(e);
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    // fine
                }
            }
            if (imageStream2 != null) {
                try {
                    imageStream2.close();
                } catch (IOException e) {
                    // fine
                }
            }
            // The decoded bitmap is recycled whether or not compression succeeded, so it is never
            // handed out.
            if (bm != null) {
                bm.recycle();
            }
            if (tempFile != null) {
                deleteFile(tempFile.getAbsolutePath());
            }
        }
        return inputStream;
    }

    /**
     * Any exception, including a null path, ends quietly with nothing deleted.
     */
    public static void deleteFile(String file) {
        try {
            if (file != null) {
                deleteQuietly(new File(file));
            }
        } catch (Exception e) {
            // swallowed
        }
    }

    public static void deleteQuietly(File file) {
        try {
            // Files that are missing or not writable are left alone; if delete fails, deleteOnExit
            // marks the file for removal when the VM exits.
            if (file != null && file.exists() && file.canWrite()) {
                if (!file.delete())
                    file.deleteOnExit();
            }
        } catch (Exception e) {
            // swallowed
        }
    }

    /**
     * Null when the platform's BitmapDrawable lacks setTargetDensity(DisplayMetrics).
     */
    private static Method setTargetDensityMethod;

    static {
        try {
            setTargetDensityMethod = BitmapDrawable.class.getMethod("setTargetDensity", DisplayMetrics.class);
        } catch (NoSuchMethodException e) {
        }
    }

    public static void setTargetDensity(BitmapDrawable drawable, DisplayMetrics metrics) {
        if (setTargetDensityMethod != null) {
            try {
                // Failures thrown by the target come back as InvocationTargetException; unchecked
                // causes are rethrown as they are, and checked ones are wrapped in
                // RuntimeException.
                SignatureGuard.hookedInvoke(setTargetDensityMethod, drawable, new Object[]{metrics});
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                else if (cause instanceof Error)
                    throw (Error) cause;
                else
                    throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                // Unexpected, but try not to fail
                Log.e("bm", "unexpected ", e);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
