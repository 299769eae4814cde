package com.dratalia.ebike.weex.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.dratalia.ebike.R;

import java.lang.reflect.Field;

/**
 * @Description: glide 适配器
 */

public class ImageLoaderAdapter implements IWXImgLoaderAdapter {
    /**
     * Reads a static int field by name from the given R class through reflection. Any failure,
     * such as an unknown name, returns -1, so callers treat negative values as "no such resource".
     */
    private int getMipmapId(String resName, Class<?> cls) {
        try {
            Field field = cls.getDeclaredField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    @Override
    public void setImage(final String url, final ImageView imageView, final WXImageQuality quality, final WXImageStrategy strategy) {
        // ImageView may only be touched on the UI thread. Even callers already on it get the work
        // posted, with zero delay.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view without layout params is left untouched. An empty url clears the current
                // image instead of loading.
                if (imageView == null || imageView.getLayoutParams() == null) {
                    return;
                }else if (TextUtils.isEmpty(url)) {
                    imageView.setImageBitmap(null);
                }else{
                    // With a zero width or height yet, wait for the next layout pass and retry the
                    // whole call. The listener removes itself first so it fires once. If the size
                    // is still zero, another listener is registered. Match-parent and wrap-content
                    // are negative constants that layout never changes, so they load at once.
                    if (imageView.getLayoutParams().width == 0
                            || imageView.getLayoutParams().height == 0) {
                        // 如果没有宽高的情况处理
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                ImageLoaderAdapter.this.setImage(url, imageView, quality, strategy);
                            }
                        });
                        return;
                    }
                    String path = url;
                    RequestBuilder<Drawable> request;
                    RequestOptions options = new RequestOptions();
                    // The placeholder keeps only its file name before the first dot, looked up as
                    // a mipmap, e.g. "img/loading.png" gives "loading". If no such mipmap exists,
                    // the whole call returns and the main image is never loaded. The main request
                    // replaces the placeholder's own request, so it carries the placeholder too.
                    if (!TextUtils.isEmpty(strategy.placeHolder)) {
                        String[] pics = strategy.placeHolder.split("\\/");
                        String pic = pics[pics.length-1];
                        String placeholderName = pic.split("\\.")[0];
                        int placeholderId = getMipmapId(placeholderName, R.mipmap.class);
                        if (placeholderId < 0) {
                            return;
                        }
                        Glide.with(WXEnvironment.getApplication()).load(placeholderId).into(imageView);
                        options = RequestOptions.placeholderOf(placeholderId);
                    }
                    // "file" URLs are served from bundled mipmaps by file name, not read from
                    // disk. "ic_launcher" is mapped to "ic_manyi_launcher". An unknown name
                    // returns without loading anything.
                    if(url.startsWith("file")){
                        String[] pics = url.split("\\/");
                        String pic = pics[pics.length-1];
                        String imageName = pic.split("\\.")[0];
                        if("ic_launcher".equals(imageName))
                            imageName = "ic_manyi_launcher";
                        int imageId = getMipmapId(imageName, R.mipmap.class);
                        if (imageId < 0) {
                            return;
                        }
                        request = Glide.with(WXEnvironment.getApplication()).load(imageId);
                    }else if(url.startsWith("nat://static/image")) {
                        int start = url.indexOf("nat://static/image");
                        path = "file://"+url.substring(start+"nat://static/image".length());
                        request = Glide.with(WXEnvironment.getApplication()).load(path);
                    }
                    else {
                        // Only this branch reports success or failure to the strategy's image
                        // listener. Returning false in both callbacks lets Glide go on with its
                        // own handling of the result.
                        request = Glide.with(WXEnvironment.getApplication()).load(path).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, imageView, false, null);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, imageView, true, null);
                                }
                                return false;
                            }
                        });
                    }
                    request.apply(options).into(imageView);
                }
            }
            
        }, 0);
        
    }
}
