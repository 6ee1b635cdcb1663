// Small working replacement for afinal's FinalHttp (not served): downloads a URL to a file through loopj's AsyncHttpClient and reports progress, success or failure.
package net.tsz.afinal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

import java.io.File;

public class FinalHttp {
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * isResume is ignored; afinal would resume a partial file.
	 */
	public void download(String url, String target, boolean isResume, final AjaxCallBack<File> callBack) {
		client.get(url, new FileAsyncHttpResponseHandler(new File(target)) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				callBack.onLoading(totalSize, bytesWritten);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				callBack.onSuccess(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, File file) {
				callBack.onFailure(t, t == null ? null : t.getMessage());
			}
		});
	}
}
