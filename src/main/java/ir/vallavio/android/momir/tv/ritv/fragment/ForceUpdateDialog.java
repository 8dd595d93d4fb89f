/*
 * Shows an alert that tells the user a new version exists, with one button that opens the download
 * link through an ACTION_VIEW intent. newInstance copies the version name and link out of the
 * UpdateInfo into the fragment's arguments Bundle, and onCreateDialog reads them back from there.
 * The dialog has no other button, and the fragment is made non-cancelable, so back presses and
 * outside taps do not close it.
 */
package ir.vallavio.android.momir.tv.ritv.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ir.vallavio.android.momir.tv.ritv.R;
import ir.vallavio.android.momir.tv.ritv.models.update.UpdateInfo;

public class ForceUpdateDialog extends DialogFragment {

    private static final String ARG_VERSION_NAME = "versionName";
    private static final String ARG_DOWNLOAD_URL = "downloadUrl";

    public static ForceUpdateDialog newInstance(UpdateInfo updateInfo) {
        ForceUpdateDialog dialog = new ForceUpdateDialog();
        Bundle args = new Bundle();
        // getVersionInfo must not return null here, or this line throws a NullPointerException
        // before the dialog exists.
        args.putString(ARG_VERSION_NAME, updateInfo.getVersionInfo().getVersionName());
        args.putString(ARG_DOWNLOAD_URL, updateInfo.getVersionInfo().getDownloadUrl());
        dialog.setArguments(args);
        // This is set on the fragment rather than on the built dialog, so it applies to every
        // dialog the fragment creates.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The link is copied into a final local so that the anonymous click listener below can use
        // it.
        final String downloadUrl = getArguments().getString(ARG_DOWNLOAD_URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(getString(R.string.update_message, getArguments().getString(ARG_VERSION_NAME)))
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .create();
    }
}
