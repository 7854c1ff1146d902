/*
 * Builds a grid view, wraps it in a MagazineGridComponent, and looks up the section named in the
 * arguments. It then asks the network for the magazines of that section's owner. The reply fills
 * the grid asynchronously unless the view has been destroyed in the meantime. Taps come back
 * through the listener interface and open the magazine, using the nav-from value kept in the
 * arguments.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.gui.section.component.MagazineGridComponent$OnMagazineSelectedListener;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The magazines made by the owner of a (profile) section, as a grid; tapping one opens it.
 */
public class MagazineGridFragment extends FlipboardFragment implements MagazineGridComponent$OnMagazineSelectedListener {
    private MagazineGridComponent magazineGridComponent;

    /**
     * Use this rather than the bare constructor: onCreateView and onMagazineSelected both read
     * these argument keys.
     */
    public static MagazineGridFragment newInstance(String sectionId, String navFrom) {
        MagazineGridFragment fragment = new MagazineGridFragment();
        Bundle args = new Bundle();
        args.putString("extra_section_id", sectionId);
        args.putString("extra_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLDynamicGridView grid = new FLDynamicGridView(getActivity());
        magazineGridComponent = new MagazineGridComponent(grid);
        magazineGridComponent.selectedListener = this;

        Section section = FlipboardManager.instance.user.findSection(getArguments().getString("extra_section_id"));
        // No request is made when the section isn't found or has no owner id, which leaves the
        // grid empty.
        String ownerId = section != null ? section.tocSection.userid : null;
        if (ownerId != null) {
            FlapClient.getNetwork().getUserMagazines(ownerId, new Callback<MagazineListResult>() {
                @Override
                public void success(MagazineListResult result, Response response) {
                    // onDestroyView nulls the component, so a reply that arrives after the view is
                    // gone is dropped.
                    if (magazineGridComponent != null && result.magazines != null) {
                        magazineGridComponent.setMagazines(result.magazines, false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure is only logged, and the grid stays empty.
                    Log.mainLog.warn("Could not load magazines: %s", error.getMessage());
                }
            });
        }
        return grid;
    }

    @Override
    public void onDestroyView() {
        magazineGridComponent = null;
        super.onDestroyView();
    }

    @Override
    public void onMagazineSelected(Magazine magazine) {
        // Casts the host to FlipboardActivity, so this fragment must live in one.
        ActivityUtil.openMagazine((FlipboardActivity) getActivity(), magazine, getArguments().getString("extra_nav_from"));
    }

    /**
     * Another user's grid has no create tile.
     */
    @Override
    public void onCreateTileSelected() {
    }
}
