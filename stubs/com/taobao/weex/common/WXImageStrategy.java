/* Stand-in for the Weex SDK's WXImageStrategy: the placeholder and the listener told when an image is done. */
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
	public String placeHolder;
	private ImageListener imageListener;

	public ImageListener getImageListener() {
		return imageListener;
	}

	public void setImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}

	public interface ImageListener {
		void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
	}
}
