package jp.valmedex.banner;

import android.view.View;

/**
 * Receives dialog outcomes; AdDialog and its listeners skip every call when none was supplied.
 */
public interface AdDialogCallback {
	/**
	 * dialog was dismissed
	 */
	public void onFinish();

	/**
	 * user clicked the banner button
	 * @param s
	 */
	public void onLinkSelected(String s);

	/**
	 * user clicked the dialog button
	 * @param button
	 */
	public void onButtonClick(View button);

	/**
	 * user clicked the back key
	 */
	public void onCancel();
}
