/*
 * Bridges one promise into another. When the source settles, an error or a cancellation is copied
 * to target, and a success is passed through mapper so its output succeeds target.
 */
package app.async;

public class MapListener implements Promise.SettledListener {

    public final Promise target;
    public final Promise.Mapper mapper;

    public MapListener(Promise source, Promise target, Promise.Mapper mapper) {
        this.target = target;
        this.mapper = mapper;
    }

    @Override
    public void onSettled(Promise promise) {
        if (promise.hasError()) {
            target.fail(promise.exception);
        } else if (promise.cancelled) {
            target.cancelPromise();
        } else {
            try {
                // An exception thrown by the mapper fails target instead.
                Object mapped = mapper.apply(promise.result);
                target.succeed(mapped);
            } catch (Exception e) {
                target.fail(e);
            }
        }
    }
}
