/*
 * Runs doInBackground with param off the main thread, stores the result, then posts this same
 * object to the main looper, where run calls onPostExecute with that result.
 */
package app.async;

import android.os.Looper;

public abstract class BackgroundTask<Param, Result> implements Runnable {

    public Param param;
    public Result result;

    public abstract Result doInBackground(Param param);

    public abstract void onPostExecute(Result result);

    @Override
    public final void run() {
        Looper looper = Looper.myLooper();
        if (looper != Looper.getMainLooper()) {
            result = doInBackground(param);
            MainExecutor.getInstance().postToMain(this);
        }
        else {
            onPostExecute(result);
        }
    }
}
