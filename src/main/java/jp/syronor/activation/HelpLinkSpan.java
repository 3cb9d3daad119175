/*
 * Clickable text span that opens a fixed help web page with ACTION_VIEW, started from the
 * YActivation it holds.
 */
package jp.syronor.activation;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

final class HelpLinkSpan extends ClickableSpan {
	final YActivation activity;

	HelpLinkSpan(YActivation activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View widget) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW, Uri
						.parse("http://srd.yahoo.jp/ymk/android/help/top"));
		activity.startActivity(intent);
	}
}
