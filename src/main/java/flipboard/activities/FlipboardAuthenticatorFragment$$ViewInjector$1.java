package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegrator$1;

import java.util.Collection;

/**
 * Click handler for the scan button; starts a barcode scanner for the authorization code.
 */
class FlipboardAuthenticatorFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final FlipboardAuthenticatorFragment$$ViewInjector injector;
    final FlipboardAuthenticatorFragment fragment;

    FlipboardAuthenticatorFragment$$ViewInjector$1(FlipboardAuthenticatorFragment$$ViewInjector injector, FlipboardAuthenticatorFragment fragment) {
        super();
        this.injector = injector;
        this.fragment = fragment;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public final void doClick(View view) {
        // launch a barcode scanner app to read the authorization code
        Fragment fragment = this.fragment;
        IntentIntegrator integrator = new IntentIntegrator(fragment.D_2);
        Collection<String> desiredBarcodeFormats = IntentIntegrator.e;
        Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
        intentScan.addCategory("android.intent.category.DEFAULT");
        // The allowed formats are sent as one comma-separated extra, for example "QR_CODE,EAN_13".
        if (desiredBarcodeFormats != null) {
            StringBuilder joinedByComma = new StringBuilder();
            for (String format : desiredBarcodeFormats) {
                if (joinedByComma.length() > 0) {
                    joinedByComma.append(',');
                }
                joinedByComma.append(format);
            }
            intentScan.putExtra("SCAN_FORMATS", joinedByComma.toString());
        }
        String targetAppPackage = integrator.a(intentScan);
        // A null package means no scanner app handles the intent, so a prompt to install one is
        // shown instead.
        if (targetAppPackage == null) {
            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(integrator.h);
            downloadDialog.setTitle(integrator.j);
            downloadDialog.setMessage(integrator.k);
            downloadDialog.setPositiveButton(integrator.l, new IntentIntegrator$1(integrator));
            downloadDialog.setNegativeButton(integrator.m, null);
            downloadDialog.setCancelable(true);
            downloadDialog.show();
        }
        else {
            intentScan.setPackage(targetAppPackage);
            intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            integrator.b(intentScan);
            // The scan result reaches whichever of fragment or activity starts it; 49374 is the
            // request code that parseActivityResult checks.
            if (integrator.i == null) {
                integrator.h.startActivityForResult(intentScan, 49374);
            }
            else {
                integrator.i.startActivityForResult(intentScan, 49374);
            }
        }
    }
}
