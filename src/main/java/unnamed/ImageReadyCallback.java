/*
 * Single no-argument completion callback, passed through PicturePicker.startLoad to its task.
 */
package unnamed;

public interface ImageReadyCallback {

  void onDone();
}
