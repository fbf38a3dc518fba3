/*
 * Shows one ad in a two-child ViewSwitcher: a decoded bitmap in child 0 or a web page in child 1.
 * loadAd cancels pending work. It then either submits an ImageRequest to the shared AdLoader, with
 * this view as handler supplying the URL and turning bytes into a bitmap, or loads the ad URL in
 * the web view. Both paths check the size through the listener, switch the displayed child and
 * call showAd, which stores the click URL, hooks up click handling and reports success. destroy
 * detaches the listener and releases both views; a later loadAd rebuilds them through initViews.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.concurrent.Future;

class AdSwitcherView extends ViewSwitcher implements View.OnClickListener, AdRequestHandler {
    // Serializes bitmap decoding across instances.
    private static final Object[] decodeLock = new Object[0];
    /**
     * Starts empty, so onClick ignores clicks until showAd copies the ad's click URL.
     */
    private String clickUrl = "";
    /**
     * Pending image load; cancelLoad cancels it but never clears the reference.
     */
    private Future loadTask;
    private Bitmap bitmap;
    private AdData adData;
    private AdViewListener listener;
    private ImageView imageView;
    private AdWebView webView;

    AdSwitcherView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Creates only the missing views, so it does nothing on a live switcher but rebuilds both
     * after releaseViews. The image view is added first, so it is child 0 and the web view child
     * 1; setDisplayedChild and hasContent rely on that order. -1 means match parent in both
     * dimensions.
     */
    private void initViews(Context context) {
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        }
        if (webView == null) {
            webView = new AdWebView(context);
            addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * A null bitmap reports failure, while a bitmap whose size the listener rejects is dropped and
     * no callback fires.
     */
    private void showBitmap(Bitmap result) {
        if (result != null) {
            if (validateSize(result.getWidth(), result.getHeight())) {
                webView.reset();
                // The previous bitmap is recycled before the new one is stored and shown.
                recycleBitmap();
                bitmap = result;
                imageView.setImageBitmap(result);
                setDisplayedChild(0);
                showAd();
                return;
            }
            return;
        }
        notifyFailure();
    }

    /**
     * With no listener every size is rejected, so nothing is ever displayed.
     */
    private boolean validateSize(int w, int h) {
        if (listener != null) {
            return listener.onValidation(w, h);
        }
        return false;
    }

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (webView != null) {
            webView.reset();
        }
    }

    private void recycleBitmap() {
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
        }
        bitmap = null;
        if (!(imageView == null || imageView.getDrawable() == null)) {
            imageView.getDrawable().setCallback(null);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Once both fields are null, isViewMissing is true, so showAd and hasContent do nothing until
     * initViews runs again.
     */
    private void releaseViews() {
        removeAllViews();
        recycleBitmap();
        imageView = null;
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Skips everything when the views were released, so a load finishing after destroy changes no
     * click state.
     */
    final void showAd() {
        if (!isViewMissing()) {
            clickUrl = adData.getClickUrl();
            imageView.setOnClickListener(this);
            webView.setOnClickListener(this);
            notifySuccess();
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    final void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onClickAd();
        }
    }

    private boolean isViewMissing() {
        return imageView == null || webView == null;
    }

    /**
     * Returns null for null input, for bytes BitmapFactory cannot decode, or when decoding throws
     * OutOfMemoryError or IllegalStateException. Both errors are logged under ERR_HTTP_REQUEST,
     * and System.gc asks the runtime to reclaim memory after the out-of-memory case.
     */
    public Bitmap decodeBitmap(byte[] result) {
        if (result != null) {
            try {
                Bitmap bitmap;
                synchronized (decodeLock) {
                    bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                System.gc();
                AdLogger.error(ErrorCode.ERR_HTTP_REQUEST, e);
            } catch (IllegalStateException e) {
                AdLogger.error(ErrorCode.ERR_HTTP_REQUEST, e);
            }
        }
        return null;
    }

    /**
     * A null adData is ignored entirely and the old ad and listener stay in place. Otherwise the
     * old load is cancelled before the fields are replaced.
     */
    void loadAd(AdData adData, AdViewListener listener) {
        if (adData != null) {
            cancelLoad();
            this.adData = adData;
            this.listener = listener;
            initViews(getContext());
            if (!adData.isWebAd()) {
                ImageRequest request = new ImageRequest(this);
                loadTask = AdLoader.getInstance().submit(request, new AdLoadCallback() {
                    // The exception is ignored; a null bitmap still reaches showBitmap, which
                    // reports failure.
                    public void onBitmapResult(Bitmap bitmap, Exception e) {
                        showBitmap(bitmap);
                    }

                    @Override
                    public void onResult(Object object, Exception e) {
                        onBitmapResult((Bitmap) object, e);
                    }
                });
                return;
            }
            webView.load(adData.getAdUrl(), new AdWebViewListener() {
                @Override
                public void onPageLoaded() {
                    // Switches to the web child before showAd, so hasContent then checks the web
                    // view's loaded state.
                    setDisplayedChild(1);
                    showAd();
                }

                @Override
                public boolean onValidate(int width, int height) {
                    return validateSize(width, height);
                }

                @Override
                public void onError() {
                    notifyFailure();
                }
            });
        }
    }

    // Child 0 is the image view, child 1 the web view.
    boolean hasContent() {
        // Child 0 counts as having content only when its drawable is a BitmapDrawable.
        boolean hasBitmap = false;
        if (!isViewMissing()) {
            switch (getDisplayedChild()) {
                case 0:
                    if (imageView.getDrawable() != null && (imageView.getDrawable() instanceof BitmapDrawable)) {
                        hasBitmap = true;
                    }
                    return hasBitmap;
                case 1:
                    return webView.isLoaded();
                default:
                    return false;
            }
        }
        return false;
    }

    void destroy() {
        // The listener is cleared first, so no success, failure or click reaches it during or
        // after teardown.
        listener = null;
        cancelLoad();
        releaseViews();
    }

    @Override
    public String getRequestUrl() {
        return adData != null ? adData.getAdUrl() : "";
    }

    @Override
    public Object makeResponse(byte[] result) {
        return decodeBitmap(result);
    }

    @Override
    public void onClick(View v) {
        // Needs both a click URL and visible content; the listener hears of the click before the
        // URL is opened.
        if (!TextUtils.isEmpty(clickUrl) && hasContent()) {
            notifyClick();
            AdClickHandler.open(getContext(), clickUrl);
        }
    }
}
