/*
 * Labs screen that stacks sample toolbars in a vertical layout inside the generic content frame.
 * Each toolbar comes from makeToolbar with its own background, title, divider setting and menu.
 * Every menu item tap shows that item's title in a toast.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

/**
 * Toolbar lab (labs settings): shows the app's toolbars with their menus, on a light and on a
 * dark background, so their look can be checked. Tapping a menu item shows its title.
 */
public class TestActivity extends GenericLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content_frame looked up at the end of onCreate comes from the layout this call sets
        // up, so it has to run first.
        setGenericContentView("Toolbar lab").setHomeEnabled(true);

        LinearLayout toolbars = new LinearLayout(this);
        toolbars.setOrientation(LinearLayout.VERTICAL);
        toolbars.addView(makeToolbar("Social menu", R.menu.item_social, Color.WHITE, false));
        toolbars.addView(makeToolbar("Social menu, divider", R.menu.item_social, Color.WHITE, true));
        toolbars.addView(makeToolbar("Social menu, dark", R.menu.item_social, Color.DKGRAY, false));
        toolbars.addView(makeToolbar("Overflow menu", R.menu.toolbar_overflow, Color.WHITE, false));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(toolbars);
    }

    /**
     * Builds one sample toolbar: divider switches setDividerEnabled, and the menu is inflated
     * after the colour and title are set.
     */
    private FLToolbar makeToolbar(String title, int menuId, int backgroundColor, boolean divider) {
        FLToolbar toolbar = new FLToolbar(this);
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitle(title);
        toolbar.setDividerEnabled(divider);
        toolbar.inflateMenu(menuId);
        toolbar.addMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getToast().setText(item.getTitle());
                getToast().show();
                // Returning true marks the tap as handled.
                return true;
            }
        });
        return toolbar;
    }

    @Override
    public String getScreenName() {
        return "toolbar_lab";
    }
}
