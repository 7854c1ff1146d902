/*
 * An education view that fills itself according to the TocDrawerListFragment$Filter it is given,
 * with content for TOPICS and PEOPLE. onDataSet sets the title, body, button label, header icon
 * and background image for that filter. onClick, attached to both the background and the button,
 * opens the matching screen for finding topics or people. The EnableSuggestedFollows config flag
 * hides the button and turns off the people action.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;

public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment$Filter> implements View.OnClickListener {
   public TocSubEmptyStateView(Context context) {
      super(context);
   }

   public TocSubEmptyStateView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public TocSubEmptyStateView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      ButterKnife.inject(this);
      // The background and the button share one handler, so tapping either does the same thing.
      this.backgroundImageView.setOnClickListener(this);
      this.buttonView.setOnClickListener(this);
   }

   @Override
   public final void onDataSet() {
      // Any filter other than TOPICS and PEOPLE leaves every text resource at 0 and the header
      // icon unchanged.
      int buttonText = 0;
      String backgroundUrl;
      int titleText;
      int bodyText;
      switch(this.data) {
      case TOPICS:
         titleText = R.string.empty_following_topics_title;
         bodyText = R.string.empty_following_topics_body;
         buttonText = R.string.find_topics_button;
         // Topics hide the header icon; people set the people icon instead.
         this.headerIconView.setVisibility(8);
         backgroundUrl = "http://cdn.reader.example/emptystates/empty-topics-background.jpg";
         break;
      case PEOPLE:
         titleText = R.string.empty_following_people_title;
         bodyText = R.string.empty_following_people_body;
         buttonText = R.string.find_people_title;
         this.headerIconView.setImageResource(R.drawable.empty_state_people_icon);
         backgroundUrl = "http://cdn.reader.example/emptystates/empty-following-background.jpg";
         break;
      default:
         backgroundUrl = "";
         titleText = 0;
         bodyText = 0;
         break;
      }

      this.titleTextView.setText(titleText);
      this.bodyTextView.setText(bodyText);
      this.buttonView.setText(buttonText);
      // With suggested follows disabled, the button is hidden for every filter.
      if(!FlipboardManager.instance.getConfig().EnableSuggestedFollows) {
         this.buttonView.setVisibility(8);
      }

      this.backgroundImageView.setImage(backgroundUrl);
   }

   @Override
   public void onClick(View view) {
      switch(this.data) {
      case TOPICS:
         // Topics open the topic picker directly, tagged with this view's source string.
         ActivityUtil.openTopicPicker(this.getContext(), "toc_topics");
         break;
      case PEOPLE:
         // The people action runs only when suggested follows are enabled, matching the hidden
         // button, so otherwise a tap on the background does nothing.
         if(FlipboardManager.instance.getConfig().EnableSuggestedFollows) {
            String title = this.getResources().getString(R.string.find_people_title);
            Intent intent = GenericFragmentActivity.createIntent(this.getContext(), title, 5);
            this.getContext().startActivity(intent);
         }
         break;
      default:
         break;
      }

   }
}
