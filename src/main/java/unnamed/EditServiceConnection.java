/*
 * Service connection that stores the bound service in the preferences screen's syncService field
 * on connect and clears it on disconnect. Code reading that field must allow for null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridania.baby.EditPreferences;

public final class EditServiceConnection implements ServiceConnection {
   private EditPreferences preferences;

   public EditServiceConnection(EditPreferences preferences) {
      this.preferences = preferences;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder is cast to SyncBinder, so any other binder type throws ClassCastException here.
      this.preferences.syncService = ((SyncBinder)binder).service;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.preferences.syncService = null;
   }
}
