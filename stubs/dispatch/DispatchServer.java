/*
 * Stand-in for the dispatch server (the real one commands many terminals and is not rebuilt here):
 * speaks the terminal's framing and plays packets from a scenario file.
 *
 * Usage: java -cp <classes> dispatch.DispatchServer <port> <scenario-file>
 * Every connection gets its own thread and runs the scenario from the start; the server keeps listening
 * until killed. Every packet received or sent is printed to stdout, field by field.
 *
 * Framing (both directions, big-endian): 0x2A | u16 total length (header included) | u16 command |
 * fields, each u16 tag | u16 len | len bytes. A lone 0x01 between frames is filler and is skipped.
 * Command 4095 is the keep-alive ping: the server sends one every N seconds; the terminal's own are only logged.
 *
 * Scenario file: UTF-8 text, one statement per line, leading spaces ignored, blank lines ignored,
 * a word starting with '#' (outside quotes) starts a comment that runs to the end of the line.
 *   ping <seconds>        period of the server's 4095 pings on every connection (default 20, 0 = none)
 *   on connect            starts a block that runs once, right after the connection is accepted
 *   on login              starts a block that runs each time the terminal sends command 0 (same as "on 0")
 *   on <command>          starts a block that runs each time the terminal sends that command (decimal)
 *   after <ms>            starts a block that runs once, <ms> milliseconds after the connection was accepted
 *   wait <ms>             (in a block) pause before the next packet
 *   send <command>        (in a block) a packet; the field lines that follow belong to it
 *   field <tag> <type> <value> [<type> <value> ...]   one field of that packet; the typed values are
 *                         concatenated into one field value (e.g. "field 4 int 7 ustr Имя")
 * Types: byte (1 byte), short (u16, 2), int (4), long (8; the value "now" = System.currentTimeMillis()),
 *   double (8 raw IEEE-754 bits), bool (1 byte: true/false/1/0), str (raw UTF-8, no length prefix),
 *   ustr (u16 byte count + UTF-8), hex (raw bytes, e.g. 0A1B2C).
 * A str/ustr value is one word, or a double-quoted string ("Привет, \"мир\"" -- escapes \" \\ \n).
 * Numbers are decimal or 0x-hex. The blocks of one connection run one after another on a single queue, in
 * file order when several match the same trigger, so a block's waits also delay the blocks queued after it.
 * The scenario file is re-read for every new connection (if it no longer parses, the previous one is kept).
 */
package dispatch;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class DispatchServer {
    static final int MARKER = 0x2A, FILLER = 0x01, PING = 4095;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final SimpleDateFormat CLOCK = new SimpleDateFormat("HH:mm:ss.SSS");
    static PrintStream out = System.out;

    static final class Field {
        final int tag; final List<String[]> parts = new ArrayList<String[]>();
        Field(int tag) { this.tag = tag; }
        byte[] encode() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String[] p : parts) put(b, p[0], p[1]);
            return b.toByteArray();
        }
    }

    static final class Packet {
        final int cmd; final List<Field> fields = new ArrayList<Field>();
        Packet(int cmd) { this.cmd = cmd; }
        byte[] encode() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(MARKER); wr(b, 0, 2); wr(b, cmd, 2);
            for (Field f : fields) {
                byte[] v = f.encode();
                if (v.length > 65535) throw new IllegalArgumentException("field " + f.tag + " longer than 65535 bytes");
                wr(b, f.tag, 2); wr(b, v.length, 2); b.write(v, 0, v.length);
            }
            byte[] r = b.toByteArray();
            if (r.length > 65535) throw new IllegalArgumentException("packet longer than 65535 bytes");
            r[1] = (byte) (r.length >> 8); r[2] = (byte) r.length;
            return r;
        }
    }

    static final class Block { String kind; long arg; final List<Object> steps = new ArrayList<Object>(); } // Long = wait, Packet = send
    static final class Scenario { int pingSec = 20; final List<Block> blocks = new ArrayList<Block>(); }

    // ---------------------------------------------------------------- scenario parsing

    static Scenario parse(Path file) throws IOException {
        List<String> lines;
        try { lines = Files.readAllLines(file, UTF8); }
        catch (CharacterCodingException e) { throw new IOException(file + ": not valid UTF-8"); }
        Scenario sc = new Scenario();
        Block block = null; Packet packet = null;
        for (int i = 0; i < lines.size(); i++) {
            try {
                List<String> t = tokens(i == 0 ? lines.get(i).replace("\uFEFF", "") : lines.get(i));
                if (t.isEmpty()) continue;
                String kw = t.get(0).toLowerCase(Locale.ROOT);
                if (t.size() < 2 || (t.size() > 2 && !kw.equals("field"))) throw new IllegalArgumentException("expected: " + kw + " <one argument>");
                String a = t.get(1).toLowerCase(Locale.ROOT);
                if (kw.equals("ping")) sc.pingSec = (int) range(num(a), 0, Integer.MAX_VALUE);
                else if (kw.equals("on") || kw.equals("after")) {
                    block = new Block(); packet = null; sc.blocks.add(block);
                    if (kw.equals("after")) { block.kind = "after"; block.arg = range(num(a), 0, Long.MAX_VALUE); }
                    else if (a.equals("connect")) block.kind = "connect";
                    else { block.kind = "cmd"; block.arg = a.equals("login") ? 0 : range(num(a), 0, 65535); }
                } else if (block == null) throw new IllegalArgumentException("'" + kw + "' before any 'on'/'after' line");
                else if (kw.equals("wait")) { block.steps.add(range(num(a), 0, Long.MAX_VALUE)); packet = null; }
                else if (kw.equals("send")) { packet = new Packet((int) range(num(a), 0, 65535)); block.steps.add(packet); }
                else if (kw.equals("field")) {
                    if (packet == null) throw new IllegalArgumentException("'field' not after a 'send' line");
                    if (t.size() < 4 || t.size() % 2 != 0) throw new IllegalArgumentException("expected: field <tag> <type> <value> [<type> <value> ...]");
                    Field f = new Field((int) range(num(a), 0, 65535));
                    for (int k = 2; k < t.size(); k += 2) f.parts.add(new String[] { t.get(k).toLowerCase(Locale.ROOT), t.get(k + 1) });
                    packet.fields.add(f);
                    packet.encode(); // validates values and sizes now rather than on the wire
                } else throw new IllegalArgumentException("unknown statement '" + kw + "'");
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + (i + 1) + ": " + e.getMessage());
            }
        }
        return sc;
    }

    static List<String> tokens(String line) {
        List<String> r = new ArrayList<String>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            if (c == '#') break;
            StringBuilder sb = new StringBuilder();
            if (c == '"') {
                for (i++;;) {
                    if (i >= n) throw new IllegalArgumentException("unterminated quoted string");
                    c = line.charAt(i++);
                    if (c == '"') break;
                    if (c == '\\' && i < n) { c = line.charAt(i++); if (c == 'n') c = '\n'; }
                    sb.append(c);
                }
            } else while (i < n && !Character.isWhitespace(line.charAt(i))) sb.append(line.charAt(i++));
            r.add(sb.toString());
        }
        return r;
    }

    static long num(String s) {
        try {
            String v = s.trim().toLowerCase(Locale.ROOT);
            boolean neg = v.startsWith("-");
            if (neg) v = v.substring(1);
            long x = v.startsWith("0x") ? Long.parseUnsignedLong(v.substring(2), 16) : Long.parseLong(v);
            return neg ? -x : x;
        } catch (NumberFormatException e) { throw new IllegalArgumentException("not a number: '" + s + "'"); }
    }

    static long range(long v, long min, long max) {
        if (v < min || v > max) throw new IllegalArgumentException(v + " out of range " + min + ".." + max);
        return v;
    }

    static void wr(ByteArrayOutputStream b, long v, int n) { for (int k = n - 1; k >= 0; k--) b.write((int) (v >>> (8 * k))); }

    static void put(ByteArrayOutputStream b, String type, String v) {
        if (type.equals("byte")) wr(b, range(num(v), -128, 255), 1);
        else if (type.equals("short")) wr(b, range(num(v), -32768, 65535), 2);
        else if (type.equals("int")) wr(b, range(num(v), Integer.MIN_VALUE, 0xFFFFFFFFL), 4);
        else if (type.equals("long")) wr(b, v.equalsIgnoreCase("now") ? System.currentTimeMillis() : num(v), 8);
        else if (type.equals("double")) {
            try { wr(b, Double.doubleToLongBits(Double.parseDouble(v)), 8); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("not a double: '" + v + "'"); }
        } else if (type.equals("bool")) {
            String s = v.toLowerCase(Locale.ROOT);
            if (!s.matches("true|false|1|0")) throw new IllegalArgumentException("not a bool: '" + v + "'");
            wr(b, s.equals("true") || s.equals("1") ? 1 : 0, 1);
        } else if (type.equals("str") || type.equals("ustr")) {
            byte[] u = v.getBytes(UTF8);
            if (type.equals("ustr")) wr(b, range(u.length, 0, 65535), 2);
            b.write(u, 0, u.length);
        } else if (type.equals("hex")) {
            if (!v.matches("([0-9A-Fa-f]{2})*")) throw new IllegalArgumentException("bad hex '" + v + "' (need pairs of hex digits)");
            for (int k = 0; k < v.length(); k += 2) b.write(Integer.parseInt(v.substring(k, k + 2), 16));
        } else throw new IllegalArgumentException("unknown type '" + type + "'");
    }

    // ---------------------------------------------------------------- logging

    static synchronized void log(int conn, String msg) {
        out.println(CLOCK.format(new Date()) + (conn > 0 ? " #" + conn + " " : " ") + msg);
        out.flush();
    }

    static int u16(byte[] p, int i) { return ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF); }

    static String hex(byte[] p, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < Math.min(len, 512); k++) sb.append(String.format("%02X", p[from + k]));
        return len > 512 ? sb + "..." : sb.toString();
    }

    static String text(byte[] p, int from, int len) { // null unless valid UTF-8 without control characters
        if (len == 0) return null;
        try {
            String s = UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(java.nio.ByteBuffer.wrap(p, from, len)).toString();
            for (int k = 0; k < s.length(); k++) if (Character.isISOControl(s.charAt(k))) return null;
            return s;
        } catch (CharacterCodingException e) { return null; }
    }

    static String describe(byte[] p, int i, int len) {
        StringBuilder sb = new StringBuilder(len == 0 ? "(empty)" : "hex " + hex(p, i, len));
        long v = 0;
        for (int k = 0; k < len && k < 8; k++) v = (v << 8) | (p[i + k] & 0xFF);
        if (len == 1) sb.append(" | byte ").append(v).append(v > 127 ? " (" + (byte) v + ")" : "");
        if (len == 2) sb.append(" | u16 ").append(v).append(v > 32767 ? " (" + (short) v + ")" : "");
        if (len == 4) sb.append(" | int ").append((int) v).append(v > Integer.MAX_VALUE ? " (u " + v + ")" : "");
        if (len == 8) {
            sb.append(" | long ").append(v);
            if (v > 946684800000L && v < 4102444800000L) // 2000..2100 as epoch milliseconds
                sb.append(" = ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(v)));
            double d = Double.longBitsToDouble(v), m = Math.abs(d);
            if (d == 0 || (m > 1e-9 && m < 1e15)) sb.append(" | double ").append(d);
        }
        String s = text(p, i, len);
        if (s != null) sb.append(" | \"").append(s).append('"');
        if (len > 2 && u16(p, i) == len - 2 && (s = text(p, i + 2, len - 2)) != null) sb.append(" | ustr \"").append(s).append('"');
        return sb.toString();
    }

    static String dump(String dir, byte[] p) {
        int cmd = u16(p, 3);
        StringBuilder sb = new StringBuilder(dir + " cmd " + cmd + " len " + p.length);
        if (cmd == PING && p.length == 5) return sb.append(" (ping)").toString();
        for (int i = 5; i < p.length;) {
            if (i + 4 > p.length) { sb.append("\n   trailing bytes, not a field: hex ").append(hex(p, i, p.length - i)); break; }
            int tag = u16(p, i), len = u16(p, i + 2);
            if (i + 4 + len > p.length) {
                sb.append("\n   tag ").append(tag).append(" len ").append(len).append(" OVERRUNS the packet, rest: hex ")
                  .append(hex(p, i + 4, p.length - i - 4));
                break;
            }
            sb.append("\n   tag ").append(tag).append(" len ").append(len).append(": ").append(describe(p, i + 4, len));
            i += 4 + len;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- one terminal connection

    static final class Conn implements Runnable {
        final Socket s; final int id; final Scenario sc; OutputStream os;
        final ExecutorService queue = Executors.newSingleThreadExecutor();
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        Conn(Socket s, int id, Scenario sc) { this.s = s; this.id = id; this.sc = sc; }

        public void run() {
            log(id, "connected from " + s.getRemoteSocketAddress());
            int fillers = 0;
            try {
                s.setTcpNoDelay(true);
                os = new BufferedOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                if (sc.pingSec > 0) {
                    final byte[] ping = new Packet(PING).encode();
                    timer.scheduleAtFixedRate(new Runnable() { public void run() { send(ping); } }, sc.pingSec, sc.pingSec, TimeUnit.SECONDS);
                }
                for (final Block b : sc.blocks) {
                    if (b.kind.equals("connect")) fire(b);
                    if (b.kind.equals("after"))
                        timer.schedule(new Runnable() { public void run() { fire(b); } }, b.arg, TimeUnit.MILLISECONDS);
                }
                while (true) {
                    int m = in.read();
                    if (m < 0) { log(id, "connection closed by the terminal"); break; }
                    if (m == FILLER) { fillers++; continue; }
                    if (fillers > 0) { log(id, "<- (skipped " + fillers + " filler byte(s) 0x01)"); fillers = 0; }
                    if (m != MARKER) { log(id, String.format("ERROR: expected start marker 0x2A, got 0x%02X; closing the connection", m)); break; }
                    int len = in.readUnsignedShort();
                    if (len < 5) { log(id, "ERROR: packet length " + len + " < 5; closing the connection"); break; }
                    byte[] p = new byte[len];
                    p[0] = (byte) m; p[1] = (byte) (len >> 8); p[2] = (byte) len;
                    in.readFully(p, 3, len - 3);
                    log(id, dump("<-", p));
                    for (Block b : sc.blocks) if (b.kind.equals("cmd") && b.arg == u16(p, 3)) fire(b);
                }
            } catch (EOFException e) {
                log(id, "connection dropped in the middle of a packet");
            } catch (IOException e) {
                log(id, "connection error: " + e);
            } finally {
                if (fillers > 0) log(id, "<- (skipped " + fillers + " filler byte(s) 0x01)");
                close();
            }
        }

        void fire(final Block b) {
            try {
                queue.execute(new Runnable() { public void run() {
                    try {
                        for (Object step : b.steps) {
                            if (step instanceof Long) Thread.sleep((Long) step);
                            else send(((Packet) step).encode());
                        }
                    } catch (InterruptedException e) { /* connection closed */ }
                } });
            } catch (RejectedExecutionException e) { /* connection closed */ }
        }

        void send(byte[] p) {
            try {
                synchronized (this) { os.write(p); os.flush(); }
                log(id, dump("->", p));
            } catch (IOException e) {
                log(id, "send failed: " + e);
                close();
            }
        }

        void close() {
            timer.shutdownNow(); queue.shutdownNow();
            try { s.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws IOException {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        if (args.length != 2) {
            out.println("usage: java dispatch.DispatchServer <port> <scenario-file>");
            System.exit(2);
        }
        Path file = Paths.get(args[1]);
        Scenario sc = null;
        try { sc = parse(file); } catch (IOException e) { out.println("scenario error: " + e.getMessage()); System.exit(2); }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
        log(0, "dispatch stand-in listening on " + ss.getLocalSocketAddress() + ", scenario " + file
                + " (" + sc.blocks.size() + " block(s), " + (sc.pingSec > 0 ? "ping every " + sc.pingSec + " s)" : "no pings)"));
        for (int n = 1;; n++) {
            Socket s = ss.accept();
            try { sc = parse(file); } catch (IOException e) { log(0, "scenario error, keeping the previous version: " + e.getMessage()); }
            new Thread(new Conn(s, n, sc), "terminal-" + n).start();
        }
    }
}
