/*
 * Handles a click in the picture source dialog: item 0 opens the gallery, item 1 opens the camera
 * on newer platforms, and the remove-picture item notifies the picker's listener. Gallery and
 * camera results come back to the activity as request codes 1 and 3 for
 * PicturePicker.handleActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bridania.baby.R;

import java.io.File;

final class SourceChoiceListener implements DialogInterface.OnClickListener {
  private PicturePicker picker;
  private Activity activity;
  /**
   * True on 1.5, where the dialog has no take-photo item, so item 1 there is remove picture.
   */
  private boolean legacyPlatform;

  SourceChoiceListener(PicturePicker picker, Activity activity, boolean legacyPlatform) {
    this.picker = picker;
    this.activity = activity;
    this.legacyPlatform = legacyPlatform;
  }

  @Override
  public final void onClick(DialogInterface dialog, int item) {
    // The dialog is dismissed before any activity launch.
    dialog.dismiss();
    switch (item) {
      case 0:
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
        return;

      case 1:
        if (!legacyPlatform) {
          try { // try to launch ACTION_IMAGE_CAPTURE on new platforms
            File outputFile;
            PicturePicker.appDir.mkdirs();
            outputFile = new File(PicturePicker.appDir, PicturePicker.newFileName());
            // The picker must hold the output file before the camera returns, because
            // handleActivityResult reads imageFile for request 3.
            picker.imageFile = outputFile;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
            activity.startActivityForResult(intent, 3);
          } catch (Exception e) {
            // A failed launch, such as no camera app being present, shows a toast;
            // picker.imageFile stays set to the unused path.
            Toast.makeText(activity, R.string.photoPickerNotFoundText,
                Toast.LENGTH_LONG).show();
          }
          return;
        }
        if (picker.listener != null) {
          picker.listener.onDone();
        }
        return;

      // Item 2 exists only when removal is enabled on newer platforms.
      case 2:
        if (picker.listener != null) {
          picker.listener.onDone();
        }
        return;
    }
  }
}
