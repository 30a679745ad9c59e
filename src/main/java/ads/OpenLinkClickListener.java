/*
 * Positive-button handler for the ad dialog. It opens the given URL with an ACTION_VIEW intent
 * from the ad's context. It then marks the ad dismissed and not to be shown, and interrupts the
 * rotation thread so it wakes and exits. Any failure is logged, and the flags are then left
 * untouched.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.support.Logger;

public class OpenLinkClickListener implements DialogInterface.OnClickListener {

    public final String url;

    public final AdBase ad;

    public OpenLinkClickListener(AdBase ad, String url) {
        this.ad = ad;
        this.url = url;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        Context context = ad.context;
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
			// non-Activity context.
			if (!(context instanceof Activity)) browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
			ad.dismissed = true;
            ad.shouldShow = false;
			Thread thread = ad.thread;
			if (thread != null) thread.interrupt();
		} catch (Throwable e) {
			Logger.logError(ad.logTag, "openIntent", e);
		}
	}

}
