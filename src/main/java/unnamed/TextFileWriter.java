package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * The part file the EPUB importer writes one document's converted text into: UTF-16LE, two bytes
 * a character, so a length in characters times two is the file's size once the writer is
 * flushed, and the channel can cut the file back to an earlier length.
 */
public final class TextFileWriter {
    public final File file;
    public final Writer writer;
    public final FileChannel channel;
    /** characters written so far */
    public int length = 0;

    public TextFileWriter(File file) throws FileNotFoundException {
        this.file = file;
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        channel = out.getChannel();
        writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_16LE));
    }
}
