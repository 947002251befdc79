/*
 * Runnable that PermissionHelper posts to the main thread when a permission is already granted.
 * Running it passes the stored arrays to the callback, so the callback never runs inside
 * requestPermission.
 */
package app.audio;

public final class PermissionResultRunnable implements Runnable {

    public final PermissionHelper.PermissionCallback callback;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionResultRunnable(PermissionHelper.PermissionCallback callback, String[] permissions, int[] grantResults) {
        this.callback = callback;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public final void run() {
        this.callback.onRequestResult(this.permissions, this.grantResults);
    }
}
