/*
 * Continues a promise chain. When the source settles, an error or a cancellation passes straight
 * to target. A success is fed to mapper, and the Promise it returns is linked into outer through
 * an identity mapping.
 */
package app.async;

public class ChainListener implements Promise.SettledListener {

    public final Promise target;
    public final Promise.Mapper mapper;
    public final Promise outer;

    public ChainListener(Promise source, Promise target, Promise.Mapper mapper, Promise outer) {
        this.target = target;
        this.mapper = mapper;
        this.outer = outer;
    }

    @Override
    public void onSettled(Promise mappedPromise) {
        if (mappedPromise.hasError()) {
            target.fail(mappedPromise.exception);
        } else if (mappedPromise.cancelled) {
            target.cancelPromise();
        } else {
            try {
                // The mapper must return a Promise. A ClassCastException, or any exception thrown
                // by apply, fails target instead.
                Promise promise = (Promise) mapper.apply(mappedPromise.result);
                promise.chainTo(outer, new Promise.Mapper<Object, Object>() {
                    @Override
                    public Object apply(Object input) {
                        return input;
                    }
                });
            } catch (Exception e) {
                target.fail(e);
            }
        }
    }
}
