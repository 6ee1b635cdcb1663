// Stand-in for ShareSDK's OnekeyShare (a share service, not served): shares nothing and reports completion with a toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
	public void setTitle(String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context, String notification) {
		Toast.makeText(context, "分享完成", Toast.LENGTH_SHORT).show();
	}
}
