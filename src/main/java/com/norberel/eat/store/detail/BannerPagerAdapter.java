/*
 * Builds each product banner page from a prebuilt view in the shared sparse array and loads its
 * image. A target size is picked from the "productdetail_banner" config according to network type.
 * The method then looks for an already disk-cached size to show first and may also request the
 * target size. productId must be set before pages are created, because every URL is built from it
 * and the 1-based banner index.
 */
package com.norberel.eat.store.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norberel.common.log.Logger;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.global.imagemgr.ImageConfigs;
import com.norberel.eat.store.widget.OptimizeImageView;
import com.norberel.eat.store.widget.BitmapCallbackTarget;
import com.norberel.eat.store.widget.LoggingRequestListener;
import com.norberel.eat.widget.banner.BannerAdapter;

public final class BannerPagerAdapter extends BannerAdapter<View> {
    /**
     * Must be set by the owner before pages are created; every banner URL uses it.
     */
    long productId;
    int bannerCount;

    public BannerPagerAdapter(SparseArray<View> views) {
        super(views);
    }

    @Override
    protected final View createView(ViewGroup container, int position) {
        // The page view comes from the array given to the constructor rather than being inflated
        // here.
        final View view = views.get(position);
        container.addView(view);
        final Context context = container.getContext();
        OptimizeImageView imageView = view.findViewById(R.id.detail_banner_imageview);
        long productId = this.productId;
        // Banner image indexes are 1-based, so page 0 requests image 1.
        int bannerIdx = position + 1;

        ImageConfigs.ImageTypeConfig config = ImageConfigs.getConfig("productdetail_banner");
        CacheUtils.ImageCacheInfo imageCache = new CacheUtils.ImageCacheInfo();
        // Without a config, only name is set, from the fixed detail banner URL; no cached size is
        // searched and path stays empty.
        if (config == null) {
            if ("productdetail_banner".equals("productdetail_banner")) {
                imageCache.name = ProductImageHelper.getProductDetailBannerUrl(productId, bannerIdx);
            }
        } else {
            int networkType = NetworkUtils.getNetworkState(context);
            String targetSize;
            // 网络类型为1或4时使用另一尺寸
            if (networkType != 4 && networkType != 1) {
                targetSize = config.primaryType;
            } else {
                targetSize = config.fallbackType;
            }
            // version and cachedVersion record indexes into this list of candidate sizes.
            String[] sizes = config.types;
            if (sizes != null && sizes.length != 0) {
                for (int i = 0; i < sizes.length; i++) {
                    String size = sizes[i];
                    String sizeUrl = ProductImageHelper.buildJpgUrl(productId, bannerIdx, 0, size);
                    Logger.info("ImgCacheTag", " diskCache url = " + sizeUrl + ", position = " + i
                            + "，hasDiskCache = " + CacheUtils.isCached(sizeUrl));
                    // The first size already in the disk cache wins, because path is only set
                    // while it is still empty. For example, with three sizes where only the 2nd
                    // and 3rd are cached, path is the 2nd's URL and version is 1.
                    if (CacheUtils.isCached(sizeUrl) && TextUtils.isEmpty(imageCache.path)) {
                        Logger.info("ImgCacheTag", " diskCache cache=true url = " + sizeUrl + ", position = " + i);
                        imageCache.path = sizeUrl;
                        imageCache.version = i;
                    }
                    // If a size is listed twice, the last match sets cachedVersion.
                    if (targetSize.equals(size)) {
                        imageCache.cachedVersion = i;
                    }
                }
                // name is always the target-size URL, whatever cached size was found.
                imageCache.name = ProductImageHelper.buildJpgUrl(productId, bannerIdx, 0, targetSize);
            } else if ("productdetail_banner".equals("productdetail_banner")) {
                // With an empty size list, name is still built from targetSize, and path and both
                // version indexes stay unset.
                imageCache.name = ProductImageHelper.buildJpgUrl(productId, bannerIdx, 0, targetSize);
            }
        }

        Logger.info(getClass().getSimpleName(), " ImgCacheTag banner getItem hasCache = "
                + imageCache.hasVersion() + "，" + imageCache.path);

        // When a version is reported, the cached URL in path is shown first and the target URL in
        // name may follow.
        if(imageCache.hasVersion()) {
            String url = imageCache.path;
            CacheUtils.ImageCacheInfo cacheInfo = imageCache;

            OptimizeImageView.BitmapCallback callback = new OptimizeImageView.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                    Logger.info("ImgCacheTag", " ImgCacheTag banner getItem hasNeedDownloadAAA = "
                            + cacheInfo.needsRefresh() + "," + cacheInfo.name);

                    // The refresh toward the target size starts before the cached bitmap is set,
                    // and it passes -1 as placeholder instead of the banner default.
                    if(cacheInfo.needsRefresh()) {
                        imageView.displayImage(cacheInfo.name, -1);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            };
            // Glide loads the cached-size URL as an untransformed bitmap, caching the original
            // source data on disk, without animation; the result goes to the callback above.
            Glide.with(imageView.getContext()).load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontTransform()
                    .fitCenter()
                    .dontAnimate()
                    .listener(new LoggingRequestListener(imageView))
                    .into(new BitmapCallbackTarget(imageView, callback));
        } else {
            Logger.info("ImgCacheTag", " ImgCacheTag banner getItem hasNeedDownloadBBB = "
                    + imageCache.needsRefresh() + "," + imageCache.name);

            // With no cached version, the target URL is shown with the default banner drawable
            // only when a refresh is needed; otherwise nothing loads here.
            if(imageCache.needsRefresh()) {
                imageView.displayImage(imageCache.name, R.drawable.product_banner_default);
            }

        }
        return view;
    }
}
