/*
 * Confirmation handler that starts an all-pages snapshot export on its SnapshotExporter. It gives
 * the exporter the chosen view and orientation flag, and the exporting flag stops a second start.
 * It switches the page effect off while keeping the old value in pageQuality, then shows a
 * cancellable progress dialog. Finally it posts a SnapshotSaveTask to the exporter's handler,
 * which opens the output zip.
 */
package jp.co.dalvozo.mcbook;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.DeviceUtils;
import unnamed.MCBookUtils;
import unnamed.SheetParams;

public final class SnapshotConfirmListener implements DialogInterface.OnClickListener {
    public final SnapshotExporter owner;
    public final SheetView sheetView;
    public final boolean lockOrientation;

    public SnapshotConfirmListener(SnapshotExporter owner, SheetView sheetView, boolean lockOrientation) {
        this.owner = owner;
        this.sheetView = sheetView;
        this.lockOrientation = lockOrientation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.sheetView = sheetView;
        this.owner.lockOrientation = lockOrientation;
        // The orientation lock and the animation suppression run before the exporting check, so a
        // repeated click still applies them.
        if (this.owner.activity != null) {
            DeviceUtils.lockScreenOrientation(this.owner.activity);
        }
        this.owner.sheetView.setSuppressAnimation(true);
        if (this.owner.exporting) {
            return;
        }
        this.owner.exporting = true;
        // The flag is cleared under the exporter's lock, so a cancel left over from an earlier run
        // cannot stop this one.
        synchronized (this.owner) {
            this.owner.cancelled = false;
        }
        SheetParams params = this.owner.sheetView.getParams();
        // The current page effect is stored before being set to 0, and the view is redrawn with
        // the effect turned off.
        this.owner.pageQuality = params.pageEffect;
        params.pageEffect = 0;
        this.owner.sheetView.setParamsAndRedraw(params);
        this.owner.sheetView.setDrawingCacheEnabled(true);
        MCBookUtils.keepScreenOn(this.owner.activity, -1L);
        if (this.owner.progressDialog == null) {
            this.owner.progressDialog = new ProgressDialog(this.owner.activity);
        }
        this.owner.progressDialog.setTitle(R.string.mor_menu_snapshot_all);
        this.owner.progressDialog.setMessage("スナップショット保存中...");
        this.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar starts at zero with no maximum and in indeterminate mode.
        this.owner.progressDialog.setMax(0);
        this.owner.progressDialog.setProgress(0);
        this.owner.progressDialog.incrementProgressBy(0);
        this.owner.progressDialog.setIndeterminate(true);
        this.owner.progressDialog.setCancelable(true);
        // Cancelling with the back key goes through ExportCancelListener. A touch outside the
        // dialog does not cancel it.
        this.owner.progressDialog.setOnCancelListener(new ExportCancelListener(this.owner));
        this.owner.progressDialog.setCanceledOnTouchOutside(false);
        this.owner.progressDialog.show();
        SnapshotExporter snapshotExporter = this.owner;
        // Start and end times get the same timestamp at launch.
        long currentTimeMillis = System.currentTimeMillis();
        snapshotExporter.startTime = currentTimeMillis;
        snapshotExporter.endTime = currentTimeMillis;
        // The task is posted rather than run here, so it runs on the handler's thread after this
        // click returns.
        this.owner.messageHandler.post(new SnapshotSaveTask(this.owner));
    }
}
