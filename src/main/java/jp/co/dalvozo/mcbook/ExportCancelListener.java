/*
 * Cancel listener for the export progress dialog: while the SnapshotExporter is exporting, it sets
 * its cancelled flag under the exporter's lock.
 */
package jp.co.dalvozo.mcbook;

import android.content.DialogInterface;

public final class ExportCancelListener implements DialogInterface.OnCancelListener {

	public final SnapshotExporter exporter;

	public ExportCancelListener(SnapshotExporter that) {
		this.exporter = that;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SnapshotExporter exporter = this.exporter;
		if( !exporter.exporting ) return;

		synchronized( exporter ) {
			exporter.cancelled = true;
		}
	}
}
