package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire layout: a 4-byte total length, then count (int) and the items, each written in the
 * KeyedBlob layout with its own total length.
 */
public class MessageList extends RecordBase {
    public int length = 0;
    public int count = 0;
    public List<KeyedBlob> items = new ArrayList<>();

    @Override
    public byte[] toBytes() {
        byte[] countBytes = BinaryCodec.intToBytes(this.count);
        ByteArrayOutputStream itemStream = new ByteArrayOutputStream();
        try {
            for (KeyedBlob item : this.items) {
                itemStream.write(item.toBytes());
            }
        } catch (IOException e) {
            return null;
        }
        byte[] itemsBytes = itemStream.toByteArray();
        // The total counts its own 4-byte prefix.
        this.length = 4 + countBytes.length + itemsBytes.length;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(this.length);
        try {
            byteArrayOutputStream.write(BinaryCodec.intToBytes(this.length));
            byteArrayOutputStream.write(countBytes);
            byteArrayOutputStream.write(itemsBytes);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // Returns the number of bytes read, counted from the given offset.
    @Override
    public int fromBytes(byte[] bArr, int i) {
        this.length = BinaryCodec.readInt(bArr, i);
        this.count = BinaryCodec.readInt(bArr, i + 4);
        int i2 = 8;
        this.items = new ArrayList<>();
        for (int n = 0; n < this.count; n++) {
            KeyedBlob item = new KeyedBlob();
            i2 += item.fromBytes(bArr, i + i2);
            this.items.add(item);
        }
        return i2;
    }
}
