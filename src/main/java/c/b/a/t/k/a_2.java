package c.b.a.t.k;

import android.util.Log;

import androidx.core.util.Pools;

public final class a_2 {

  public interface d_2 {
    public c.b.a.t.k.d_2 e();
  }

  public interface e<T> {
    public void a(T object);
  }

  public static final e<Object> a = new e<Object>() {
    @Override
    public void a(Object object) { }
  };

  @SuppressWarnings("unchecked")
  public static <T extends d_2> Pools.Pool<T> a(int size,
                                                   b_2<T> factory) {
    Pools.SynchronizedPool<T> pool = new Pools.SynchronizedPool<>(size);
    // The shared no-op ignores its argument, so this unchecked cast cannot fail when it is used.
    e<T> resetter = (e<T>) (e<?>) a;
    return new c_2<>(pool, factory, resetter);
  }

  public static final class c_2<T> implements Pools.Pool<T> {
    public final Pools.Pool<T> c_4;
    public final b_2<T> a;
    public final e<T> b;

    public c_2(Pools.Pool<T> pool, b_2<T> factory, e<T> resetter) {
      this.c_4 = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public boolean release(T t) {
      if (t instanceof d_2) {
        ((c.b.a.t.k.d_2.b_2) ((d_2) t).e()).a = true;
      }
      b.a(t);

      return c_4.release(t);
    }

    @Override
    public T acquire() {
      T result = c_4.acquire();
      // Pool empty: build a fresh object.
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof d_2) {
        ((c.b.a.t.k.d_2.b_2) ((d_2) result).e()).a = false;
      }
      return result;
    }
  }

  public interface b_2<T> {
    public T a();
  }

}
