/*
 * Ties a value to the releaser that frees it. The closed flag makes close release only once, and
 * closeSafely accepts null references.
 */
package references;

import java.io.Closeable;

/**
 * Holds a value until closed; the first close hands it to the releaser, later closes do nothing.
 */
public class CloseableReference<T> implements Closeable {
    private final T value;
    private final ResourceReleaser<? super T> releaser;
    private boolean closed;

    private CloseableReference(T value, ResourceReleaser<? super T> releaser) {
        this.value = value;
        this.releaser = releaser;
    }

    public static <T> CloseableReference<T> of(T value, ResourceReleaser<? super T> releaser) {
        return new CloseableReference<>(value, releaser);
    }

    public T get() {
        // Still returns the value after close, so callers must stop using it once they have closed
        // the reference.
        return this.value;
    }

    @Override
    public void close() {
        if (!this.closed) {
            this.closed = true;
            this.releaser.release(this.value);
        }
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
