package app.packet;

/**
 * RC4. The keystream goes on from one encrypt call to the next, so a text cut into pieces comes
 * out as it would in one call. Encrypting again with a fresh cipher of the same key decrypts.
 */
public class Rc4Cipher {
    private final int[] state = new int[256];
    private int i = 0;
    private int j = 0;

    public Rc4Cipher(byte[] key) {
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            k = (k + state[n] + (key[n % key.length] & 0xff)) & 0xff;
            int tmp = state[n];
            state[n] = state[k];
            state[k] = tmp;
        }
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            int tmp = state[i];
            state[i] = state[j];
            state[j] = tmp;
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xff]);
        }
        return out;
    }
}
