/*
 * Binds the sign-up screen's views to fields of a CreateAccountActivity by resource id and
 * attaches their click and focus listeners; reset clears the same six fields again.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLEditText;

public class CreateAccountActivity$$ViewInjector<T extends CreateAccountActivity> implements ButterKnife.Injector<T> {
  /**
   * Runs once per binding, looking up each id in source and storing the cast view on target. The
   * description string passed with each id is what the finder reports if that id cannot be found
   * or cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.create_account_action, "field 'createButton' and method 'onButtonClicked'");
    target.createButton = finder.castView(view, R.id.create_account_action, "field 'createButton' and method 'onButtonClicked'");
    // The content button and the toolbar button both call createAccount. DebouncingOnClickListener
    // drops a click that follows too soon after another, so one tap cannot start two requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.createAccount(
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.create_account_toolbar_button, "field 'actionBarButton' and method 'onButtonClicked'");
    target.actionBarButton = finder.castView(view, R.id.create_account_toolbar_button, "field 'actionBarButton' and method 'onButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.createAccount(
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.edit_password, "field 'editPassword' and method 'editTextFocusChanged'");
    target.passwordEdit = finder.castView(view, R.id.edit_password, "field 'editPassword' and method 'editTextFocusChanged'");
    // The three edit fields share onEditTextFocusChanged. castParam turns the listener's View into
    // the FLEditText that the handler branches on by id.
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onEditTextFocusChanged(
            (FLEditText) finder.castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.edit_email, "field 'editEmail' and method 'editTextFocusChanged'");
    target.emailEdit = finder.castView(view, R.id.edit_email, "field 'editEmail' and method 'editTextFocusChanged'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onEditTextFocusChanged(
            (FLEditText) finder.castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.edit_fullname, "field 'editFullname' and method 'editTextFocusChanged'");
    target.fullnameEdit = finder.castView(view, R.id.edit_fullname, "field 'editFullname' and method 'editTextFocusChanged'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.onEditTextFocusChanged(
            (FLEditText) finder.castParam(p0, "onFocusChange", 0, "editTextFocusChanged", 0), p1
          );
        }
      });
    // signInView is bound without a listener here; onCreate attaches its click handler.
    view = (View) finder.findRequiredView(source, R.id.create_account_sign_in, "field 'signInView'");
    target.signInView = view;
  }

  /**
   * Only nulls the fields. Listeners attached in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.createButton = null;
    target.actionBarButton = null;
    target.passwordEdit = null;
    target.emailEdit = null;
    target.fullnameEdit = null;
    target.signInView = null;
  }
}
