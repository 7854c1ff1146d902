/*
 * Profile editing screen. onCreate copies the current name, screen name and description from the
 * account into the old* fields and the three edit fields, and starts loading the current photo
 * into the avatar. save compares the trimmed entries with the old* values and fills a
 * Flap$UpdateAccountRequest with only the changed ones plus any chosen photo path. The save button
 * stays disabled while the request runs. Both outcomes are posted back to the main thread, where
 * success activates the returned user and failure goes through failed, which enables the button
 * again.
 */
package flipboard.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.DownloadManager;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Flap$UpdateAccountRequest;
import flipboard.util.ObserverAdapter;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Edits the user's profile: photo, full name, user name and description. Only the fields that
 * changed are sent; the server's answer becomes the user's account and the screen returns
 * RESULT_OK.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {
    private EditText realNameEdit;
    private EditText usernameEdit;
    private EditText descriptionEdit;
    private Button saveButton;
    /**
     * Values as loaded, kept to tell which fields the user changed; null when the account has no
     * profile.
     */
    private String oldRealName;
    private String oldUsername;
    private String oldDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = flipboardManager.user.getAccountForService("flipboard");
        // Without the account there is nothing to edit, so the screen closes without setting a
        // result.
        if (account == null) {
            finish();
            return;
        }
        oldRealName = account.getName();
        oldUsername = account.profile != null ? account.profile.screenname : null;
        oldDescription = account.profile != null ? account.profile.description : null;

        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.pagebox_complete_profile_button);

        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        final ImageView avatar = new ImageView(this);
        avatar.setId(R.id.avatar);
        avatar.setImageResource(R.drawable.avatar_placeholder);
        String image = account.profile != null ? account.profile.getProfileImage() : null;
        if (image != null) {
            // the account's current photo replaces the placeholder once it has come
            DownloadManager.instance.download(image, true, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<File>() {
                @Override
                public void onNext(File file) {
                    // Runs on the main thread because of the observeOn above, which is where the
                    // view may be changed.
                    avatar.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            });
        }
        avatar.setContentDescription(getString(R.string.avatar_add_photo));
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        content.addView(avatar, new LinearLayout.LayoutParams(size, size));
        realNameEdit = new EditText(this);
        realNameEdit.setHint(R.string.edittext_hint_fullname);
        realNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        realNameEdit.setText(oldRealName);
        content.addView(realNameEdit);
        usernameEdit = new EditText(this);
        usernameEdit.setHint("@");
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameEdit.setText(oldUsername);
        content.addView(usernameEdit);
        descriptionEdit = new EditText(this);
        descriptionEdit.setHint(R.string.edit_magazine_description_title);
        descriptionEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionEdit.setText(oldDescription);
        content.addView(descriptionEdit);
        saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        content.addView(saveButton);
        ((ViewGroup) findViewById(R.id.content_frame)).addView(content);
    }

    final void save() {
        String realName = realNameEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        // Checked on the trimmed text: 100 characters pass, while 101 put the error on the field
        // and nothing is sent.
        if (realName.length() > 100) {
            realNameEdit.setError(getString(R.string.bad_fullname_too_long));
            return;
        }
        Flap$UpdateAccountRequest request = new Flap$UpdateAccountRequest(flipboardManager.getFlap(), flipboardManager.user);
        // A field goes into the request only when it is non-empty and differs from its loaded
        // value. E.g. with old name "Ann", typing " Ann " trims to "Ann" and sends null, and an
        // emptied field also sends null.
        request.realName = realName.length() > 0 && !realName.equals(oldRealName) ? realName : null;
        request.username = username.length() > 0 && !username.equals(oldUsername) ? username : null;
        request.description = description.length() > 0 && !description.equals(oldDescription) ? description : null;
        // First entry of the inherited avatarPaths; null here counts as no new photo in the check
        // below.
        request.image = avatarPaths[0];
        // With nothing changed, the screen closes without a request and without RESULT_OK.
        if (request.realName == null && request.username == null && request.description == null && request.image == null) {
            finish();
            return;
        }
        // Disabled so a second tap cannot send the request twice; failed enables it again.
        saveButton.setEnabled(false);
        request.submit(new Flap$TypedResultObserver<UserInfo>() {
            @Override
            public void notifySuccess(final UserInfo userInfo) {
                // The UI work of either outcome is posted to the main thread, where the views and
                // finish are used.
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply can arrive through notifySuccess yet carry a false success flag;
                        // then its errormessage is shown instead.
                        if (userInfo.success) {
                            flipboardManager.activateUser(userInfo, null);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            failed(userInfo.errormessage);
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                flipboardManager.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure message is not passed on, so this path always shows the
                        // generic error text.
                        failed(null);
                    }
                });
            }
        });
    }

    /**
     * Enables saving again and shows message, or the generic error when message is null.
     */
    final void failed(String message) {
        saveButton.setEnabled(true);
        FLToast.showError(this, message != null ? message : getString(R.string.generic_error_message));
    }

    @Override
    public String getScreenName() {
        return "update_account";
    }
}
