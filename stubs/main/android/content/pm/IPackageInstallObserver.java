/*
 * Stand-in for android.content.pm.IPackageInstallObserver, an interface of old Android that
 * SDK 35 no longer has. It holds only what MoreApp.PackageInstallObserver uses.
 */
package android.content.pm;

public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);

    /**
     * Here Stub is an empty abstract class, while the interface generated by AIDL makes it extend
     * Binder.
     */
    abstract class Stub implements IPackageInstallObserver {
    }
}
