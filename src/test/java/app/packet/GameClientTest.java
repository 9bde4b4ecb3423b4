/*
 * Tests GameClient against a one-shot peer on the loopback interface. serve binds a server socket
 * on a free port, and its background thread reads one framed request: an 8-byte header holding the
 * total length and the command, then an encrypted SessionRecord. The thread stores that request in
 * the volatile fields and writes back canned bytes that frame builds. The first test checks what
 * reached the peer and the parsed KeyedBlob reply; the second checks that malformed replies and a
 * port with no listener give null rather than an exception.
 */
package app.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameClientTest {
    /**
     * Written by the server thread and read by the test thread, hence volatile; the thread sets
     * both before it writes the reply, so they are set once getGameInfo has its answer.
     */
    private volatile int requestCode;
    private volatile SessionRecord request;

    @Test
    public void requestReachesThePeerAndItsReplyIsParsed() throws Exception {
        KeyedBlob reply = new KeyedBlob();
        reply.text = "1002";
        reply.data = "{\"update_time\":\"3\"}".getBytes();
        SessionRecord sent = new SessionRecord();
        sent.firstText = "demo";
        sent.version = 3;
        sent.secondText = "1002";
        // The request goes out with command 10028, and the reply must come back as 10029 to be
        // accepted.
        KeyedBlob got = client(serve(frame(10029, reply.toEncryptedBytes()))).getGameInfo(sent);
        assertEquals(10028, requestCode);
        assertEquals("demo 3 1002", request.firstText + " " + request.version + " " + request.secondText);
        assertEquals("1002", got.text);
        assertArrayEquals(reply.data, got.data);
    }

    @Test
    public void badFramesAndNoPeerGiveNull() throws Exception {
        byte[] good = frame(10029, new KeyedBlob().toEncryptedBytes());
        // Each entry must give null: a bare 4-byte int, a well-formed frame with the wrong command
        // 10030, a frame missing its last two bytes, and only the first two header bytes.
        byte[][] replies = {
            BinaryCodec.intToBytes(3),
            frame(10030, new KeyedBlob().toEncryptedBytes()),
            Arrays.copyOf(good, good.length - 2),
            Arrays.copyOf(good, 2),
        };
        for (byte[] reply : replies) {
            assertNull(Arrays.toString(reply), client(serve(reply)).getGameInfo(new SessionRecord()));
        }
        // Binding and then closing yields a port number on which nothing listens, so the connect
        // itself fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertNull(client(closed.getLocalPort()).getGameInfo(new SessionRecord()));
    }

    private static GameClient client(int port) {
        GameClient client = new GameClient();
        client.host = "127.0.0.1";
        client.port = port;
        client.timeout = 3000;
        return client;
    }

    private static byte[] frame(int code, byte[] body) {
        IntPairBlock head = new IntPairBlock();
        // The frame length counts the 8-byte header too, so a 20-byte body gives 28.
        head.frameLength = 8 + body.length;
        head.command = code;
        // copyOf keeps the two header ints and pads with zeros up to the full frame size; the body
        // is then copied in after offset 8.
        byte[] out = Arrays.copyOf(head.toBytes(), 8 + body.length);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    // Answers one request with the given bytes, then closes.
    private int serve(byte[] reply) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Try-with-resources closes both the accepted socket and the server after a single
            // exchange, so each serve call answers exactly once.
            try (ServerSocket s = server; Socket peer = s.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                byte[] head = new byte[8];
                in.readFully(head);
                // The first header int is the whole frame length, so the body is that minus 8; the
                // command is read at offset 4.
                byte[] body = new byte[BinaryCodec.readInt(head, 0) - 8];
                in.readFully(body);
                SessionRecord record = new SessionRecord();
                record.parseEncrypted(body, 0);
                request = record;
                requestCode = BinaryCodec.readInt(head, 4);
                peer.getOutputStream().write(reply);
                peer.getOutputStream().flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
        return server.getLocalPort();
    }
}
