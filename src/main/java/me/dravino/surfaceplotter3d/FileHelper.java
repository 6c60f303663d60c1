/*
 * Static helpers that move single ints, doubles and float arrays between a FileChannel and its
 * current position, in the big-endian order a new ByteBuffer starts with. Each read makes one
 * channel read and throws a plain Exception if that read did not fill the buffer. Each write loops
 * until the whole buffer has gone out. Values come back when the reads are called in the same
 * order and with the same types as the writes.
 */
package me.dravino.surfaceplotter3d;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;

public class FileHelper {
    private FileHelper() {
        // Private constructor
    }

    public static int readInt(FileChannel fc) throws Exception {
        ByteBuffer bb = ByteBuffer.allocate(4);
        // A single short read counts as failure, and so does -1 at end of file; no retry is made.
        if (fc.read(bb) != bb.capacity()) {
            throw new Exception("Failed to read int");
        }
        ((Buffer) bb).rewind();
        IntBuffer ib = bb.asIntBuffer();
        return ib.get();
    }

    public static void writeInt(FileChannel fc, int i) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4);
        // Putting through the view leaves bb's position at 0, so the loop sends all four bytes;
        // for example, 1 is written as 00 00 00 01.
        IntBuffer ib = bb.asIntBuffer();
        ib.put(i);
        while (bb.hasRemaining()) {
            fc.write(bb);
        }
    }

    public static double readDouble(FileChannel fc) throws Exception {
        ByteBuffer bb = ByteBuffer.allocate(8);
        if (fc.read(bb) != bb.capacity()) {
            throw new Exception("Failed to read double");
        }
        ((Buffer) bb).rewind();
        DoubleBuffer db = bb.asDoubleBuffer();
        return db.get();
    }

    public static void writeDouble(FileChannel fc, double d) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        DoubleBuffer db = bb.asDoubleBuffer();
        db.put(d);
        while (bb.hasRemaining()) {
            fc.write(bb);
        }
    }

    public static float[] readFloatArray(FileChannel fc, int len) throws Exception {
        // len floats need 4 * len bytes; a negative len makes allocate throw
        // IllegalArgumentException.
        ByteBuffer bb = ByteBuffer.allocate(4 * len);
        if (fc.read(bb) != bb.capacity()) {
            throw new Exception("Failed to read float array");
        }
        ((Buffer) bb).rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        float[] data = new float[len];
        fb.get(data);
        return data;
    }

    public static void writeFloatArray(FileChannel fc, float[] data) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(4 * data.length);
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(data);
        while (bb.hasRemaining()) {
            fc.write(bb);
        }
    }
}
