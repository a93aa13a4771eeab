/*
 * Obtains a picture from the gallery or camera, optionally cropped, and exposes it through
 * getImagePath as a file path or media store Uri. SourceChoiceListener, set up by
 * createSourceDialog, starts the gallery (request 1) or camera (request 3). The host activity must
 * pass those results, and that of any crop started here (request 2), to handleActivityResult. The
 * no-argument and size constructors crop to a square of the given size and keep results in
 * app-private files; the listener constructor skips cropping and registers camera shots in the
 * media store. saveState and restoreState carry mode and result across recreation.
 */
package unnamed;

import app.auth.SignatureGuard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.bridania.baby.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public final class PicturePicker {

  /**
   * Names are IMG_ followed by the date, the time to the second and milliseconds; newFileName adds
   * .jpg.
   */
  private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSS");
  /**
   * Shared with SourceChoiceListener, which puts camera output here; saveStream writes its copies
   * here too.
   */
  static final File appDir = new File(Environment.getExternalStorageDirectory() + "/BabyESP");

  static boolean initialized = false;
  static Integer cachedValue = null;
  static long lastTimestamp = -1;

  /**
   * Media store Uri of the result; getImagePath prefers it over imageFile.
   */
  private String imageUri = null;
  /**
   * Visible in the package because SourceChoiceListener sets it to the camera output file before
   * launching the camera.
   */
  File imageFile = null;

  /**
   * String resource used as the source dialog's title.
   */
  private int title = R.string.icon;
  /**
   * Edge length passed to the crop activity and to the gallery scaling step. It stays zero unless
   * a constructor or restoreState sets it.
   */
  private int size;

  private boolean doCrop = true;
  private boolean saveToDcim = false;

  /**
   * Created on the first crop and reused for later crops by this instance.
   */
  private Intent cropIntent;

  /**
   * Notified by SourceChoiceListener when the remove-picture item is chosen.
   */
  OnDoneListener listener;

  public PicturePicker() {
      // do nothing
  }

  /**
   * Cropping mode with the given output size.
   */
  public PicturePicker(int requiredSize) {
    size = requiredSize;
  }

  /**
   * Journal mode: no crop and no scaling size. Camera shots are registered in the media store,
   * gallery picks keep their own Uri, and a listener handles the remove choice.
   */
  public PicturePicker(OnDoneListener aListener) {
    title = R.string.journal_pic_label;
    size = 0;
    doCrop = false;
    saveToDcim = true;
    listener = aListener;
  }

  public final String getImagePath() {
    return imageUri != null ? imageUri :
      imageFile == null ? null : imageFile.getAbsolutePath();
  }

  /**
   * Based on the timestamp, so two calls within the same millisecond give the same name.
   */
  static String newFileName() {
    Date date = new Date(System.currentTimeMillis());
    return fileNameFormat.format(date) + ".jpg";
  }

  /**
   * Reads a 4-byte big-endian length, then copies up to that many bytes into a new file in appDir;
   * a length of 0 returns null before any file is created. If imageUri is given and its content's
   * CRC32 equals the copy's, the copy is deleted and imageUri's string is returned.
   */
  public static String saveStream(ContentResolver resolver, DataInputStream inputStream, Uri imageUri)
      throws IOException {

    int dataLength = inputStream.readInt();
    if (dataLength == 0) {
      return null;
    }

    File outputFile;
    appDir.mkdirs();
    outputFile = new File(appDir, newFileName());

    int bufferSize = 8096;
    byte[] buffer = new byte[bufferSize];

    CRC32 outputCRC = new CRC32();

    BufferedOutputStream outputStream = null;
    try {
      outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      int len;
      // Each read asks for at most the remaining length, so no bytes past the declared image are
      // consumed: 20000 bytes arrive as 8096, 8096 and 3808. An early end of stream stops the copy
      // short.
      while ((len = inputStream.read(buffer, 0, dataLength > bufferSize ? bufferSize : dataLength)) != -1) {
        outputStream.write(buffer, 0, len);
        outputCRC.update(buffer, 0, len);
        dataLength -= len;
        if (dataLength <= 0) {
          break;
        }
      }

      // Closed here so the file is complete before it is checksummed or registered; the finally
      // block closes it again.
      outputStream.flush();
      outputStream.close();
      boolean copied = false;
      if (imageUri != null) {
        CRC32 inputCRC = new CRC32();
        BufferedInputStream bis = new BufferedInputStream(
            resolver.openInputStream(imageUri));
        while ((len = bis.read(buffer)) != -1) {
          inputCRC.update(buffer, 0, len);
        }
        bis.close();
        if (outputCRC.getValue() == inputCRC.getValue()) {
          copied = true;
        }
      }
      if (copied) {
        final String result = imageUri.toString();
        BitmapUtil.deleteQuietly(outputFile);
        return result;
      } else { // have to copy
        // No matching existing image, so the copy is kept and registered in the media store as a
        // JPEG, and the new row's content Uri string is returned.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        String subPath = outputFile.getAbsolutePath();
        values.put(MediaStore.Images.ImageColumns.DATA, subPath);
        values.put(MediaStore.Images.ImageColumns.SIZE, SignatureGuard.fileLength(outputFile));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
      }
    } finally {
      if (outputStream != null) {
        outputStream.close();
      }
    }
  }

  public static void startLoad(int dialogId, String instructions, String downloadPath, ImageReadyCallback callback) {
    VersionCheckTask task = new VersionCheckTask(dialogId, instructions,
      downloadPath, callback);
    task.execute();
  }

  /**
   * Returns the CRC32 of a readable regular file, or null when the path is missing, unreadable,
   * not a plain file, or reading fails.
   */
  public static Long fileChecksum(String aPath) {
    Long checksumValue = null;
    InputStream inputStream = null;
    try {
      File aFile = new File(aPath);
      if (aFile.exists() && aFile.canRead() && aFile.isFile()) {
        // compute this file's CRC32
        CRC32 aCRC = new CRC32();

        inputStream = new BufferedInputStream(new FileInputStream(aFile));
        byte[] buffer = new byte[8096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
          aCRC.update(buffer, 0, len);
        }

        checksumValue = aCRC.getValue();
      }
    } catch (Exception e) {
      // cannot read the file, no checksum
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) { // ignore
        }
      }
    }
    return checksumValue;
  }

  /**
   * Items are placed by index for SourceChoiceListener: 0 is pick photo, 1 is take photo except on
   * 1.5, and remove picture comes last. On 1.5 with removal enabled the array is pick then remove,
   * so remove sits at index 1, which the listener handles through its legacy flag.
   */
  public final Dialog createSourceDialog(final Activity activity, boolean removeIconEnabled) {
    final ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
    boolean onePointFive = "1.5".equals(Build.VERSION.RELEASE);
    int items = onePointFive ? 1 : 2;
    if (removeIconEnabled) {
      ++items;
    }
    String[] menuItems = new String[items];
    int nextItem = 0;
    menuItems[nextItem++] = activity.getString(R.string.pick_photo);
    if (!onePointFive) {
      menuItems[nextItem++] = activity.getString(R.string.take_photo);
    }
    if (removeIconEnabled) {
      menuItems[nextItem] = activity.getString(R.string.removePicture);
    }
    
    ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(
        themedContext, android.R.layout.simple_list_item_1, menuItems);
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.setTitle(title);
    // -1 leaves no item checked; the listener dismisses the dialog on the first click.
    builder.setSingleChoiceItems(menuAdapter, -1, new SourceChoiceListener(this, activity, onePointFive));
    return builder.create();
  }

  /**
   * Returns false on cancel, an unknown request code, a copy failure, or when a crop was started
   * whose request-2 result must also be passed here. It returns true otherwise, except that a crop
   * result on 1.5 also gives false.
   */
  public final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_CANCELED || resultCode == 21) { // cancelled
      return false;
    }

    boolean fromGallery;
    switch (requestCode) {
      case 1: // returning gallery selection
        fromGallery = true;
        // A fresh private file becomes the crop target for a gallery pick; without cropping,
        // imageFile is left as it was.
        if (doCrop) {
          imageFile = createTempFile(activity);
        }
        break;

      case 2: // returning from crop
        // On newer platforms the crop was asked to return its bitmap in the data extra, so the
        // bitmap is written to imageFile as a full-quality JPEG. True is returned even if no
        // bitmap came back or saving failed. On 1.5 the crop wrote straight to its output file and
        // false is returned.
        boolean onePointFive = "1.5".equals(Build.VERSION.RELEASE);
        if (!onePointFive) { // save bitmap in app data
          final Bundle extras = data.getExtras();
          if (extras != null) {
            final Bitmap photo = (Bitmap) extras.getParcelable("data");
            if (photo != null) {
              FileOutputStream out = null;
              try {
                out = new FileOutputStream(imageFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                photo.recycle();
              } catch (IOException e) {
                Log.e("pic-util", "error saving cropped image", e);
              } finally {
                if (out != null) {
                  try {
                    out.close();
                  } catch (IOException e) {
                  }
                }
              }
            }
          }
          return true;
        }
        return false;

      case 3: // picture just taken
        // SourceChoiceListener already pointed imageFile at the camera's output file.
        fromGallery = false;
        break;

      default:
        return false;
    }

    File file;
    try {
      // In cropping mode, camera shots are moved from appDir into a private temp file by copy then
      // delete, so imageFile ends up in app storage.
      if (!saveToDcim && !fromGallery) {
        file = createTempFile(activity);
        ExportHelper.copyFile(imageFile, file);
        BitmapUtil.deleteFile(imageFile.getAbsolutePath());
        imageFile = file;
      } else if (saveToDcim && !fromGallery) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        String subPath = imageFile.getAbsolutePath();
        values.put(MediaStore.Images.ImageColumns.DATA, subPath);
        values.put(MediaStore.Images.ImageColumns.SIZE, SignatureGuard.fileLength(imageFile));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
      }
    } catch (IOException e) {
      Log.e("pic-util", "error ", e);
      return false;
    }

    boolean cropBeingDone = false;
    try {
      if (doCrop) {
        // On 1.5 the crop intent is pinned to a specific camera app component.
        if (cropIntent == null) {
          cropIntent = new Intent("com.android.camera.action.CROP");
          if ("1.5".equals(Build.VERSION.RELEASE)) {
            cropIntent.setClassName("com.android.camera", "com.android.camera.CropImage");
          }
        }
        file = imageFile;
        Intent localIntent = cropIntent;
        // On 1.5 the crop writes its result to the file given as output, with aspect set to size
        // on both axes. Newer platforms get a 1:1 crop that returns the bitmap in the result
        // instead.
        if ("1.5".equals(Build.VERSION.RELEASE)) {
          // it comes from either the camera or gallery
          if (fromGallery) {
            localIntent.setData(data.getData());
          } else {
            localIntent.setDataAndType(Uri.fromFile(file), "image/*");
          }

          localIntent.putExtra("noFaceDetection", false);
          localIntent.putExtra("outputX", size);
          localIntent.putExtra("outputY", size);
          localIntent.putExtra("aspectX", size);
          localIntent.putExtra("aspectY", size);
          localIntent.putExtra("scale", true);
          localIntent.putExtra("output", Uri.fromFile(file));

          // The crop starts only if some activity can handle it; otherwise the uncropped handling
          // below runs.
          cropBeingDone = canResolveIntent(activity, localIntent);
          if (cropBeingDone) {
            activity.startActivityForResult(localIntent, 2);
          }
        } else {
          if (fromGallery) {
            localIntent.setData(data.getData());
            // A mimeType extra from the picker, when present, replaces the generic type on the
            // crop data.
            String mimeType = data.getStringExtra("mimeType");
            if (mimeType != null) {
              localIntent.setDataAndType(data.getData(), mimeType);
            }
          } else {
            localIntent.setDataAndType(Uri.fromFile(file), "image/*");
          }

          localIntent.putExtra("noFaceDetection", false);
          localIntent.putExtra("crop", "true");
          localIntent.putExtra("aspectX", 1);
          localIntent.putExtra("aspectY", 1);
          localIntent.putExtra("outputX", size);
          localIntent.putExtra("outputY", size);
          localIntent.putExtra("return-data", true);
          localIntent.putExtra("scale", true);
          
          cropBeingDone = canResolveIntent(activity, localIntent);
          if (cropBeingDone) {
            activity.startActivityForResult(localIntent, 2);
          }
        }
      }
    } catch (Exception e) {
      // Any failure while preparing or launching the crop falls back to the uncropped handling
      // below.
      Log.e("pic-util", "error", e);
      cropBeingDone = false;
    }

    // No crop is pending, so the result is finished here. Journal gallery picks keep the picked
    // Uri as it is. Other gallery picks are decoded scaled to size and written to imageFile as
    // PNG, and a failure clears imageFile. Camera shots need no further work.
    if (!cropBeingDone || ! doCrop) {
      if (fromGallery && saveToDcim) {
        imageUri = data.getData().toString();
      } else if (fromGallery) {
        // scale the picked image and save it to the image file
        Uri selectedImage = data.getData();
        FileOutputStream bos = null;
        try {
          Bitmap bitmap = BitmapUtil.decodeScaledUri(activity, selectedImage
              .toString(), size);
          bos = new FileOutputStream(imageFile);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100,  bos);
          bos.flush();
          bitmap.recycle();
        } catch (Exception e) {
          Log.e("pic-util", "error getting bitmap", e);
          imageFile = null;
        } finally {
          if (bos != null) {
            try {
              bos.close();
            } catch (IOException e) {}
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Creates an empty file in app-private storage named after the current time in milliseconds. The
   * world-readable and world-writable modes open it to other apps, such as a crop activity given
   * its Uri. A failure is only printed, and the File is returned either way.
   */
  private static File createTempFile(Activity activity) {
    File file = new File(activity.getFilesDir(), Long.toString(System.currentTimeMillis()));
    try {
      activity.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE).close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file;
  }

  /**
   * True when at least one activity matches the intent as a default-category handler.
   */
  private static boolean canResolveIntent(Context context, Intent intent) {
    return context.getPackageManager().queryIntentActivities(
      intent, PackageManager.MATCH_DEFAULT_ONLY
    ).size() > 0;
  }

  /**
   * imageUri and imageFile are written only when set, so their keys may be absent.
   */
  public final void saveState(Bundle outState) {
    outState.putInt("title", title);
    outState.putInt("size", size);
    outState.putBoolean("doCrop", doCrop);
    outState.putBoolean("saveDCIM", saveToDcim);
    if (imageUri != null) {
      outState.putString("iconUri", imageUri);
    }
    if (imageFile != null) {
      outState.putString("iconFile", imageFile.getAbsolutePath());
    }
  }

  /**
   * Defaults apply for missing keys, and size falls back to 100 rather than the constructors' 0.
   * imageUri and imageFile keep their current values when no string was saved.
   */
  public final void restoreState(Bundle bundle) {
    title = bundle.getInt("title", R.string.icon);
    size = bundle.getInt("size", 100);
    doCrop = bundle.getBoolean("doCrop", true);
    saveToDcim = bundle.getBoolean("saveDCIM", false);
    String uri = bundle.getString("iconUri");
    if (uri != null) {
      imageUri = uri;
    }
    String file = bundle.getString("iconFile");
    if (file != null) {
      imageFile = new File(file);
    }
  }

}
