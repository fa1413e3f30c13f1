/*
 * Copies streams with optional progress reporting and moves files. copy reads in 8192-byte chunks,
 * writes each chunk, adds it to a running total and, given a listener, posts that total through
 * the Handler. Both streams are closed whether the copy ends normally or by an exception. move
 * tries a rename first and falls back on copy followed by deleting the source.
 */
package com.cydero.io;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class CopyUtils {

    public interface ProgressListener {
        void onUpdate(int currentSize, int totalSize);
    }

    public static void copy(InputStream in, OutputStream out, Handler handler) throws IOException {
        // With a null listener the handler is never touched, so a null handler is accepted here,
        // and the -1 total is never read.
        copy(in, out, null, handler, -1);
    }

    /**
     * Copies everything and closes both streams. Progress, when a listener is given, is posted
     * through the handler. An interrupt of the copying thread stops the copy with an
     * InterruptedIOException.
     */
    public static void copy(InputStream in, OutputStream out, final ProgressListener listener, Handler handler, final int totalSize) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int copied = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The interrupt is checked only after a read returns, so a blocked read is not cut
                // short. Data already written stays in out, which the finally block still closes.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("Copy interrupted");
                }
                out.write(buffer, 0, read);
                copied += read;
                if (listener != null) {
                    // The total is copied into a final local because the Runnable runs later on
                    // the handler's thread. With full 8192-byte reads, 20000 bytes report 8192,
                    // 16384 and then 20000.
                    final int current = copied;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdate(current, totalSize);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Renames the file, or copies it and deletes the source when a rename is not possible.
     */
    public static void move(File source, File destination) throws IOException {
        // The result of delete is ignored. If the old destination stays, the rename may fail and
        // the copy path overwrites it instead.
        if (destination.exists()) {
            destination.delete();
        }
        if (!source.renameTo(destination)) {
            InputStream in = new FileInputStream(source);
            OutputStream out;
            try {
                out = new FileOutputStream(destination);
            } catch (IOException e) {
                // copy, which would close in, is never reached on this path, so the stream is
                // closed here before rethrowing.
                in.close();
                throw e;
            }
            copy(in, out, null, null, -1);
            // If copy throws, the source is kept and the destination may hold part of the data.
            if (!source.delete()) {
                throw new IOException("Could not delete " + source);
            }
        }
    }
}
