/*
 * Opens the output zip for a snapshot export. It first sends message 1 carrying the view's last
 * page number, then checks external storage and the output directory. Each failure records a
 * status (2 not mounted, 4 directory could not be created, 3 path is not a directory, 1 file could
 * not be opened), sends message 5 and ends the task. On success it stores the stream and file name
 * on the exporter, selects deflate compression and jumps the sheet view to text offset 0.
 */
package jp.co.dalvozo.mcbook;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public final class SnapshotSaveTask implements Runnable {
    public final SnapshotExporter owner;

    public SnapshotSaveTask(SnapshotExporter exporter) {
        this.owner = exporter;
    }

    @Override
    public final void run() {
        int lastPageNumber = this.owner.sheetView.getLastPageNumber();
        this.owner.messageHandler.sendMessage(this.owner.messageHandler.obtainMessage(1, lastPageNumber, 0));
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends the
        // export.
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        if (!mounted) {
            synchronized (this.owner) {
                this.owner.status = 2;
            }
            this.owner.messageHandler.sendEmptyMessage(5);
            return;
        }
        // A missing directory is created. An existing path that is not a directory fails with a
        // different status.
        if (!this.owner.outputDir.exists()) {
            if (!this.owner.outputDir.mkdirs()) {
                this.owner.setStatus(4);
                this.owner.messageHandler.sendEmptyMessage(5);
                return;
            }
        } else if (!this.owner.outputDir.isDirectory()) {
            this.owner.setStatus(3);
            this.owner.messageHandler.sendEmptyMessage(5);
            return;
        }
        String fileName = this.owner.createFileName(false);
        try {
            this.owner.zipStream = new ZipOutputStream(new FileOutputStream(new File(this.owner.outputDir, fileName)));
        } catch (FileNotFoundException e) {
            this.owner.setStatus(1);
            this.owner.messageHandler.sendEmptyMessage(5);
            return;
        }
        // The name is stored only after the stream has opened, so after a failure the exporter
        // keeps its earlier file name.
        this.owner.fileName = fileName;
        this.owner.zipStream.setMethod(ZipOutputStream.DEFLATED);
        this.owner.sheetView.jumpToText(0, false);
    }
}
