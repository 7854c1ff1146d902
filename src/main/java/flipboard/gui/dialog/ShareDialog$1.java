package flipboard.gui.dialog;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders share targets by their shown name, ignoring case.
 */
class ShareDialog$1 implements Comparator<ResolveInfo> {
    final ShareDialog dialog;
    final PackageManager packageManager;

    ShareDialog$1(ShareDialog dialog, PackageManager packageManager) {
        this.dialog = dialog;
        this.packageManager = packageManager;
    }

    @Override
    public int compare(ResolveInfo lhs, ResolveInfo rhs) {
        return String.CASE_INSENSITIVE_ORDER.compare(lhs.loadLabel(packageManager).toString(), rhs.loadLabel(packageManager).toString());
    }
}
