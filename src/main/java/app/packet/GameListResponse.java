/*
 * Holds a reply record made of a total length, a flags int and two length-prefixed byte fields,
 * and converts it to and from that layout. toBytes recomputes totalLength on every call; fromBytes
 * reads it but works out its own result from the fields.
 */
package app.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GameListResponse extends RecordBase {

   public int totalLength = 0;
   public int flags = 0;
   public byte[] key = null;
   public byte[] value = null;
   
   
	@Override
	public byte[] toBytes() {
		byte[] flag_bytes = BinaryCodec.intToBytes(flags);
		byte[] key_bytes = BinaryCodec.lengthPrefixBytes(key);
		byte[] value_bytes = BinaryCodec.lengthPrefixBytes(value);
		
		// The leading 4 counts the length int itself: a 3-byte key and a 5-byte value give 4 + 4 +
		// 7 + 9 = 24.
		totalLength = 4 + flag_bytes.length + key_bytes.length + value_bytes.length;
		
		byte[] len_bytes = BinaryCodec.intToBytes(totalLength);
		
		ByteArrayOutputStream tmpStream = new ByteArrayOutputStream(totalLength);
		
		try {
			tmpStream.write(len_bytes);
			tmpStream.write(flag_bytes);
			tmpStream.write(key_bytes);
			tmpStream.write(value_bytes);
		} catch (IOException e) {
			return null;
		}
		
		return tmpStream.toByteArray();
	}

	@Override
	public int fromBytes(byte[] buffer_, int offset_) {
		int readOffset = offset_ + 0;
		this.totalLength = BinaryCodec.readInt(buffer_, readOffset);
		
		readOffset = offset_ + 4;
		this.flags = BinaryCodec.readInt(buffer_, readOffset);
		
		readOffset = offset_ + 8;
		this.key = BinaryCodec.readBytes(buffer_, readOffset);
		// each byte field is prefixed by a 4-byte length
		int keyLen = (key == null ? 0 : key.length) + 4;
		
		// A null key still takes its 4-byte prefix, so value starts no earlier than offset_ + 12.
		readOffset = offset_ + 8 + keyLen;
		this.value = BinaryCodec.readBytes(buffer_, readOffset);
		int valueLen = (value == null ? 0 : value.length) + 4;
		
		// Returns the bytes consumed, at least 16, so a caller that tests for a positive count
		// accepts any read that does not throw.
		return 8 + keyLen + valueLen;
	}

}
