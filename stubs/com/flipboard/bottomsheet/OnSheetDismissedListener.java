// Stand-in for com.flipboard.bottomsheet.OnSheetDismissedListener (own library, not fetched):
// told once a sheet has been dismissed.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void a(BottomSheetLayout bottomSheetLayout);
}
