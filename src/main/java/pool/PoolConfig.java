/*
 * Holds the releaser for encoded image buffers, created by init. Each init call replaces it with a
 * new releaser whose release does nothing.
 */
package pool;

import memory.PooledByteBuffer;
import references.ResourceReleaser;

/**
 * getParams returns null until init has run.
 */
public class PoolConfig {
    private ResourceReleaser<PooledByteBuffer> params;

    public void init() {
        this.params = new ResourceReleaser<PooledByteBuffer>() {
            @Override
            public void release(PooledByteBuffer buffer) {
                // A buffer holds a plain array, which is left to the garbage collector.
            }
        };
    }

    /**
     * The releaser for encoded image buffers.
     */
    public ResourceReleaser<PooledByteBuffer> getParams() {
        return this.params;
    }
}
