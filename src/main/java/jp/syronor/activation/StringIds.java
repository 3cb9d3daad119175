/*
 * Re-exports the activation strings' resource ids from the game's generated R class, so activation
 * code refers to StringIds instead of R. Every constant is one R.string.activation_ entry.
 * Renaming or removing such a string resource breaks compilation here rather than at the place it
 * is used.
 */
package jp.syronor.activation;

import syronor.hitpoint.callofalgiz.R;

/**
 * 文字列リソースのID
 */
public final class StringIds {
	/**
	 * The values are resource ids, so they mean something only to this app's Resources, for
	 * example through Context.getString(StringIds.reportHeader).
	 */
	public static final int reportHeader = R.string.activation_reportHeader;
	public static final int reportSubject = R.string.activation_reportSubject;
	/**
	 * Each field is named after its resource without the activation_ prefix, as noNetworkMessage
	 * is for R.string.activation_noNetworkMessage. Keep that pattern when adding a field.
	 */
	public static final int noNetworkMessage = R.string.activation_noNetworkMessage;
	public static final int noCookieMessage = R.string.activation_noCookieMessage;
	public static final int serverNoResponseMessage = R.string.activation_serverNoResponseMessage;
	public static final int notPurchasedMessage = R.string.activation_notPurchasedMessage;
	public static final int wrongDeviceMessage = R.string.activation_wrongDeviceMessage;
	public static final int unsupportedMessage = R.string.activation_unsupportedMessage;
	public static final int fatalErrorHeader = R.string.activation_fatalErrorHeader;
	public static final int detailPrefix = R.string.activation_detailPrefix;
	public static final int itemSuffix = R.string.activation_itemSuffix;
	public static final int errorHeader = R.string.activation_errorHeader;
	public static final int codePrefix = R.string.activation_codePrefix;
	public static final int errorCodesHeader = R.string.activation_errorCodesHeader;
	public static final int noErrorMessage = R.string.activation_noErrorMessage;
	public static final int purchaseDialogTitle = R.string.activation_purchaseDialogTitle;
	public static final int checkStateButton = R.string.activation_checkStateButton;
	public static final int contactButton = R.string.activation_contactButton;
	public static final int activationDialogTitle = R.string.activation_activationDialogTitle;
	public static final int activationDialogMessage = R.string.activation_activationDialogMessage;
	public static final int activateButton = R.string.activation_activateButton;
	public static final int cancelButton = R.string.activation_cancelButton;
	public static final int activatedDialogTitle = R.string.activation_activatedDialogTitle;
	public static final int activatedDialogMessage = R.string.activation_activatedDialogMessage;
	public static final int confirmDialogMessage = R.string.activation_confirmDialogMessage;
	/**
	 * Like the rest, these constants only alias R; the code that reads StringIds decides where
	 * each one is shown.
	 */
	public static final int licenseCheckingMessage = R.string.activation_licenseCheckingMessage;
	public static final int licenseErrorTitle = R.string.activation_licenseErrorTitle;
	public static final int licenseErrorMessage = R.string.activation_licenseErrorMessage;
	public static final int reportButton = R.string.activation_reportButton;
	public static final int closeButton = R.string.activation_closeButton;
	public static final int armRetryMessage = R.string.activation_armRetryMessage;
	public static final int armFailedMessage = R.string.activation_armFailedMessage;
	public static final int armErrorMessage = R.string.activation_armErrorMessage;
}
