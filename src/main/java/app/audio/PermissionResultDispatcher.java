/*
 * Runnable that carries a permission callback with its permission and result arrays. When run, on
 * whichever thread runs it, it hands both arrays to the callback as stored.
 */
package app.audio;

public final class PermissionResultDispatcher implements Runnable {

    public final PermissionHelper.PermissionCallback callback;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionResultDispatcher(PermissionHelper.PermissionCallback callback, String[] permissions, int[] grantResults) {
        this.callback = callback;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public final void run() {
        this.callback.onRequestResult(this.permissions, this.grantResults);
    }
}
