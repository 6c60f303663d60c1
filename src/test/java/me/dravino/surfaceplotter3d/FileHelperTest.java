/*
 * Round-trips values through FileHelper's static read and write methods on a temporary file. Each
 * write goes at the channel's position and advances it, so values must be read back in the same
 * order and at the same sizes: 4 bytes per int or float and 8 per double. A read that finds too
 * few bytes must throw.
 */
package me.dravino.surfaceplotter3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valuesReadBackInTheOrderWritten() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(folder.newFile(), "rw")) {
            FileChannel channel = file.getChannel();
            FileHelper.writeInt(channel, 26);
            FileHelper.writeFloatArray(channel, new float[] { 1.5f, -2f, 0f });
            FileHelper.writeDouble(channel, Math.PI);
            // 4 for the int + 3*4 for the floats + 8 for the double = 24, so writeFloatArray
            // writes no length prefix.
            assertEquals(4 + 12 + 8, channel.size());
            // Rewinds before reading, because the writes left the position at the end.
            channel.position(0);
            assertEquals(26, FileHelper.readInt(channel));
            assertArrayEquals(new float[] { 1.5f, -2f, 0f }, FileHelper.readFloatArray(channel, 3), 0f);
            assertEquals(Math.PI, FileHelper.readDouble(channel), 0);
        }
    }

    @Test
    public void shortReadsThrow() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(folder.newFile(), "rw")) {
            FileChannel channel = file.getChannel();
            FileHelper.writeInt(channel, 1);
            channel.position(0);
            // Only 4 bytes exist, but a double needs 8 and two floats need 8 too.
            assertThrows(Exception.class, () -> FileHelper.readDouble(channel));
            channel.position(0);
            assertThrows(Exception.class, () -> FileHelper.readFloatArray(channel, 2));
            // From offset 2 only 2 of the int's 4 bytes remain.
            channel.position(2);
            assertThrows(Exception.class, () -> FileHelper.readInt(channel));
            // at the end of the file the read gives -1
            assertThrows(Exception.class, () -> FileHelper.readInt(channel));
        }
    }
}
