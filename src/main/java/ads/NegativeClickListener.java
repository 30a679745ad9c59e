/*
 * Negative-button handler for the ad dialog; its onClick performs no action.
 */
package ads;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener {

    public NegativeClickListener(AdBase adBase) {
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
