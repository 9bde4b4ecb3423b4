/*
 * Defines the single callback through which a CloseableReference hands back its value when closed.
 */
package references;

public interface ResourceReleaser<T> {
    void release(T value);
}
