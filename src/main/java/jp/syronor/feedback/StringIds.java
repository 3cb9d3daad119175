/*
 * Re-exports the feedback_ string resource ids from the game's R class under the same names
 * without the prefix, as webUrl is for R.string.feedback_webUrl.
 */
package jp.syronor.feedback;

import syronor.hitpoint.callofalgiz.R;

/**
 * 文字列リソースのID
 */
public final class StringIds {
	public static final int dialogMessage = R.string.feedback_dialogMessage;
	public static final int mailLabel = R.string.feedback_mailLabel;
	public static final int webLabel = R.string.feedback_webLabel;
	public static final int cancelLabel = R.string.feedback_cancelLabel;
	public static final int mailHeader = R.string.feedback_mailHeader;
	public static final int webUrl = R.string.feedback_webUrl;
}
