package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Stand-in for the SDK's online servers: one small HTTP server on loopback.
 * <ul>
 * <li>{@code /files/<name>}: files of the folder it is given, with HTTP Range requests answered
 * (206 with Content-Range). {@code <name>.chk} is served from the folder when it is there, else
 * made from {@code <name>}: a 64-byte header, then file size, block size and block count, one CRC-32
 * per block and a CRC-32 of all before it, each a little-endian u32.</li>
 * </ul>
 * Run it with {@code main(port, folder)}; port 0 picks a free one.
 */
public class ReplacementServer {
    public static final int BLOCK_SIZE = 4096;

    private final HttpServer http;
    private final File filesDir;
    /** Simulated dropped connection: the file whose next ranged transfer is cut, and after how many bytes. */
    private volatile String cutName;
    private volatile long cutAfter;

    public ReplacementServer(int port, File filesDir) throws IOException {
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/files/", this::serveFile);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("replacement server on " + server.getAddress());
    }

    /** http://127.0.0.1:port/ */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Simulates a dropped connection: the next ranged transfer of {@code name} ends after {@code bytes}. */
    public synchronized void cutNextTransferAfter(String name, long bytes) {
        cutName = name;
        cutAfter = bytes;
    }

    private synchronized long takeCut(String name) {
        if (!name.equals(cutName)) {
            return -1;
        }
        cutName = null;
        return cutAfter;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        byte[] chk = null;
        if (!file.isFile() && name.endsWith(".chk")) {
            File data = new File(filesDir, name.substring(0, name.length() - 4));
            chk = data.isFile() ? checkFileFor(Files.readAllBytes(data.toPath())) : null;
        }
        if (!file.isFile() && chk == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = chk != null ? chk.length : file.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        long count = length - start;
        long cut = range != null ? takeCut(name) : -1;
        ex.sendResponseHeaders(range != null ? 206 : 200, count);
        try (OutputStream out = ex.getResponseBody()) {
            if (chk != null) {
                out.write(chk, (int) start, (int) count);
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while (sent < count && (n = in.read(buf)) > 0) {
                    if (cut >= 0 && sent + n > cut) {
                        // closing short of the length drops the connection
                        out.write(buf, 0, (int) (cut - sent));
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                }
            }
        }
    }

    /** The .chk of a file, by the rule above. */
    public static byte[] checkFileFor(byte[] data) {
        int blocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        byte[] chk = new byte[76 + blocks * 4 + 4];
        putUint(data.length, chk, 64);
        putUint(BLOCK_SIZE, chk, 68);
        putUint(blocks, chk, 72);
        for (int i = 0; i < blocks; i++) {
            CRC32 crc = new CRC32();
            crc.update(Arrays.copyOfRange(data, i * BLOCK_SIZE, Math.min(data.length, (i + 1) * BLOCK_SIZE)));
            putUint(crc.getValue(), chk, 76 + i * 4);
        }
        CRC32 crc = new CRC32();
        crc.update(chk, 0, chk.length - 4);
        putUint(crc.getValue(), chk, chk.length - 4);
        return chk;
    }

    private static void putUint(long v, byte[] buf, int off) {
        for (int i = 0; i < 4; i++) {
            buf[off + i] = (byte) (v >> (8 * i));
        }
    }
}
