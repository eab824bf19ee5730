/*
 * Adapts a WebSocket client connection to the java.net.Socket stream API. Binary frames from the
 * inner client are queued as byte arrays and read back through the input stream, while written
 * bytes are buffered and sent as binary frames. The constructor blocks until the handshake
 * completes or 10 seconds pass. Close, a server close and a client error all end the input stream;
 * an error also makes a later read throw.
 */
package com.galbero.webcontrol.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket client implemented as a TCP Socket.
 *
 * This class will be wrapped as a {@link java.net.Socket}. Simply using
 * {@code new WebSocketSocket(uri).getInputStream()} to access WebSocket
 * as a stream.
 */
public class WebSocketSocket extends Socket {

    private final URI uri;

    private final WSClient client;

    private final WSInputStream in = new WSInputStream();
    private final WSOutputStream out = new WSOutputStream();

    /**
     * Volatile because close sets it on the caller's thread while onMessage reads it on the
     * client's thread.
     */
    private volatile boolean closed = false;

    /**
     * Create a new socket with a remote WebSocket server.
     *
     * @param serverUri server's url
     *
     * @throws URISyntaxException if uri is invalid
     * @throws IOException when IO exceptions occur
     * @throws InterruptedException when waiting handshake is interrupted
     */
    public WebSocketSocket(String serverUri)
            throws URISyntaxException, IOException, InterruptedException {
        uri = new URI(serverUri);
        client = new WSClient(uri);
        // A false result means the handshake did not complete within the timeout, so the client is
        // closed before the IOException is thrown.
        if (!client.connectBlocking(10, TimeUnit.SECONDS)) {
            client.close();
            throw new IOException("WebSocket handshake timeout: " + serverUri);
        }
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    @Override
    public synchronized void close() throws IOException {
        // A repeat call returns at once. Output is flushed while the connection is still open,
        // then the WebSocket is closed, then end of stream wakes any reader blocked on the queue.
        if (closed) return;
        closed = true;
        out.closeInternal();
        try {
            client.closeBlocking();
        } catch (InterruptedException e) { /* ignore */ }
        in.markEndOfStream();
    }

    private class WSClient extends WebSocketClient {

        WSClient(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {

        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Frames that arrive after close are discarded.
            if (!WebSocketSocket.this.closed) {
                WebSocketSocket.this.in.enqueue(bytes);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            WebSocketSocket.this.in.markEndOfStream();
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
            WebSocketSocket.this.in.signalError(ex);
        }
    }

    private static class WSInputStream extends InputStream {
        /**
         * Holds one array per received frame; an empty array queued by markEndOfStream is the
         * wake-up marker.
         */
        private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        /**
         * The frame being consumed and the read position in it, used only by the read methods.
         */
        private byte[] current = null;
        private int idx = 0;

        private volatile boolean eos = false;

        private volatile IOException error = null;

        void enqueue(ByteBuffer data) {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            queue.add(bytes);
        }

        void markEndOfStream() {
            eos = true;
            // The empty array wakes a reader that is blocked in take().
            queue.add(new byte[0]);
        }

        void signalError(Exception e) {
            // Bytes left in the current frame can still be read; after that, the next read throws
            // even if frames remain queued.
            error = new IOException(e);
            markEndOfStream();
        }

        @Override
        public int read() throws IOException {
            byte[] buf = ensureBuffer(1);
            if (buf == null) return -1;  // EOF
            // The mask maps a byte to 0..255 (byte -1 becomes 255), so -1 is left to mean end of
            // stream.
            return buf[idx++] & 0x00FF;
        }

        @Override
        public int read(byte[] b, int off, int len)
                throws IOException {
            if (len == 0) return 0;
            byte[] buf = ensureBuffer(len);
            if (buf == null) return -1;  // EOF
            // At most the rest of the current frame is returned: if 100 bytes are asked for and 40
            // remain, the call returns 40.
            int n = Math.min(len, buf.length - idx);
            System.arraycopy(buf, idx, b, off, n);
            idx += n;
            return n;
        }

        private byte[] ensureBuffer(int minSize) throws IOException {
            byte[] buf;

            // Loops until a frame with unread bytes is found; empty frames that arrive before end
            // of stream are skipped.
            while ((buf = current) == null || idx >= buf.length) {
                if (error != null) {
                    throw error;
                }
                if (eos && queue.isEmpty()) {
                    return null;
                }
                try {
                    buf = current = queue.take();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                idx = 0;
                // An empty array taken after end of stream is the marker, so reading stops instead
                // of blocking again.
                if (buf.length == 0 && eos) {
                    return null;
                }
            }
            return buf;
        }
    }

    private class WSOutputStream extends OutputStream {
        /**
         * Writes accumulate until at least this many bytes are buffered, then go out as one frame.
         * A single 20000-byte write into an empty buffer is sent as one 20000-byte frame.
         */
        private static final int BUFFER_SIZE = 1024 * 8;  // bytes

        private final ByteArrayOutputStream buf = new ByteArrayOutputStream(BUFFER_SIZE);

        private boolean closed = false;

        @Override
        public synchronized void write(int b) throws IOException {
            ensureOpen();
            buf.write(b);
            if (buf.size() >= BUFFER_SIZE) {
                flush();
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len)
                throws IOException {
            ensureOpen();
            buf.write(b, off, len);
            if (buf.size() >= BUFFER_SIZE) {
                flush();
            }
        }

        @Override
        public synchronized void flush() throws IOException {
            ensureOpen();
            // An empty buffer sends nothing, so flushing with no pending data never produces an
            // empty frame.
            if (buf.size() == 0) return;
            client.send(buf.toByteArray());
            buf.reset();
        }

        @Override
        public synchronized void close() throws IOException {
            closeInternal();
        }

        private void closeInternal() throws IOException {
            if (closed) return;
            // Flush runs before the flag is set, because flush calls ensureOpen and would throw
            // once the stream is marked closed.
            flush();
            closed = true;
        }

        private void ensureOpen() throws IOException {
            if (closed) {
                throw new IOException("stream closed");
            }
        }
    }
}
