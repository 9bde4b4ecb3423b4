/*
 * Initializes the pool configuration, then constructs an encoded decoder from its parameters.
 */
package image.bitmap;

import app.bitmap.Module;
import pool.PoolConfig;

public class DecoderRegistrar implements Module {
    public DecoderRegistrar(PoolConfig poolConfig) {
        poolConfig.init();
        new EncodedDecoder(poolConfig.getParams());
    }
}
