/*
 * Top-level version answer; its "versionInfo" object describes the offered version.
 */
package ir.vallavio.android.momir.tv.ritv.models.update;

public class UpdateInfo {

    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
