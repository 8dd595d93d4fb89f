/*
 * Looks up the installed app's version name off the main thread and writes it to the crash log. If
 * the package lookup fails, the exception is reported instead. The task returns nothing and has no
 * callback on the main thread.
 */
package ir.vallavio.android.momir.tv.ritv.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.firebase.crash.FirebaseCrash;

public class StartupTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public StartupTask(Context context) {
        // The task keeps the application context, not the caller's, so a running task does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            FirebaseCrash.log("App started, version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrash.report(e);
        }
        return null;
    }
}
