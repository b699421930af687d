/*
 * Holds a book's 16-byte ID, filled from a buffer or a BookReader and handed out as a copy.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

/*********************************************************************************
 * 書誌ID: 16 bytes that name the book, kept as they are.
 ********************************************************************************/
public class ttvBiblio {
    public byte[] id = new byte[16];

    public static int getSize(){
        return(16);
    }

    public void set(ByteBuffer buff){
        // Fills all 16 bytes from the buffer's position and advances it; fewer bytes remaining
        // throws BufferUnderflowException.
        buff.get(this.id);
    }

    public void read(BookReader entry){
        entry.read(this.id);
    }

    public byte[] toArray(){
        // A clone, so callers can't change the stored ID.
        return this.id.clone();
    }
}
