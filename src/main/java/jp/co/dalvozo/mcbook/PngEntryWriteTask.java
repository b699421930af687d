/*
 * Writes one rendered page bitmap as a PNG entry in the exporter's open zip stream, then reports
 * that page to the exporter's handler with message 3. A cancelled exporter still gets message 3
 * for the page but nothing is written. If the entry cannot be started, status is set to 5 and
 * message 5 is sent instead.
 */
package jp.co.dalvozo.mcbook;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.zip.ZipEntry;

public final class PngEntryWriteTask implements Runnable {
    public final SnapshotExporter owner;
    public final SnapshotExporter.PageSnapshot pageInfo;
    public final Bitmap bitmap;

    public PngEntryWriteTask(SnapshotExporter exporter, SnapshotExporter.PageSnapshot pageSnapshot, Bitmap bitmap) {
        this.owner = exporter;
        this.pageInfo = pageSnapshot;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.owner.cancelled) {
            this.owner.messageHandler.sendMessage(this.owner.messageHandler.obtainMessage(3, this.pageInfo));
            return;
        }

        // Entry names are the page index padded to five digits, so index 7 becomes "00007.png" and
        // entries sort in page order.
        String fileName = String.format(Constants.locale, "%05d.png", Integer.valueOf(this.pageInfo.pageIndex));
        ZipEntry zipEntry = new ZipEntry(fileName);
        try {
            this.owner.zipStream.putNextEntry(zipEntry);
        } catch (IOException e) {
            // The status is written while holding the exporter's lock, the same lock
            // SnapshotConfirmListener uses when it clears the cancelled flag.
            synchronized (this.owner) {
                this.owner.status = 5;
            }
            this.owner.messageHandler.sendEmptyMessage(5);
            return;
        }

        // PNG is lossless, so the quality value of 100 has no effect on the output.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, this.owner.zipStream);
        this.owner.messageHandler.sendMessage(this.owner.messageHandler.obtainMessage(3, this.pageInfo));
    }
}
