/*
 * Puts a book file behind one read and seek interface, sending each call to a DrmUt handle when
 * DrmUt.isProtectedFile reports the file as protected, or to a RandomAccessFile otherwise. The
 * protect flag picks the branch and is fixed by the constructor. Errors are swallowed: the byte
 * reads return -1, the typed reads return 0, length returns -1, and seek, write and close fail
 * silently. Open the file with the two-argument constructor, read and seek as needed, then call
 * close, which nulls both handles so that any later call lands in a catch block.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BookReader {	
	private String fileName = null;
	private boolean protect = false;
	private DrmUt drmUt = null;
	private RandomAccessFile randomAccessFile = null;

	public BookReader() {
	}
	
	public BookReader(String fileName, String mode) {
		try {
			if (DrmUt.isProtectedFile(fileName)) {
				drmUt = new DrmUt(fileName, mode);
				protect = true;
			}
			else {
				randomAccessFile = new RandomAccessFile(fileName, mode);
				protect = false;
			}

			this.fileName = fileName;
		}
		catch (Exception e) {
			try {
				if (drmUt != null) drmUt.close();
				if (randomAccessFile != null) randomAccessFile.close();
			}
			catch (Exception e2) {				
			}
			finally {
				drmUt = null;
				randomAccessFile = null;
			}
		}
	}
	
	/**
	 * Reverses the four bytes of an int, for example 0x11223344 becomes 0x44332211.
	 */
	private int swapEndian(int n1) {
		return ((((n1) & 0xff000000) >> 24) |
				(((n1) & 0x00ff0000) >> 8) |
				(((n1) & 0x0000ff00) << 8) |
				(((n1) & 0x000000ff) << 24));		
	}
	
	public void close() {
		try {
			if (protect)
				drmUt.close();
			else
				randomAccessFile.close();			
		}
		catch (Exception e) {
		}
		finally {
			drmUt = null;
			randomAccessFile = null;
		}
	}
	
	public String getName() {
		return fileName;
	}
	
	public long length() {
		try {
			if (protect)
				return drmUt.length();
			else
				return randomAccessFile.length();
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	public int read(byte[] b, int offset, int length) {
		long t1 = 0;
		long t2 = 0;
		int read =  -1;
		
		try {
			t1 = System.currentTimeMillis();
			
			if (protect)
				read = drmUt.read(b, offset, length);
			else
				read = randomAccessFile.read(b, offset, length);

			t2 = System.currentTimeMillis();
		}
		catch (Exception e) {
			read = -1;
		}
		
		return read;
	}

	public float readFloat() {
		float f = 0;
		
		try {
			if (protect) {
				// The protected path decodes the four bytes big-endian, which is ByteBuffer's
				// default order, so it matches RandomAccessFile.readFloat on the other path.
				byte[] buf = new byte[4];
				drmUt.read(buf);
				
				f = ByteBuffer.wrap(buf, 0, 4).getFloat();
			}
			else
				f = randomAccessFile.readFloat();
		}
		catch (Exception e) {
			f = 0;
		}
		
		return f;
	}

	public int readInt() {
		int n = 0;
		
		try {
			if (protect) {
				byte[] buf = new byte[4];
				drmUt.read(buf);
				
				n = ByteBuffer.wrap(buf, 0, 4).getInt();
			}
			else
				n = randomAccessFile.readInt();
		}
		catch (Exception e) {
			n = 0;
		}
		
		return n;		
	}
	
	
	// big endian to little endian
	public int readIntR() {
		// Both paths give a little-endian int. The protected path sets LITTLE_ENDIAN on the
		// buffer, and the file path swaps the big-endian readInt result, so the bytes 01 00 00 00
		// give 1.
		int n = 0;
		
		try {
			if (protect) {
				byte[] buf = new byte[4];
				drmUt.read(buf);
				
				ByteBuffer bb = ByteBuffer.wrap(buf, 0, 4);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				n = bb.getInt();
			}
			else
				n = swapEndian(randomAccessFile.readInt());
		}
		catch (Exception e) {
			n = 0;
		}
		
		return n;		
	}
	
	public short readShort() {
		short n = 0;
		
		try {
			if (protect) {
				byte[] buf = new byte[2];
				drmUt.read(buf);
				
				n = ByteBuffer.wrap(buf, 0, 2).getShort();
			}
			else
				n = randomAccessFile.readShort();
		}
		catch (Exception e) {
			n = 0;
		}
		
		return n;
	}

	public void seek(long position) {
		try {
			if (protect)
				drmUt.seek(position);
			else
				randomAccessFile.seek(position);
		}
		catch (Exception e) {
		}
	}

	public void write(byte[] b, int offset, int length) {
		try {
			// Writes reach only the RandomAccessFile, and on the protected path the call does
			// nothing.
			if (protect)
				;
			else
				randomAccessFile.write(b, offset, length);
		}
		catch (Exception e) {
		}
	}

	public int read(byte[] b) {
		int read =  -1;
		
		try {
			if (protect)
				read = drmUt.read(b);
			else
				read = randomAccessFile.read(b);
		}
		catch (Exception e) {
			read = -1;
		}
		
		return read;
	}
	
	public int read( ) {
		int read =  -1;
		
		try {
			if (protect)
				read = drmUt.read();
			else
				read = randomAccessFile.read();
		}
		catch (Exception e) {
			read = -1;
		}
		
		return read;
	}
}
