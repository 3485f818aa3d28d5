package cn.jiguang.identity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * One small file written whole and atomically. The content is framed as magic "JIDF", a version
 * byte, the payload length (4 bytes), the payload and its CRC32 (8 bytes), so a torn or changed
 * file reads as nothing instead of as wrong data. Problems are told to the listener.
 */
final class IdentityFile {

    /** Told about read and write problems: operation, reason, file length, detail. */
    interface Listener {
        void onEvent(String op, String reason, long length, String detail);
    }

    private static final byte[] MAGIC = {'J', 'I', 'D', 'F'};
    private static final byte VERSION = 1;
    /**
     * 4 magic + 1 version + 4 length = 9 bytes. With the 8-byte CRC, a file is at least 17 bytes,
     * so a 10-byte payload makes a 27-byte file.
     */
    private static final int HEADER_LENGTH = MAGIC.length + 1 + 4;
    /**
     * CRC32 fits in 32 bits but is stored as a full long.
     */
    private static final int CRC_LENGTH = 8;
    /** Larger files are not identity files and are not read into memory. */
    private static final int MAX_LENGTH = 64 * 1024;

    private final File file;
    private final File tempFile;
    private final Listener listener;

    /** The folder (in the app's files directory) that holds files of the given name. */
    static File locate(Context context, String folderName) {
        return new File(context.getFilesDir(), folderName);
    }

    /**
     * @param folder a result of locate
     * @param tag    the file's name in that folder
     */
    IdentityFile(File folder, String tag, Listener listener) {
        this.file = new File(folder, tag);
        this.tempFile = new File(folder, tag + ".tmp");
        this.listener = listener;
    }

    /** The payload, or null when the file is missing or its frame does not check out. */
    synchronized byte[] read() {
        if (!file.exists()) return null;
        long length = file.length();
        // Checked before reading, so an oversized file is never loaded and the int buffer size in
        // readAll cannot overflow.
        if (length < HEADER_LENGTH + CRC_LENGTH || length > MAX_LENGTH) {
            event("read", "frame", length, "bad length");
            return null;
        }
        byte[] all;
        try {
            all = readAll(file);
        } catch (IOException e) {
            event("read", "io", length, e.toString());
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(all);
        for (byte b : MAGIC) {
            if (buffer.get() != b) {
                event("read", "frame", length, "bad magic");
                return null;
            }
        }
        byte version = buffer.get();
        if (version != VERSION) {
            event("read", "frame", length, "version " + version);
            return null;
        }
        int payloadLength = buffer.getInt();
        // Must match the bytes actually read, so the payload and CRC reads below cannot run past
        // the end.
        if (payloadLength < 0 || payloadLength != all.length - HEADER_LENGTH - CRC_LENGTH) {
            event("read", "frame", length, "payload length " + payloadLength);
            return null;
        }
        byte[] payload = new byte[payloadLength];
        buffer.get(payload);
        long crc = buffer.getLong();
        // ByteBuffer is big-endian by default on both write and read, so the stored long compares
        // directly with the computed CRC.
        if (crc != crc(payload)) {
            event("read", "frame", length, "crc");
            return null;
        }
        return payload;
    }

    synchronized boolean exists() {
        return file.exists();
    }

    /** The file's length in bytes, 0 when it is missing. */
    synchronized long length() {
        // File.length gives 0 for a missing file.
        return file.length();
    }

    /**
     * Replaces the file with the payload: written to a temporary file, synced, then renamed over
     * the old one, so a crash leaves either the old or the new content.
     */
    synchronized boolean write(byte[] payload) {
        // A null payload writes nothing and returns false.
        if (payload == null) return false;
        File folder = file.getParentFile();
        // The folder is created on first write.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            event("write", "io", file.length(), "cannot create " + folder);
            return false;
        }
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + payload.length + CRC_LENGTH);
        buffer.put(MAGIC).put(VERSION).putInt(payload.length).put(payload).putLong(crc(payload));
        // Syncing before the rename makes sure the renamed file holds the full content, not a
        // partial write.
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            out.write(buffer.array());
            out.flush();
            out.getFD().sync();
        } catch (IOException e) {
            tempFile.delete();
            event("write", "io", file.length(), e.toString());
            return false;
        }
        // On failure, the temporary file is removed and the old file stays as it was.
        if (!tempFile.renameTo(file)) {
            tempFile.delete();
            event("write", "rename", file.length(), "cannot replace " + file);
            return false;
        }
        return true;
    }

    private void event(String op, String reason, long length, String detail) {
        if (listener == null) return;
        try {
            // A throwing listener must not turn a read or write into an exception.
            listener.onEvent(op, reason, length, detail);
        } catch (Throwable ignored) {
        }
    }

    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static byte[] readAll(File source) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) source.length());
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
