/*
 * Supplies the magazine grid's tiles and handles taps and drag reordering. Each item is a Magazine
 * (view type 0) or the create-new-magazine tile (view type 1). getView inflates or recycles a tile
 * for its type, sizes it from the grid's column width, and binds the image, title and badge.
 * Dragging is allowed only while the component is editable, and only for the current user's own
 * real magazines. A drop sends a move request to the server; if it fails, the user's magazines are
 * reloaded into the grid. All behaviour reads the owning component's editable, enabled, gridView
 * and selectedListener fields.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.model.Magazine;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import android.support.v4.content.res.ResourcesCompat;

class MagazineGridComponent$MagazineTileViewAdapter
    implements FLDynamicGridView$ViewAdapter
{

    @Override
    public final boolean isDraggable(Object object)
    {
        // Only magazine items can be dragged, and only in editable mode; the create tile is never
        // draggable.
        if(component.editable && getItemViewType(object) == 0)
        {
            Magazine itemAtPosition = (Magazine)object;
            // Dummy suggestion tiles have no server-side magazine to move, and magazines authored
            // by another user stay in place.
            return !itemAtPosition.isDummyMagazine && FlipboardManager.instance.user.uid.equals(itemAtPosition.author.userid);
        } else
        {
            return false;
        }
    }

    @Override
    public final void onItemMoved(final int originalPosition, final Object originalItem, int newPosition, Object nextItem)
    {
        // The move is sent as the moved magazine's target plus the target of nextItem, or null
        // when there is no next item.
        final String id = ((Magazine)originalItem).magazineTarget;
        final String nextItemId = nextItem == null ? null : ((Magazine)nextItem).magazineTarget;
        // The grid already shows the new order, so the observer only acts when the request fails.
        FlipboardManager.instance.getFlap().moveMagazine(FlipboardManager.instance.user, id, nextItemId, new MoveMagazineObserver(this));
    }

    @Override
    public final int getItemViewType(Object object)
    {
        // Anything other than the create tile counts as a magazine.
        return !(object instanceof MagazineGridComponent$CreateNewMagazineTile) ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Must match the two values getItemViewType can return.
        return 2;
    }

    @Override
    public final View getView(int position, Object itemAtPosition, View convertView, ViewGroup parent)
    {
        View view = convertView;
        MagazineGridComponent$MagazineTileHolder holder;
        switch(getItemViewType(itemAtPosition))
        {
        case 0:
        default:
            if(convertView == null)
            {
                // Inflated without a parent, so the layout params are set explicitly below.
                view = View.inflate(parent.getContext(), R.layout.magazine_grid_tile, null);
                holder = new MagazineGridComponent$MagazineTileHolder(component);
                ButterKnife.inject(holder, view);
                int columnWidth = component.gridView.getColumnWidthSafe();
                // Tiles use a 4:5 width-to-height ratio: a 200 px column gives a height of 200 /
                // 0.8 = 250 px.
                view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, (int)((float)columnWidth / 0.8F)));
                view.setTag(holder);
            } else
            {
                // Reset the recycled tile before binding it again
                holder = (MagazineGridComponent$MagazineTileHolder)view.getTag();
                holder.imageView.clearImage();
                holder.titleTextView.setText("");
                holder.icon.setImageResource(0);
                // 8 is View.GONE; the badge stays hidden unless a branch below shows it again.
                holder.icon.setVisibility(8);
                holder.typeTextView.setVisibility(8);
            }
            Magazine magazine = (Magazine)itemAtPosition;
            // Set on every bind because a recycled holder may carry an older value.
            holder.imageView.loadingEnabled = component.enabled;
            // Suggested dummy magazines show a local template drawable with no placeholder instead
            // of loading a remote image.
            if(magazine.isDummyMagazine)
            {
                holder.imageView.setBackgroundResource(magazine.defaultMagazineDrawableId);
                holder.imageView.setPlaceholder(null);
            } else
            {
                // Real magazines without an image fall back to the configured default magazine
                // image URL, with a gray placeholder.
                if(magazine.image != null)
                    holder.imageView.setImage(magazine.image);
                else
                    holder.imageView.setImage(FlipboardManager.instance.getConfig().DefaultMagazineImageURLString);
                holder.imageView.setPlaceholder(ResourcesCompat.getDrawable(FlipboardApplication.instance.getResources(), R.color.placeholder_gray, null));
            }
            holder.titleTextView.setText(magazine.title);
            String loggedInUserId = FlipboardManager.instance.user.uid;
            // The hidden badge takes priority. A hidden magazine by another author shows only the
            // hidden badge. The contributor badge appears only in editable mode, for magazines
            // whose author is not the logged-in user.
            if(!magazine.isMagazineVisible())
            {
                holder.icon.setImageResource(R.drawable.magazine_badge_hidden);
                // 0 is View.VISIBLE.
                holder.icon.setVisibility(0);
                holder.typeTextView.setText(R.string.magazine_badge_hidden);
                holder.typeTextView.setVisibility(0);
            } else
            if(component.editable && magazine.author != null && !magazine.author.userid.equals(loggedInUserId))
            {
                holder.icon.setImageResource(R.drawable.magazine_badge_contributor);
                holder.icon.setVisibility(0);
                holder.typeTextView.setText(R.string.magazine_badge_contributor);
                holder.typeTextView.setVisibility(0);
            }
            break;

        case 1:
            // The create tile has no per-item content, so a recycled view is returned unchanged.
            if(convertView == null)
            {
                view = View.inflate(parent.getContext(), R.layout.magazine_grid_create_tile, null);
                int columnWidth = component.gridView.getColumnWidthSafe();
                view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, (int)((float)columnWidth / 0.8F)));
            }
            break;
        }
        return view;
    }

    @Override
    public final void onItemClick(Object itemAtPosition)
    {
        // Taps are ignored while no listener is set.
        if(component.selectedListener != null)
        {
            if(getItemViewType(itemAtPosition) == 1)
            {
                component.selectedListener.onCreateTileSelected();
            } else if(itemAtPosition instanceof Magazine)
            {
                Magazine magazine = (Magazine)itemAtPosition;
                component.selectedListener.onMagazineSelected(magazine);
            }
        }
    }

    /**
     * Owning component. Its fields are read at call time, so a change to editable or enabled takes
     * effect on the next bind or drag check.
     */
    final MagazineGridComponent component;

    MagazineGridComponent$MagazineTileViewAdapter(MagazineGridComponent component)
    {
        this.component = component;
    }

    /**
     * Result of moving a magazine in the grid. The grid already shows the new order; when the server
     * refuses the move, the grid goes back to the user's magazines in their stored order.
     */
    static class MoveMagazineObserver implements Flap$TypedResultObserver<Object> {
        final MagazineGridComponent$MagazineTileViewAdapter adapter;

        MoveMagazineObserver(MagazineGridComponent$MagazineTileViewAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void notifySuccess(Object result) {
        }

        @Override
        public void notifyFailure(String message) {
            Log.mainLog.warn("Moving magazine failed: %s", message);
            // setMagazines replaces the grid items, so it is posted to the main thread; the
            // component's current editable flag is kept.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MagazineGridComponent component = adapter.component;
                    component.setMagazines(FlipboardManager.instance.user.getAllMagazines(), component.editable);
                }
            });
        }
    }
}
