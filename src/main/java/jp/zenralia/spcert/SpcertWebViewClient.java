/*
 * Drives the license pages: it shows a progress dialog when loads start, follows redirects itself,
 * and on the final load of the approval page reads the id_user cookie and posts either
 * ValidationSuccessTask or ValidationFailureTask. Network errors blank the page and show a dialog
 * that quits the activity. The finished and redirected flags let onPageFinished ignore pages that
 * were redirected away before they completed.
 */
package jp.zenralia.spcert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.zenralia.ringtap.R;

final class SpcertWebViewClient extends WebViewClient {
	Context context;
	private final Handler handler = new Handler();
	/**
	 * False while a page is loading; onPageFinished sets it back only when no redirect happened
	 * during that load.
	 */
	private boolean finished = true;
	private boolean redirected = false;

	SpcertWebViewClient(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing when no progress fragment or dialog exists.
	 */
	final void dismissProgress() {
		String tag = ProgressDialogFragment.TAG;
		FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
		ProgressDialogFragment progress = (ProgressDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (progress != null) {
			ProgressDialog p = (ProgressDialog) progress.getDialog();
			if (p != null) {
				p.dismiss();
			}
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		boolean isNg = url.contains("cer_ng.php");
		boolean isOur = url.startsWith(SpcertWebView.baseUrl) || url.startsWith(SpcertWebView.secureBaseUrl);
		if (isOur && isNg) {
			SpcertWebView.authenticating = false;
		}
		// Example: A starts, redirects to B, then A finishes: redirected is true, so finished
		// stays false and only the flag is reset; when B finishes with no redirect, finished
		// becomes true and the result logic runs.
		if (!redirected) {
			finished = true;
		}

		if (finished) {
			// Progress stays up on our own pages until a result task dismisses it, but closes at
			// once on the rejection page or any outside page.
			if (isNg || !isOur) {
				dismissProgress();
			}

			if (isOur && url.startsWith(SpcertWebView.baseUrl) && url.endsWith("cer_ok.php")) {
				Activity activity = (Activity)context;
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					String id_user_cookie = "id_user";
					boolean found = false;
					// For "a=1; id_user=123" the second piece trims to name id_user and value 123,
					// which becomes the result code.
					for (String cookie : cookies.split(";")) {
						String[] pair = cookie.split("=");
						if (pair.length == 2) {
							if (pair[0].trim().equals(id_user_cookie)) {
								found = true;
								final int id_user = Integer.parseInt(pair[1].trim());
								// Posting lets the activity finish after this callback returns
								// rather than inside it.
								handler.post(new ValidationSuccessTask(this, view, activity, id_user));
								break;
							}
						}
					}
					if (!found) {
						handler.post(new ValidationFailureTask(this, activity));
					}
				}
				else {
					handler.post(new ValidationFailureTask(this, activity));
				}
			}
		}
		else {
			redirected = false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		finished = false;
		if (SpcertWebView.authenticating) {
			String tag = ProgressDialogFragment.TAG;
			FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
			ProgressDialogFragment progress = (ProgressDialogFragment) fragmentManager.findFragmentByTag(tag);
			if (progress == null) {
				DialogFragment f = new ProgressDialogFragment();
				FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				ft.add(f, tag);
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Blanks the failed page before the quit dialog appears.
		view.loadData("", "text/plain", "utf8");

		String message = context.getString(R.string.sp_licenseerr_dialog_body);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.sp_licenseerr_dialog_title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.quit_button, new DialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Credentials are supplied only when both were passed in the intent.
		if (SpcertWebView.userId != null) {
			if (SpcertWebView.password != null) {
				handler.proceed(SpcertWebView.userId, SpcertWebView.password);
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Marks the current load as redirected if it had not finished yet.
		if (!finished) {
			redirected = true;
		}
		view.loadUrl(url);
		return false;
	}
}
