package com.tallavio.getnowat.wigets;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Helper of the places screen for a device whose GPS is off: showSettingsAlert asks the user to
 * turn it on and opens the location settings.
 */
public class GPSTracker {

    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Shows a dialog offering the location settings. "SETTINGS" opens them, "CANCEL" only closes
     * the dialog.
     */
    public void showSettingsAlert() {
        new MaterialDialog.Builder(context)
                .title("GPS is off")
                .content("GPS is not enabled. Do you want to go to the location settings?")
                .positiveText("SETTINGS")
                .negativeText("CANCEL")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
