package music.technostore.mp3player.permission;

/**
 * Told the outcome of {@link PermissionChecker#requestPermissions}.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
