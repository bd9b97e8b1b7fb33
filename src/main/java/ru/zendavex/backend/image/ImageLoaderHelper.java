/*
 * Loads remote images into ImageViews through Glide and also serves as a GlideModule that sizes
 * Glide's memory cache and bitmap pool and prefers RGB_565 decoding. Every public loader builds a
 * placeholder and an optional bitmap transformation (circle, mask or fit), may rewrite the URL's
 * last "@" into an encoded size token, and then funnels into the ten-argument loadAndDisplayImage,
 * which wires Glide options, a retrying listener and the caller's ImageLoadingListener. The first
 * instance constructed becomes the singleton and decodes the three stub bitmaps and the star
 * colour once; later code reads those fields, so LPApplication must exist before that.
 * Placeholders are reused through two maps of weak references that keep an entry only while
 * something else still holds the drawable.
 */
package ru.zendavex.backend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sirenapp.app.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.user.AbstractUser;
import ru.zendavex.utill.Base64;

public class ImageLoaderHelper implements GlideModule {
	private static final String TAG = "ImageLoader";
	/**
	 * Passed as width or height to mean "no Glide size override"; the override is applied only
	 * when both values differ from this.
	 */
	public static final int NO_OVERRIDE = 0;
	public static final int DEFAULT_FADE_DURABILITY = 300;
	/**
	 * Counts total attempts, not extra ones: a request started with 5 is tried at most five times
	 * before onLoadingFailed fires.
	 */
	public static final int DEFAULT_RETRY_COUNT = 5;
	public static final int AVATAR_STAR_COLOR = R.color.orange;
	private static final float DEFAULT_BLUR_RADIUS = 25f;

	public static final int DEFAULT_RES_MALE = R.drawable.stub_default_user_male;
	public static final int DEFAULT_RES_FEMALE = R.drawable.stub_default_user_female;
	public static final int DEFAULT_RES_PHOTO = R.drawable.stub_default_photo;
	/**
	 * Resolved ARGB value of AVATAR_STAR_COLOR; it stays 0 until the first instance's constructor
	 * runs.
	 */
	public static int avatarStarColor;

	private static ImageLoaderHelper mSingleton = null;

	/**
	 * Keyed by drawable resource id; holds placeholders loaded by getCachedDrawable until no view
	 * references them any more.
	 */
	private HashMap<Integer, WeakReference<Drawable>> drawablesCache = new HashMap<>();
	/**
	 * Keyed by the string built in setCircleMozaicAvatar from resource id, width and height;
	 * values are ready circled placeholders.
	 */
	private HashMap<String, WeakReference<BitmapDrawable>> bitmapDrawablesCache = new HashMap<>();

	/**
	 * Shared stub bitmaps decoded once; makeCircleBitmap reads them as sources, so callers must
	 * not recycle them.
	 */
	public Bitmap defaultMaleStubBitmap, defaultFemaleStubBitmap, defaultPhotoStubBitmap;
	private Drawable defaultMaleStubDrawable, defaultFemaleStubDrawable, defaultPhotoStubDrawable;

	/**
	 * The constructor itself assigns mSingleton, so whichever instance is built first, here or
	 * elsewhere, is the one returned.
	 */
	public static synchronized ImageLoaderHelper getInstance() {
		if (mSingleton == null) {
			mSingleton = new ImageLoaderHelper();
		}

		return mSingleton;
	}

	/**
	 * Only the first instance decodes the stubs and sets avatarStarColor; any later instance
	 * leaves its stub fields null and does not replace the singleton.
	 */
	public ImageLoaderHelper() {
		if (mSingleton == null) {
			mSingleton = this;

			defaultMaleStubBitmap = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), DEFAULT_RES_MALE);
			defaultFemaleStubBitmap = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), DEFAULT_RES_FEMALE);
			defaultPhotoStubBitmap = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), DEFAULT_RES_PHOTO);

			defaultMaleStubDrawable = new BitmapDrawable(LPApplication.getInstance().getResources(), defaultMaleStubBitmap);
			defaultFemaleStubDrawable = new BitmapDrawable(LPApplication.getInstance().getResources(), defaultFemaleStubBitmap);
			defaultPhotoStubDrawable = new BitmapDrawable(LPApplication.getInstance().getResources(), defaultPhotoStubBitmap);

			avatarStarColor = LPApplication.getInstance().getResources().getColor(AVATAR_STAR_COLOR);
		}
	}

	/**
	 * Glide calls this while building its singleton; the memory cache is sized to about two
	 * screens of pixels, and the bitmap pool is sized by the same calculator.
	 */
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).build();

		builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()))
				.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));

		// RGB_565 uses two bytes per pixel instead of four, so decodes that honour this preference
		// halve their memory.
		RequestOptions defaultOptions = new RequestOptions().format(DecodeFormat.PREFER_RGB_565);
		builder.setDefaultRequestOptions(defaultOptions);
	}

	/**
	 * No custom components are registered; Glide's default loaders and decoders stay in place.
	 */
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {

	}

	/**
	 * Delegates with NO_OVERRIDE for both sizes, so Glide sizes the image from the view.
	 */
	public Target<Drawable> loadAndDisplayImage(String url, final ImageView imageView, int defaultDrawableId, boolean skipCache, final int crossFadeDurationMs, BitmapTransformation bitmapTransformation, ImageLoadingListener imageLoadingListener, final int failCount) {
		return loadAndDisplayImage(url, imageView, defaultDrawableId, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, failCount, NO_OVERRIDE, NO_OVERRIDE);
	}

	public Target<Drawable> loadAndDisplayImage(String url, final ImageView imageView, Drawable defaultDrawable, boolean skipCache, final int crossFadeDurationMs, BitmapTransformation bitmapTransformation, ImageLoadingListener imageLoadingListener, final int failCount) {
		return loadAndDisplayImage(url, imageView, defaultDrawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, failCount, NO_OVERRIDE, NO_OVERRIDE);
	}

	/**
	 * A resource id of 0 means no placeholder; any other id goes through the weak cache and may
	 * still yield null if loading the resource throws.
	 */
	public Target<Drawable> loadAndDisplayImage(String url, final ImageView imageView, int defaultDrawableId, boolean skipCache, final int crossFadeDurationMs, BitmapTransformation bitmapTransformation, final ImageLoadingListener imageLoadingListener, final int failCount, int overrideWidth, int overrideHeight) {
		Drawable defaultDrawable = null;

		if (defaultDrawableId != 0)  {
			defaultDrawable = getCachedDrawable(defaultDrawableId);
		}

		return loadAndDisplayImage(url, imageView, defaultDrawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, failCount, overrideWidth, overrideHeight);
	}

	/**
	 * Returns null when the view is null or the URL is null or empty; otherwise it returns the
	 * Glide target the request was put into.
	 */
	public Target<Drawable> loadAndDisplayImage(final String url, final ImageView imageView, final Drawable defaultDrawable, final boolean skipCache, final int crossFadeDurationMs, final BitmapTransformation bitmapTransformation, final ImageLoadingListener imageLoadingListener, final int failCount, int overrideWidth, int overrideHeight) {
		Target<Drawable> result = null;

		if (imageView == null) {
			return result;
		}

		// A null or empty URL never reaches Glide: the placeholder is shown directly and no
		// listener callback fires.
		if (url != null && !url.isEmpty()) {

			RequestBuilder<Drawable> requestBuilder = Glide.with(LPApplication.getInstance()).load(url);

			if (defaultDrawable != null) {
				requestBuilder = requestBuilder.placeholder(defaultDrawable);
			}

			// Both sizes must be set; with only one of them nonzero the request is left at view
			// size.
			if (overrideWidth != NO_OVERRIDE && overrideHeight != NO_OVERRIDE) {
				requestBuilder = requestBuilder.override(overrideWidth, overrideHeight);
			}

			requestBuilder = requestBuilder.skipMemoryCache(!skipCache);
			requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);

			// A duration of 0 or less turns animation off completely instead of running a
			// zero-length cross-fade.
			if (crossFadeDurationMs > 0) {
				requestBuilder = requestBuilder.transition(new DrawableTransitionOptions().crossFade(crossFadeDurationMs));
			} else {
				requestBuilder = requestBuilder.dontAnimate();
			}

			// Both callbacks return false, so Glide still sets the result or its error handling on
			// the target after the caller is notified.
			requestBuilder = requestBuilder.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					Log.v("TEST", "retry to get image!:" + failCount + " target:" + target + " url:" + url + "" + e);

					// Trace with failCount 5: failures give reCount 4, 3, 2 and 1, each reposting
					// a fresh request after 500 ms; the fifth failure gives 0 and reports
					// onLoadingFailed.
					int reCount = failCount - 1;

					// The Handler is created on the thread delivering this callback, and the
					// delayed retry runs there.
					if (reCount > 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								loadAndDisplayImage(url, imageView, defaultDrawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, reCount, 0, 0);
							}
						}, 500L);
					} else {
						// The listener hears about failure only once, after the last attempt,
						// never for the intermediate ones.
						if (imageLoadingListener != null) {
							imageLoadingListener.onLoadingFailed(url, imageView);
						}
					}

					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					if (imageLoadingListener != null) {
						imageLoadingListener.onLoadingComplete(url, imageView, resource);
					}

					return false;
				}
			});

			if (bitmapTransformation != null) {
				requestBuilder = requestBuilder.transform(bitmapTransformation);
			}

			// onLoadingStarted is called before into(), so it also fires again for every retry.
			if (imageLoadingListener != null) {
				imageLoadingListener.onLoadingStarted(url, imageView);
			}

			result = imageView != null ? requestBuilder.into(imageView) : requestBuilder.preload();
		} else {
			// With a null placeholder this clears whatever the view was showing.
			imageView.setImageDrawable(defaultDrawable);
		}

		return result;
	}

	/**
	 * The user must be non-null; the star frame is the coloured background showing through padding
	 * of the border width.
	 */
	public Target<Drawable> setNormalAvatar(AbstractUser user, ImageView imageView, int crossFadeDurationMs, boolean skipCache, ImageLoadingListener imageLoadingListener) {
		int starAvatarBorder = LPApplication.getInstance().getBorderWidth();

		if (user.isStar) {
			imageView.setPadding(starAvatarBorder, starAvatarBorder, starAvatarBorder, starAvatarBorder);
			imageView.setBackgroundResource(R.color.orange);
		} else {
			imageView.setPadding(0, 0, 0, 0);
			imageView.setBackgroundResource(R.color.white);
		}

		// sexId 1 selects the male stub; every other value, including 0, selects the female stub.
		int defRes = user.sexId == 1 ? R.drawable.stub_default_user_male : R.drawable.stub_default_user_female;

		return loadAndDisplayImage(user.getAvatar(), imageView, defRes, skipCache, crossFadeDurationMs, null, imageLoadingListener, DEFAULT_RETRY_COUNT);
	}

	/**
	 * A border and colour are used only when showStarBorder is set and the user is a star;
	 * otherwise the width is 0 and the colour null, so the transformation draws no ring.
	 */
	public Target<Drawable> setCircleAvatar(AbstractUser user, ImageView imageView, boolean skipCache, int width, int height, Bitmap mask, boolean showStarBorder, int crossFadeDurationMs, String avatarUrl, ImageLoadingListener imageLoadingListener) {
		int starAvatarBorder = showStarBorder && user != null && user.isStar ? LPApplication.getInstance().getBorderWidth() : 0;
		Integer starColor = showStarBorder && user != null && user.isStar ? avatarStarColor : null;

		CircledBitmapGlideTransformation bitmapTransformation = new CircledBitmapGlideTransformation();
		bitmapTransformation.setBorderColor(starColor);
		bitmapTransformation.setBorderWidth(starAvatarBorder);
		bitmapTransformation.setOverlayBitmap(mask);
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);

		// The placeholder is rebuilt on every call from the shared stub bitmap; makeCircleBitmap
		// works on a scaled copy or draws from the stub, and the stub itself is never recycled
		// there.
		Drawable defaultDrawable = new BitmapDrawable(LPApplication.getInstance().getResources(), makeCircleBitmap(getDefaultResBitmap(getDefaultResId(user)), starAvatarBorder, starColor, width, height, mask, Glide.get(LPApplication.getInstance()).getBitmapPool()));

		String strUrlToLoad = null;

		// An explicit avatarUrl wins over the user's own avatar; with neither, the URL stays null
		// and only the placeholder is shown.
		if (user != null) {
			if (avatarUrl == null) {
				strUrlToLoad = user.getAvatar();
			} else {
				strUrlToLoad = avatarUrl;
			}
		} else {
			if (avatarUrl != null) {
				strUrlToLoad = avatarUrl;
			}
		}

		// The size token is built from width and height joined with no separator, e.g. 120 and 80
		// give "12080", encoded by getUrl with the user's uid and put in place of the last "@".
		if (strUrlToLoad != null && width > 0 && height > 0) {
			if (user != null && strUrlToLoad.contains("@")) {
				String _sizeStr = width + "" + height + "";
				strUrlToLoad = LPApplication.replaceFromEnd(strUrlToLoad, "@", getUrl(user.uid, _sizeStr));
			}
		}

		// Appending the border width makes the same avatar with and without a star ring load under
		// different URLs.
		if (strUrlToLoad != null) {
			strUrlToLoad += "&" + starAvatarBorder + (mask != null ? "" : "");
		}

		return loadAndDisplayImage(strUrlToLoad, imageView, defaultDrawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, DEFAULT_RETRY_COUNT);
	}

	/**
	 * Unlike setCircleAvatar, the circled placeholder comes from mozaicDrawableRes and is cached
	 * by res, width and height.
	 */
	public Target<Drawable> setCircleMozaicAvatar(AbstractUser user, ImageView imageView, boolean skipCache, int width, int height, Bitmap mask, boolean showStarBorder, int crossFadeDurationMs, int mozaicDrawableRes, int avatarsCount, String avatarUrl, ImageLoadingListener imageLoadingListener) {
		int starAvatarBorder = showStarBorder && user != null && user.isStar ? LPApplication.getInstance().getBorderWidth() : 0;
		Integer starColor = showStarBorder && user != null && user.isStar ? avatarStarColor : null;

		// Concatenated with no separator, e.g. res 7, 100 and 100 give "7100100".
		String cacheKey = "" + mozaicDrawableRes + width + height;
		BitmapDrawable drawable = null;

		if (bitmapDrawablesCache.containsKey(cacheKey)) {
			drawable = bitmapDrawablesCache.get(cacheKey).get();
		}

		// A miss occurs both on first use and once the weak reference has been cleared, so the
		// circled bitmap is rebuilt then.
		if (drawable == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(LPApplication.getInstance().getResources(), mozaicDrawableRes);
			drawable = new BitmapDrawable(LPApplication.getInstance().getResources(), makeCircleBitmap(bitmap, starAvatarBorder, starColor, width, height, mask, Glide.get(LPApplication.getInstance()).getBitmapPool()));
			bitmapDrawablesCache.put(cacheKey, new WeakReference<BitmapDrawable>(drawable));
		}

		String strUrlToLoad = null;

		// With a null user no URL is chosen even if avatarUrl is given, so only the cached
		// placeholder is shown.
		if (user != null) {
			if (avatarUrl != null) {
				strUrlToLoad = avatarUrl;
			} else {
				strUrlToLoad = user.avatarURL;
			}
		}

		// The size token here also carries avatarsCount converted from dp to px, after width and
		// height.
		if (strUrlToLoad != null && width > 0 && height > 0) {
			if (strUrlToLoad.contains("@")) {
				String _sizeStr = width + "" + height + "" + LPApplication.getInstance().convertDPtoPX(avatarsCount);
				strUrlToLoad = LPApplication.replaceFromEnd(strUrlToLoad, "@", getUrl(user.uid, _sizeStr));
			}
		}

		CircledBitmapGlideTransformation bitmapTransformation = new CircledBitmapGlideTransformation();
		bitmapTransformation.setBorderColor(starColor);
		bitmapTransformation.setBorderWidth(starAvatarBorder);
		bitmapTransformation.setOverlayBitmap(mask);
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);

		return loadAndDisplayImage(strUrlToLoad, imageView, drawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, DEFAULT_RETRY_COUNT);
	}

	/**
	 * The caller supplies the border and colour directly; there is no placeholder and the request
	 * gets five attempts.
	 */
	public Target<Drawable> loadCircleImage(String url, ImageView imageView, int starAvatarBorder, Integer starColor, boolean skipCache, int width, int height, Bitmap mask, int crossFadeDurationMs, ImageLoadingListener imageLoadingListener) {
		CircledBitmapGlideTransformation bitmapTransformation = new CircledBitmapGlideTransformation();
		bitmapTransformation.setBorderColor(starColor);
		bitmapTransformation.setBorderWidth(starAvatarBorder);
		bitmapTransformation.setOverlayBitmap(mask);
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);

		return loadAndDisplayImage(url, imageView, 0, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, 5);
	}

	/**
	 * The transformation keeps its default settings, the placeholder follows the user's sex and
	 * skipCache is always true.
	 */
	public Target<Drawable> loadCircleImageDom2(String imgUrl, final ImageView imageView, AbstractUser user, final int crossFadeDurationMs, ImageLoadingListener imageLoadingListener) {
		CircledBitmapGlideTransformation bitmapTransformation = new CircledBitmapGlideTransformation();
		int defRes = getDefaultResId(user);
		return loadAndDisplayImage(imgUrl, imageView, defRes, true, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, 5);
	}

	/**
	 * The mask bitmap, target size and blur flag are handed to the transformation; the placeholder
	 * comes from a resource id, where 0 means none.
	 */
	public Target<Drawable> loadCustomMaskedImage(String url, ImageView imageView, int defDrawableRes, boolean skipCache, int width, int height, Bitmap mask, int crossFadeDurationMs, ImageLoadingListener imageLoadingListener, boolean isBlurNeeded) {
		MaskedBitmapGlideTransformation bitmapTransformation = new MaskedBitmapGlideTransformation();
		bitmapTransformation.setCustomMaskBitmap(mask);
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);
		bitmapTransformation.setAppendBlur(isBlurNeeded);

		return loadAndDisplayImage(url, imageView, defDrawableRes, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, 5);
	}

	/**
	 * Same as the overload above but takes a ready placeholder drawable instead of a resource id.
	 */
	public Target<Drawable> loadCustomMaskedImage(String url, ImageView imageView, Drawable defaultDrawable, boolean skipCache, int width, int height, Bitmap mask, int crossFadeDurationMs, ImageLoadingListener imageLoadingListener, boolean isBlurNeeded) {
		MaskedBitmapGlideTransformation bitmapTransformation = new MaskedBitmapGlideTransformation();
		bitmapTransformation.setCustomMaskBitmap(mask);
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);
		bitmapTransformation.setAppendBlur(isBlurNeeded);

		return loadAndDisplayImage(url, imageView, defaultDrawable, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, 5);
	}

	/**
	 * No transformation is used; the width and height go to Glide as an override, so when either
	 * is 0 the image keeps view size.
	 */
	public Target<Drawable> getFittedImage(AbstractUser user, String imgUrl, final ImageView imageView, int defDrawableRes, boolean skipCache, int width, int height, final int crossFadeDurationMs, ImageLoadingListener imageLoadingListener) {
		String strUrlToLoad = imgUrl;

		// The user must be non-null whenever the URL contains "@", since its uid seeds the size
		// token.
		if (strUrlToLoad != null) {
			if (strUrlToLoad.contains("@")) {
				String _sizeStr = width + "" + height;
				strUrlToLoad = LPApplication.replaceFromEnd(imgUrl, "@", getUrl(user.uid, _sizeStr));
			}
		}

		return loadAndDisplayImage(strUrlToLoad, imageView, defDrawableRes, skipCache, crossFadeDurationMs, null, imageLoadingListener, 5, width, height);
	}

	/**
	 * Resizing is done by the transformation rather than a Glide override, so Glide still loads at
	 * view size first.
	 */
	public Target<Drawable> loadFittedImage(String strUrlToLoad, final ImageView imageView, int defDrawableRes, boolean skipCache, int width, int height, final int crossFadeDurationMs, ImageLoadingListener imageLoadingListener) {
		FittedBitmapGlideTransformation bitmapTransformation = new FittedBitmapGlideTransformation();
		bitmapTransformation.setOverrideWidth(width);
		bitmapTransformation.setOverrideHeight(height);

		return loadAndDisplayImage(strUrlToLoad, imageView, defDrawableRes, skipCache, crossFadeDurationMs, bitmapTransformation, imageLoadingListener, 5);
	}

	/**
	 * Width and height must both be positive, since the output bitmap is created at exactly that
	 * size.
	 */
	protected Bitmap makeCustomMaskedBitmap(Bitmap bitmap, int width, int height, Bitmap mask, boolean isBlurNeeded, BitmapPool mBitmapPool) {
		try {

			if (bitmap == null || bitmap.isRecycled()) {
				Log.e("TEST", "makeCircleBitmap: bitmap is null");
				return null;
			}

			// Blurring runs on a quarter-size copy, e.g. 400x400 blurs at 100x100, which makes the
			// fixed radius spread wider relative to the picture.
			if (isBlurNeeded) {
				Bitmap bitmapToBlur = null;

				try {
					bitmapToBlur = Bitmap.createScaledBitmap(bitmap, width / 4, height / 4, true);

					// The scaled copy is redrawn into an ARGB_8888 bitmap because the RenderScript
					// blur uses four bytes per pixel.
					Bitmap smallBitmap = Bitmap.createBitmap(bitmapToBlur.getWidth(), bitmapToBlur.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(smallBitmap);
					canvas.drawBitmap(bitmapToBlur, 0, 0, null);
					bitmapToBlur.recycle();

					bitmap = blur(smallBitmap, DEFAULT_BLUR_RADIUS);

					try {
						smallBitmap.recycle();
					} catch (OutOfMemoryError ignored) {
					}
				} catch (OutOfMemoryError ignored) {
				}

				bitmap = blur(bitmap, DEFAULT_BLUR_RADIUS);
			}

			int styledWidth = bitmap.getWidth();
			int styledHeight = bitmap.getHeight();
			boolean needClearTmpBitmap = false;

			// Scaling happens only to grow an image smaller than the target in either dimension;
			// larger images are just centred and cropped.
			if (width > 0 && height > 0) {
				if (width > styledWidth || height > styledHeight) {
					needClearTmpBitmap = true;

					// Portrait sources scale by width and others by height, e.g. 50x80 into
					// 100x100 scales by 2 to 100x160.
					float scalePercent;
					if (styledHeight > styledWidth) {
						scalePercent = width * 100f / styledWidth / 100f;
					} else {
						scalePercent = height * 100f / styledHeight / 100f;
					}

					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scalePercent), (int) (bitmap.getHeight() * scalePercent), false);
				}
			}

			// The pool may hand back a recycled bitmap of the right size, which avoids a new
			// allocation.
			Bitmap output = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);

			if (output == null) {
				output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(output);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the image only where the mask is opaque, scaling its alpha by the
			// mask's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Centring uses integer offsets, e.g. 100x160 on 100x100 is drawn at (0, -30) so the
			// middle stays visible.
			canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, null);
			if (mask != null) {
				canvas.drawBitmap(mask, 0, 0, paint);
			}

			// Only the temporary upscaled copy is recycled, and only below API 26.
			if (needClearTmpBitmap) {
				if (Build.VERSION.SDK_INT < 26) {
					bitmap.recycle();
				}
			}

			return output;
		} catch (OutOfMemoryError ignored) {
			// On running out of memory the current bitmap, possibly scaled or blurred but
			// unmasked, is returned instead of the output.
			System.gc();
			return bitmap;
		}
	}

	/**
	 * Produces a circle of the given size, optionally inside a filled ring of starColor; a null or
	 * recycled source gives null.
	 */
	public Bitmap makeCircleBitmap(Bitmap bitmap, int starAvatarBorder, Integer starColor, int width, int height, Bitmap mask, BitmapPool bitmapPool) {
		Bitmap output = null;
		// Set only once the scaled and overlaid source is complete
		Bitmap tmpBitmap = null;

		try {
			if (bitmap == null || bitmap.isRecycled()) {
				Log.e("TEST", "makeCircleBitmap: bitmap is null");
				return null;
			}

			int styledWidth = bitmap.getWidth();
			int styledHeight = bitmap.getHeight();
			boolean needClearTmpBitmap = false;

			// Scaling is "cover": the shorter side is fitted to the target and the longer side
			// overflows, e.g. 200x100 into 50x50 scales by 0.5 to 100x50.
			if (width > 0 && height > 0) {
				float scalePercent;

				if (styledWidth > styledHeight) {
					scalePercent = height * 100f / styledHeight / 100f;
				} else {
					scalePercent = width * 100f / styledWidth / 100f;
				}

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scalePercent), (int) (bitmap.getHeight() * scalePercent), true);
				styledWidth = width;
				styledHeight = height;
				// createScaledBitmap hands back the source itself when the size already fits, and
				// the source (such as a shared default stub) is not ours to recycle.
				needClearTmpBitmap = scaledBitmap != bitmap;
				bitmap = scaledBitmap;
			}

			// The mask is painted over the image with normal blending, unlike the DST_IN masking
			// in makeCustomMaskedBitmap.
			Bitmap maskedBitmap = bitmap;

			if (mask != null) {
				maskedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(maskedBitmap);

				// The mask is scaled so its width matches the target width, keeping its aspect
				// ratio.
				float scalePercent = width * 100f / mask.getWidth() / 100f;
				Bitmap scaledMask = Bitmap.createScaledBitmap(mask, (int) (mask.getWidth() * scalePercent), (int) (mask.getHeight() * scalePercent), true);

				canvas.drawBitmap(bitmap, new Matrix(), null);
				canvas.drawBitmap(scaledMask, new Matrix(), null);

				if (needClearTmpBitmap) {
					if (Build.VERSION.SDK_INT < 26) {
						bitmap.recycle();
					}
				}
			}

			tmpBitmap = maskedBitmap;

			// A null pool is allowed; the output is then always newly allocated.
			if (bitmapPool != null) {
				output = bitmapPool.get(styledWidth, styledHeight, Bitmap.Config.ARGB_8888);
			}

			if (output == null) {
				output = Bitmap.createBitmap(styledWidth, styledHeight, Bitmap.Config.ARGB_8888);
			}

			Paint paint = new Paint();

			// A filled circle of the star colour is drawn first, and the image circle's radius is
			// reduced by the border to leave a ring, e.g. 100x100 with border 4 gives radius 50
			// ring and radius 46 image.
			if (starAvatarBorder > 0) {
				paint.setStrokeWidth(starAvatarBorder);
			}

			if (starColor != null) {
				paint.setColor(starColor);
			}

			paint.setAntiAlias(true);

			Canvas canvas = new Canvas(output);

			if (starAvatarBorder > 0 && starColor != null) {
				canvas.drawCircle(styledWidth / 2, styledHeight / 2, styledWidth / 2, paint);
			}

			final BitmapShader shader = new BitmapShader(tmpBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// The shader is shifted so the overflowing source is centred, e.g. 100x50 in 50x50 is
			// translated by (-25, 0).
			matrix.setTranslate((styledWidth - tmpBitmap.getWidth()) / 2, (styledHeight - tmpBitmap.getHeight()) / 2);
			shader.setLocalMatrix(matrix);

			final Paint paintShader = new Paint();
			paintShader.setAntiAlias(true);
			paintShader.setShader(shader);
			canvas.drawCircle(styledWidth / 2, styledHeight / 2, styledWidth / 2 - starAvatarBorder, paintShader);

			if (needClearTmpBitmap) {
				if (Build.VERSION.SDK_INT < 26) {
					tmpBitmap.recycle();
				}
			}

		} catch (OutOfMemoryError ignored) {
			// After an out-of-memory error the scaled or overlaid source is returned uncircled,
			// falling back to the input bitmap if it was not reached.
			System.gc();
			output = tmpBitmap != null ? tmpBitmap : bitmap;
		}

		return output;
	}

	/**
	 * Scales preserving aspect ratio, e.g. 600x400 with width 300 gives 300x200; width wins over
	 * height, and with neither positive the scale stays 1.
	 */
	protected Bitmap makeFittedBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			Log.e("TEST", "makeFittedBitmap: bitmap is null");
			return null;
		}

		int styledWidth = bitmap.getWidth();
		int styledHeight = bitmap.getHeight();

		float scalePercent = 1f;

		if (width > 0) {
			scalePercent = width * 100f / styledWidth / 100f;
		} else if (height > 0) {
			scalePercent = height * 100f / styledHeight / 100f;
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scalePercent), (int) (bitmap.getHeight() * scalePercent), true);

		return bitmap;
	}

	/**
	 * Applies the same size-token substitution as the loaders but with no checks, so user and
	 * imgUrl must be non-null.
	 */
	public String getImageUrl(AbstractUser user, String imgUrl, int width, int height) {
		String _sizeStr = width + "" + height + "";
		return LPApplication.replaceFromEnd(imgUrl, "@", getUrl(user.uid, _sizeStr));
	}

	// XORs each byte of the size string with the low four bytes of (uid + 51), cycling, then Base64-encodes it
	public static String getUrl(long uid, String size) {
		// The same uid and size always give the same token, so a resized URL stays a stable cache
		// key between calls.
		long ui = uid + 51;

		byte[] bytes = size.getBytes();

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ ((ui >> (i % 4 * 8)) & 0xFF));
		}

		String params = Base64.encode(bytes) + "_";

		return LPApplication.replaceAllFromEnd(params, "/", "").toString();
	}

	/**
	 * Any id other than the two user stubs, including 0 and DEFAULT_RES_PHOTO, falls back to the
	 * photo stub.
	 */
	public Bitmap getDefaultResBitmap(int defDrawableId) {
		if (defDrawableId == R.drawable.stub_default_user_male) {
			return defaultMaleStubBitmap;
		} else if (defDrawableId == R.drawable.stub_default_user_female) {
			return defaultFemaleStubBitmap;
		}

		return defaultPhotoStubBitmap;
	}

	public Drawable getDefaultResDrawable(int defDrawableId) {
		if (defDrawableId == R.drawable.stub_default_user_male) {
			return defaultMaleStubDrawable;
		} else if (defDrawableId == R.drawable.stub_default_user_female) {
			return defaultFemaleStubDrawable;
		}

		return defaultPhotoStubDrawable;
	}

	public Drawable getDefaultResDrawable(AbstractUser user) {
		return getDefaultResDrawable(getDefaultResId(user));
	}

	/**
	 * Swaps the stubs: sexId 1 gets the female stub, others the male stub, and a null user gets
	 * the photo stub through id 0.
	 */
	public Drawable getDefaultResDrawableInverted(AbstractUser user) {
		int defDrawableId = user == null ? 0 : user.sexId == 1 ? R.drawable.stub_default_user_female : R.drawable.stub_default_user_male;
		return getDefaultResDrawable(defDrawableId);
	}

	/**
	 * Maps a null user to the photo stub and otherwise follows the sexId rule used by
	 * setNormalAvatar.
	 */
	public int getDefaultResId(AbstractUser user) {
		return user == null ? DEFAULT_RES_PHOTO : user.sexId == 1 ? R.drawable.stub_default_user_male : R.drawable.stub_default_user_female;
	}

	/**
	 * Creates and destroys its own RenderScript context on every call, so nothing is held between
	 * calls; the input must use four-byte pixels such as ARGB_8888.
	 */
	public Bitmap blur(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}

		Bitmap outBitmap = Bitmap.createBitmap(bitmap);

		RenderScript rs = RenderScript.create(LPApplication.getInstance());
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createFromBitmap(rs, outBitmap);

		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		// 25 is the largest radius ScriptIntrinsicBlur accepts.
		blur.setRadius(radius);
		blur.setInput(input);
		blur.forEach(output);

		output.copyTo(outBitmap);
		input.destroy();
		output.destroy();
		blur.destroy();
		rs.destroy();

		return outBitmap;
	}

	/**
	 * Returns a cached placeholder while any view still holds it; otherwise it reloads the
	 * resource and stores a new weak reference.
	 */
	private Drawable getCachedDrawable(int resId) {
		Drawable drawable = null;

		if (drawablesCache.containsKey(resId)) {
			drawable = drawablesCache.get(resId).get();
		}

		// When loading the resource throws, nothing is cached and null is returned, so the request
		// proceeds with no placeholder.
		if (drawable == null) {
			try {
				drawable = LPApplication.getInstance().getResources().getDrawable(resId);
				drawablesCache.put(resId, new WeakReference<>(drawable));
			} catch (Exception e) {
				System.gc();
			}
		}

		return drawable;
	}
}
