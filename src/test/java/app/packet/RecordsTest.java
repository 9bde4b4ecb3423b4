/*
 * Round-trip tests for the packet records, driven by a table. Each LAYOUTS entry names a class
 * followed by its public fields in wire order. fill sets those fields by reflection to distinct
 * values. encode builds the expected bytes without using the class: little-endian ints and longs,
 * strings ending in a zero byte, byte arrays behind a 4-byte length, and lists as their items back
 * to back. show renders every field for comparison. The main test compares toBytes, fromBytes and
 * the encrypted round trip, and two more tests pin LargeMessage's size and Rc4Cipher's keystream.
 */
package app.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordsTest {
    // Wire order of each record; a leading length/totalLength is the total, counting itself.
    private static final String[] LAYOUTS = {
        "ThreeStringRecord length firstText secondText thirdText",
        "SessionRecord length firstText version secondText",
        "StatsRecord length label version description",
        "TextEntry totalLength key value offset length",
        "LabeledText length label text note extra rank",
        "PairRecord length name kind value",
        "HostInfo length title subtitle address alias label extra version",
        "ServerConfig length firstText secondText thirdText fourthText counter fifthText sixthText limit payload",
        "NamedRecord length name code tag path host",
        "NamedBlob length name source title flags payload",
        "MessageRecord length first second third priority width alpha gamma delta primary",
        "TaggedBlob length tagValue payload",
        "RecordList length count items",
        "KeyedBlob length text data",
        "MessageList length count items",
        "DataBlock length flags payload",
        "IndexedBlock length type index count data",
        "HeaderRecord length kind fourth blobOne blobTwo",
        "CountedBlob length kind size data",
        "SizedBlob length data",
        "SizedBlob2 length body",
        "TaggedBlob2 length flags source tag payload",
        "IntPairBlock frameLength command",
        "BinaryMessage length type label flags payload",
        "ExtendedHeaderMessage length category label detail note extra versionMajor versionMinor",
        "GameListResponse totalLength flags key value",
        "LargeMessage length type timestamp flags title author source priority retries timeout limit maxSize headerBlob bodyBlob",
        "NamedMessage code text",
    };

    @Test
    public void everyRecordWritesItsLayoutAndReadsItBackPlainAndEncrypted() throws Exception {
        // A three-byte prefix forces the readers to honour the start offset instead of reading
        // from zero.
        byte[] junk = {7, 7, 7};
        for (String layout : LAYOUTS) {
            // The second pass leaves every byte array null; encode writes that as a zero length
            // with no bytes, and because show prints a null array as null but an empty one as [],
            // the readers must give back null for a zero length.
            for (boolean nulls : new boolean[] {false, true}) {
                String[] names = layout.split(" ");
                Class<?> type = Class.forName("app.packet." + names[0]);
                RecordBase record = (RecordBase) type.getConstructor().newInstance();
                fill(record, names, nulls);
                byte[] expected = encode(record, names);
                String what = layout + (nulls ? " (null arrays)" : "");
                assertArrayEquals(what, expected, record.toBytes());
                // For records led by a total, toBytes must also store the frame size in that
                // field.
                if (isTotal(names[1])) {
                    assertEquals(what, expected.length, type.getField(names[1]).get(record));
                }
                RecordBase plain = (RecordBase) type.getConstructor().newInstance();
                // fromBytes returns how many bytes it consumed, which must be the whole encoding
                // and nothing from the junk prefix.
                assertEquals(what, expected.length, plain.fromBytes(concat(junk, expected), junk.length));
                assertEquals(what, show(record, names), show(plain, names));
                byte[] encrypted = record.toEncryptedBytes();
                // The encrypted form must differ from the plain one; parseEncrypted still reports
                // the plain length.
                assertFalse(what, Arrays.equals(expected, encrypted));
                RecordBase decrypted = (RecordBase) type.getConstructor().newInstance();
                assertEquals(what, expected.length, decrypted.parseEncrypted(concat(junk, encrypted), junk.length));
                assertEquals(what, show(record, names), show(decrypted, names));
            }
        }
    }

    @Test
    public void largeMessageLengthFollowsItsDocumentedExample() {
        LargeMessage message = new LargeMessage();
        message.title = "abc";
        message.author = "de";
        message.source = "f";
        message.headerBlob = new byte[10];
        // Worked size: the three strings take 4+3+2 bytes with their terminators, headerBlob takes
        // 4+10, and the null bodyBlob takes a 4-byte zero length; the remaining 40 bytes are the
        // total field and the fixed-size numeric fields.
        assertEquals(67, message.toBytes().length);
        assertEquals(67, message.length);
        assertEquals(67, new LargeMessage().fromBytes(message.toBytes(), 0));
    }

    @Test
    public void rc4IsRc4AndItsKeystreamGoesOnAcrossCalls() {
        byte[] key = "Key".getBytes();
        // Nine bytes of known RC4 output for this key and plaintext.
        assertArrayEquals(new byte[] {(byte) 0xbb, (byte) 0xf3, 0x16, (byte) 0xe8, (byte) 0xd9, 0x40, (byte) 0xaf, 0x0a, (byte) 0xd3},
                new Rc4Cipher(key).encrypt("Plaintext".getBytes()));
        Rc4Cipher pieces = new Rc4Cipher(key);
        byte[] whole = new Rc4Cipher(key).encrypt("Plaintext".getBytes());
        // Two calls on one cipher must equal one call over the joined input, so the keystream
        // position carries over between calls.
        assertArrayEquals(whole, concat(pieces.encrypt("Plain".getBytes()), pieces.encrypt("text".getBytes())));
        // A fresh cipher with the same key decrypts, since RC4 only XORs the keystream.
        assertArrayEquals("Plaintext".getBytes(), new Rc4Cipher(key).encrypt(whole));
    }

    private static boolean isTotal(String name) {
        return name.equals("length") || name.equals("totalLength");
    }

    private static void fill(Object record, String[] names, boolean nulls) throws Exception {
        // The loop starts after a leading total because toBytes computes that field itself.
        for (int i = isTotal(names[1]) ? 2 : 1; i < names.length; i++) {
            Field field = record.getClass().getField(names[i]);
            Class<?> t = field.getType();
            if (t == int.class) {
                // count is set to 2 to match the two list items that fill creates. Other ints get
                // 0x01020304 times the field index, for example 0x02040608 at index 2, so fields
                // differ and byte order shows.
                field.set(record, names[i].equals("count") ? 2 : 0x01020304 * i);
            } else if (t == long.class) {
                field.set(record, 0x0102030405060708L * i);
            } else if (t == String.class) {
                field.set(record, "v" + i + names[i]);
            } else if (t == byte[].class) {
                // The array mixes a zero byte and a negative byte.
                field.set(record, nulls ? null : new byte[] {(byte) i, 0, -1, 5});
            } else {
                // Any other field type is taken to be a List; its element class comes from the
                // generic type argument, and its layout is looked up by simple name.
                Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                String[] itemNames = itemLayout(item);
                List<Object> items = new ArrayList<>();
                for (int n = 0; n < 2; n++) {
                    Object entry = item.getConstructor().newInstance();
                    // In the null pass only the second item gets null arrays, so each list holds
                    // one item of each kind.
                    fill(entry, itemNames, nulls && n == 1);
                    items.add(entry);
                }
                field.set(record, items);
            }
        }
    }

    private static String[] itemLayout(Class<?> type) {
        for (String layout : LAYOUTS) {
            if (layout.startsWith(type.getSimpleName() + " ")) {
                return layout.split(" ");
            }
        }
        // An element type without a LAYOUTS entry fails the test here.
        throw new AssertionError(type);
    }

    private static byte[] encode(Object record, String[] names) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = isTotal(names[1]) ? 2 : 1; i < names.length; i++) {
            Object value = record.getClass().getField(names[i]).get(record);
            if (value instanceof Integer) {
                body.write(le(4).putInt((Integer) value).array());
            } else if (value instanceof Long) {
                body.write(le(8).putLong((Long) value).array());
            } else if (value instanceof String) {
                // Strings are written as their bytes plus a zero terminator; the fill values are
                // plain ASCII.
                body.write(((String) value).getBytes());
                body.write(0);
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    body.write(encode(item, itemLayout(item.getClass())));
                }
            } else {
                byte[] bytes = (byte[]) value;
                body.write(le(4).putInt(bytes == null ? 0 : bytes.length).array());
                body.write(bytes == null ? new byte[0] : bytes);
            }
        }
        // The leading total is 4 plus the body size, so a 10-byte body gives a total of 14.
        return isTotal(names[1]) ? concat(le(4).putInt(4 + body.size()).array(), body.toByteArray()) : body.toByteArray();
    }

    private static String show(Object record, String[] names) throws Exception {
        StringBuilder text = new StringBuilder();
        // show starts at index 1, so the total field is compared as well.
        for (int i = 1; i < names.length; i++) {
            Object value = record.getClass().getField(names[i]).get(record);
            if (value instanceof byte[]) {
                value = Arrays.toString((byte[]) value);
            } else if (value instanceof List) {
                StringBuilder items = new StringBuilder();
                for (Object item : (List<?>) value) {
                    items.append('{').append(show(item, itemLayout(item.getClass()))).append('}');
                }
                value = items;
            }
            text.append(names[i]).append('=').append(value).append(' ');
        }
        return text.toString();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
