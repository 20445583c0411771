// Stand-in for xUtils 2 HttpUtils, written from the app's callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests through HttpURLConnection on a small pool of background threads and hands the
 * outcome to the callback on the main thread. Replies are not cached.
 */
public class HttpUtils {

	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	private static final String HEX = "0123456789ABCDEF";

	private int timeout = 15 * 1000;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Kept for the callers; there is no cache, so every request reaches the server.
	 */
	public void configCurrentHttpCacheExpiry(long currRequestExpiry) {
	}

	/**
	 * Unlike xUtils, where send and download return an HttpHandler the caller can cancel, these
	 * methods return nothing, so a queued request cannot be stopped.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpURLConnection conn = openConnection(url, timeout);
					conn.setRequestMethod(method.name());
					if (params != null) {
						byte[] body = params.getFormBody().getBytes(StandardCharsets.UTF_8);
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
					in.close();
					String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
					postSuccess(callBack, new ResponseInfo<T>((T) text));
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e));
				} catch (HttpException e) {
					postFailure(callBack, e);
				}
			}
		});
	}

	/**
	 * Saves the reply body to target, reporting progress through onLoading.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = openConnection(url, timeout);
					checkStatus(conn);
					final long total = conn.getContentLengthLong();
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[16 * 1024];
					long current = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						current += len;
						final long loaded = current;
						// A progress callback is posted after every read of up to 16 KB. xUtils
						// instead limits onLoading calls to the callback's rate, which is one per
						// second by default.
						post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, loaded, false);
							}
						});
					}
					out.close();
					in.close();
					postSuccess(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e));
				} catch (HttpException e) {
					postFailure(callBack, e);
				}
			}
		});
	}

	static HttpURLConnection openConnection(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Percent-encodes (UTF-8) the characters a URL cannot carry as they are, such as Chinese text
	 * and spaces that callers put into query strings; characters that are already valid, and
	 * existing %XX escapes, stay as they are.
	 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			int next = i + Character.charCount(cp);
			if (cp == '%' ? isEscape(url, i) : isUrlChar(cp)) {
				sb.append((char) cp);
			} else {
				for (byte b : url.substring(i, next).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
			}
			i = next;
		}
		return sb.toString();
	}

	private static boolean isUrlChar(int c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| "-._~:/?[]@!$&'()*+,;=".indexOf(c) >= 0;
	}

	private static boolean isEscape(String url, int i) {
		return i + 2 < url.length() && Character.digit(url.charAt(i + 1), 16) >= 0
				&& Character.digit(url.charAt(i + 2), 16) >= 0;
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code + " " + conn.getResponseMessage());
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
