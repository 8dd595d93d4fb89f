/*
 * Version name and download link offered by the version service, read by
 * ForceUpdateDialog.newInstance.
 */
package ir.vallavio.android.momir.tv.ritv.models.update;

public class VersionInfo {

    private String versionName;
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
