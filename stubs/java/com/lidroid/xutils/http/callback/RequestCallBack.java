// Stand-in for xUtils 2 RequestCallBack, written from the app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of a request on the main thread.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/**
	 * Progress of a download: bytes received so far out of total (-1 when the length is unknown).
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
