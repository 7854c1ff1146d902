/*
 * Supplies a fixed four-page pager of contribute education cards. Each page inflates a layout
 * whose root is an EducationWithBackground, fills its background slot with bold one-line text on
 * page 0 or a remote image on pages 1 to 3, and sets the message of the ContributorGetStartedView
 * in its main slot. Pages are added to the container on creation and removed on destroy, and each
 * page's view also serves as its key object.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class ContributeEducationPagerAdapter extends PagerAdapter {
    private final Context context;

    public ContributeEducationPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // The count must match the cases handled in instantiateItem, where any position of 4 or
        // more throws.
        return 4;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the inflated view itself as the page's key
        // object.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int messageId;
        EducationWithBackground view;

        LayoutInflater inf = LayoutInflater.from(context);
        switch (position)
        {

            case 0:
            {
                // Only this layout has a text background, so the cast to FLTextView depends on
                // this layout.
                view = (EducationWithBackground) inf.inflate(R.layout.contribute_education_0, container, false);

                FLTextView background = (FLTextView) view.background;
                background.setText(R.string.contribute_work_edu_sheet_top_text);
                // Keeps the top text on a single line, and the 0.8 line multiplier tightens it.
                background.setHorizontallyScrolling(true);
                background.setTypeface(Typeface.DEFAULT_BOLD);
                background.setLineSpacing(0, 0.8f);

                messageId = R.string.contribute_marketing_edu_sheet_bulletpoint1;
                break;
            }
            case 1:
            {
                // The three image pages share one layout and differ only in picture and message
                // string.
                view = (EducationWithBackground) inf.inflate(R.layout.contribute_education_image, container, false);
                FLImageView background = (FLImageView) view.background;
                background.setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card02.jpg");
                messageId = R.string.contribute_marketing_edu_sheet_bulletpoint2;
                break;
            }
            case 2:
            {
                view = (EducationWithBackground) inf.inflate(R.layout.contribute_education_image, container, false);
                FLImageView background = (FLImageView) view.background;
                background.setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card03.jpg");
                messageId = R.string.contribute_marketing_edu_sheet_bulletpoint3;
                break;
            }
            case 3:
            {
                view = (EducationWithBackground) inf.inflate(R.layout.contribute_education_image, container, false);
                FLImageView background = (FLImageView) view.background;
                background.setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card04.jpg");
                messageId = R.string.contribute_marketing_edu_sheet_bulletpoint4;
                break;
            }
            default:
                throw new IllegalArgumentException("Trying to create view for non-existent position "+position);
        }
        ((ContributorGetStartedView) view.main).message.setText(messageId);
        // The view was inflated with attachToRoot false, so it is added here explicitly, and
        // destroyItem removes it again.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
