/*
 * Dialog button handler that opens a fixed web page through an ACTION_VIEW intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bridania.baby.MyActivity;

public final class OpenDownloadPageListener implements DialogInterface.OnClickListener {

    private MyActivity activity;

    public OpenDownloadPageListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://www.appsite.example/track/download-app.html")));
        // Finishes right after the view intent starts, so this activity does not remain behind the
        // page.
        activity.finish();
    }
}
