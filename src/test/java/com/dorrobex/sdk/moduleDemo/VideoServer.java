/*
 * A daemon thread serves one connection at a time. It reads the request up to the blank line,
 * counts it, announces a 1000-byte body and sends the first 500 zero bytes. The latch opens only
 * once and stays open, so after release() a waiting response goes on and every later one is sent
 * whole. When the server breaks, or after ten seconds without a release, the socket closes after
 * the first half and the client gets less than was announced. A client that connects while a
 * response is waiting gets no answer until that response ends. close() makes the blocked accept()
 * throw, and the isClosed() check then ends the loop.
 */
package com.dorrobex.sdk.moduleDemo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loopback HTTP server of one video for the tests. Each request gets the first half of the video; the
 * rest follows once released, or the connection breaks off there when the server is made to break.
 */
class VideoServer implements AutoCloseable {

    /**
     * The announced body length: LENGTH / 2 = 500 bytes go out at once, and the other 500 only
     * after release.
     */
    private static final int LENGTH = 1000;

    /**
     * Read by the test thread while the serving thread increments it, hence atomic.
     */
    final AtomicInteger requests = new AtomicInteger();
    private final CountDownLatch mReleased = new CountDownLatch(1);
    /**
     * Port 0 takes any free port, and url() reports it. The server listens on loopback only.
     */
    private final ServerSocket mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final boolean mBreaks;

    VideoServer(boolean breaks) throws IOException {
        mBreaks = breaks;
        Thread accepting = new Thread(this::accept);
        // A daemon thread keeps the JVM from waiting on a server that was never closed.
        accepting.setDaemon(true);
        accepting.start();
    }

    String url() {
        return "http://127.0.0.1:" + mSocket.getLocalPort() + "/video.mp4";
    }

    // Lets every response send its second half.
    void release() {
        mReleased.countDown();
    }

    private void accept() {
        while (!mSocket.isClosed()) {
            try (Socket socket = mSocket.accept()) {
                BufferedReader request = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                // Stops at the blank line that ends the headers, or at end of stream.
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    // The request's headers are read and not needed.
                }
                // Counted before any reply, so a test that sees the count knows the client is
                // connected and waiting for data.
                requests.incrementAndGet();
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + LENGTH + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[LENGTH / 2]);
                out.flush();
                // Short-circuits for a breaking server, which never waits. Otherwise await returns
                // false after 10 s without release, and the try-with-resources closes the socket
                // after the first half.
                if (!mBreaks && mReleased.await(10, TimeUnit.SECONDS)) {
                    out.write(new byte[LENGTH - LENGTH / 2]);
                }
            } catch (IOException | InterruptedException e) {
                // The socket was closed, or the client went away.
            }
        }
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
