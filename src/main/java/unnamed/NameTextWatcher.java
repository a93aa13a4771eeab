/*
 * Keeps AddTypeDialog.name in step with the name field, trimmed at both ends after each edit; the
 * other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class NameTextWatcher implements TextWatcher {
    private AddTypeDialog dialog;

    NameTextWatcher(AddTypeDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public final void afterTextChanged(Editable editable) {
        // This also runs for setText in populate, so names set programmatically are trimmed as
        // well.
        dialog.name = editable.toString().trim();
    }
}
