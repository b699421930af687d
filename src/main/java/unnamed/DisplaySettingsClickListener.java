/*
 * Click listener that opens the system display settings screen from the activity it was given.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

public final class DisplaySettingsClickListener implements View.OnClickListener {
   public final Activity activity;

   public DisplaySettingsClickListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // If no installed activity handles this settings action, startActivity throws
      // ActivityNotFoundException and the click then does nothing.
      try {
         Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
         this.activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         // No activity handles the display settings screen; ignore the click.
      }

   }
}
