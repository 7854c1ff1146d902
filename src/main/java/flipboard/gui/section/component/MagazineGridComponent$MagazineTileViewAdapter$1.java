package flipboard.gui.section.component;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * Result of moving a magazine in the grid. The grid already shows the new order; when the server
 * refuses the move, the grid goes back to the user's magazines in their stored order.
 */
class MagazineGridComponent$MagazineTileViewAdapter$1 implements Flap$TypedResultObserver<Object> {
    final MagazineGridComponent$MagazineTileViewAdapter adapter;

    MagazineGridComponent$MagazineTileViewAdapter$1(MagazineGridComponent$MagazineTileViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void notifySuccess(Object result) {
    }

    @Override
    public void notifyFailure(String message) {
        Log.mainLog.warn("Moving magazine failed: %s", message);
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                MagazineGridComponent component = adapter.component;
                component.setMagazines(FlipboardManager.instance.user.getAllMagazines(), component.editable);
            }
        });
    }
}
