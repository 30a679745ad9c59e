/*
 * Dialog button listener that does nothing; the adapter argument is ignored.
 */
package app.launcher;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(AppGridAdapter appGridAdapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
