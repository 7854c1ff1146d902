package flipboard.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlapClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageToUpload;
import flipboard.util.ObserverAdapter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of the sign-up and profile screens: the layout's photo control (R.id.avatar) lets the user
 * take a photo or pick one from the gallery. The photo is scaled down, shown in the control and
 * uploaded; avatarPaths[0] is then its URL on the server (null while none is chosen or uploaded).
 * It can also warm up the topic suggestions shown after sign-up.
 */
public abstract class ChooseAvatarActivity extends FlipboardActivity {
    /** The uploaded avatar photo's URL; only the first is used. */
    protected final String[] avatarPaths = new String[1];
    /** Where the camera writes its photo. */
    private File cameraFile;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String cameraPath = savedInstanceState != null ? savedInstanceState.getString("cameraFile") : null;
        if (cameraPath != null) {
            cameraFile = new File(cameraPath);
        }
        View avatar = findViewById(R.id.avatar);
        if (avatar != null) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAvatar();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    /** Offers the camera or the gallery, as the compose screen's menu does. */
    final void chooseAvatar() {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.choices = new CharSequence[]{getString(R.string.avatar_take_picture), getString(R.string.avatar_choose_from_gallery)};
        dialog.listener = new FLDialogAdapter() {
            @Override
            public void onItemSelected(DialogFragment dialogFragment, int position) {
                dialogFragment.dismiss();
                if (position == 1) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 7803);
                    return;
                }
                // getExternalCacheDir is null when external storage is unavailable
                File dir = getExternalCacheDir();
                if (dir == null) {
                    FLToast.showError(ChooseAvatarActivity.this, getString(R.string.compose_cant_take_picture_title));
                    return;
                }
                cameraFile = new File(dir, "avatarPhoto.jpg");
                cameraFile.delete();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 7802);
            }
        };
        dialog.show(getSupportFragmentManager(), "choose_avatar");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || (requestCode != 7802 && requestCode != 7803)) {
            return;
        }
        final String photo = requestCode == 7802 ? (cameraFile != null ? cameraFile.getPath() : null) : (data != null && data.getData() != null ? data.getData().toString() : null);
        if (photo == null) {
            FLToast.showError(this, getString(R.string.compose_photo_file_not_found_title));
            return;
        }
        avatarPaths[0] = null;
        // the photo is scaled down and uploaded in the background; its URL is the avatar
        final String[] scaled = new String[1];
        Observable.just(photo).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String name) {
                        try {
                            scaled[0] = FlipboardUtil.readWithLimit(ChooseAvatarActivity.this, name, 512 * 512);
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                        return FlapClient.uploadImage(new ImageToUpload(null, scaled[0]));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<String>() {
                    @Override
                    public void onNext(String url) {
                        avatarPaths[0] = url;
                        ((ImageView) findViewById(R.id.avatar)).setImageBitmap(BitmapFactory.decodeFile(scaled[0]));
                    }

                    @Override
                    public void onError(Throwable e) {
                        FLToast.showError(ChooseAvatarActivity.this, getString(R.string.compose_photo_file_not_found_title));
                    }
                });
    }

    /**
     * Fetches the recommended topics ahead of time, so the topic picker that follows sign-up
     * shows them without waiting.
     */
    protected final void enableRecommendedTopicPreference() {
        FlapClient.getNetwork().getRecommendedTopics(true, 30).subscribe(new ObserverAdapter());
    }
}
