/*
 * Dialog button listener that dismisses the dialog and then starts an ACTION_VIEW intent for the
 * market details page of the package named in its URI.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "去市场安装": opens the market page of the Flash Player plug-in. */
class InstallClickListener implements DialogInterface.OnClickListener {
    final BasePage page;

    final Activity activity;

    InstallClickListener(BasePage page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With no app that handles the market scheme, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.adobe.flashplayer")));
    }
}
