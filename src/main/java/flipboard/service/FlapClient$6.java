package flipboard.service;

import android.graphics.BitmapFactory;

import flipboard.model.FlapObjectResult;
import flipboard.toolbox.HttpUtil;
import flipboard.util.ImageToUpload;

import java.io.File;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.functions.Func1;

/**
 * Measures the image and sends its width, height and file to the upload endpoint.
 */
final class FlapClient$6
		implements Func1<ImageToUpload, Observable<FlapObjectResult<String>>>
{
	@Override
	public final Observable<FlapObjectResult<String>> call(ImageToUpload image) {
		File file = new File(image.path);
		String imagePath = file.getAbsolutePath();
		int width;
		int height;
		String mimeType;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the bounds, so the pixels are never loaded into memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// If the file cannot be decoded, these hold -1 and are sent as they are.
		width = options.outWidth;
		height = options.outHeight;
		mimeType = HttpUtil.getMimeType(file);
		// When the type can't be determined, the file is uploaded as JPEG.
		if (mimeType == null) {
			mimeType = "image/jpeg";
		}
		return FlapClient.getNetwork().uploadImage(width, height, image.reserved, new TypedFile(mimeType, file));
	}
}
