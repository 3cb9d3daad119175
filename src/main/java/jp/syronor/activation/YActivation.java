/*
 * Activity that drives the Yahoo market secret delivery each time it resumes. onCreate creates the
 * YSecretDeliver, and onResume runs handleResult, which switches on the deliverer's status. When
 * the app is not activated or a version update is due, it passes this class's canonical name to
 * the deliverer; when activated, it requests the secret with a SecretDeliverCallback. Once the
 * secret is obtained, it stores the deliverer in ActivationManager and returns to the caller. The
 * two failure statuses and the cancellation status show a dialog with the error text, a tappable
 * help label and quit or retry buttons.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

/**
 * シークレットを取得するクラス。
 */
public class YActivation extends Activity {

	/**
	 * 秘密の配送者。
	 */
	YSecretDeliver deliverer;
	byte[] pendingData;
	Handler handler;
	
	final void handleResult(){
		YSecretDeliver deliverer = this.deliverer;
	
		jp.co.weltalin.android.ymarket.secretdeliver.common.b code = deliverer.a();
		// This int is passed to the deliverer's one-argument a and b to get the dialog title and
		// body. The no-argument b() is also appended as the error code.
		int message = deliverer.b();
		Log.d("YActivation", code.toString()); 
		switch (code){
		//アクティベーションされていない場合
		case NOT_ACTIVATED:
			deliverer.a(this.getClass().getCanonicalName());
			break;
		case CHECK_VERSION_UP:
			deliverer.a(this.getClass().getCanonicalName());
			break;
		case ACTIVATED:
			//シークレットを取得します
			deliverer.a(new SecretDeliverCallback(this));
			break;
		//シークレットを取得した場合、つまりアクティベーションが成功した場合
		case SECRET_GETTED:
			byte[] data = pendingData;
			Log.d("Yahoo認証成功、アプリケーションを起動します", deliverer.a().toString());
			jp.syronor.activation.ActivationManager.licensed = false;
			// The deliverer is stored before returnToCaller, so it stays reachable after this
			// activity returns.
			ActivationManager.getInstance().secretDeliver = deliverer;
			ActivityReturner ar = ActivationManager.activityReturner;
			ar.returnToCaller(this);
		
			break;
		case SECRET_CANNOT_GETTED:
			//アクティベーションキーが取得できない場合
			StringBuilder b = new StringBuilder();
			b.append( deliverer.b( message ) );
			b.append( "\n(エラーコード" );
			b.append( deliverer.b() );
			b.append( ")\n\n" );
			b.append( " ヘルプ・お問い合わせ\n");
			
			Spannable s = new SpannableString(b.toString());
			// Every occurrence of the help label in the whole text, not only the appended one,
			// gets its own HelpLinkSpan covering exactly those characters.
			Pattern p = Pattern.compile("ヘルプ・お問い合わせ");
			for (Matcher m = p.matcher(s); m.find(); ) {
				s.setSpan(new HelpLinkSpan(this), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(deliverer.a(message))
				.setView(createLinkView( s))
				.setPositiveButton("終了", new QuitDialogListener(this))
				.show();
			break;
		case ACTIVATE_FAILED:
			//アクティベーションに失敗した場合
			StringBuilder b2 = new StringBuilder();
			b2.append( deliverer.b( message ) );
			b2.append( "\n" );
			b2.append( "(エラーコード" );
			b2.append( deliverer.b() );
			b2.append( ")\n\n" );
			b2.append( " ヘルプ・お問い合わせ\n");

			Spannable s2 = new SpannableString(b2.toString());
			Pattern p2 = Pattern.compile("ヘルプ・お問い合わせ");
			for (Matcher m = p2.matcher(s2); m.find(); ) {
				s2.setSpan(new HelpLinkSpan(this), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(deliverer.a(message))
			.setView(createLinkView( s2))
			.setPositiveButton("終了", new QuitDialogListener(this))
			.show();
			break;
		case ACTIVATE_CANCELLED:
			//アクティベート（アプリ登録）がキャンセルされた場合
			StringBuilder b3 = new StringBuilder();
			b3.append( deliverer.b( message ) );
			b3.append( "\n\n" );
			b3.append( " ヘルプ・お問い合わせ\n");

			Spannable s3 = new SpannableString(b3.toString());
			Pattern p3 = Pattern.compile("ヘルプ・お問い合わせ");
			for (Matcher m = p3.matcher(s3); m.find(); ) {
				s3.setSpan(new HelpLinkSpan(this), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(deliverer.a(message))
			.setView(createLinkView( s3))
			.setPositiveButton("認証", new RetryDialogListener(this))
			.setNegativeButton("終了", new ExitDialogListener(this))
			.show();
			break;
		}
	}
    
	
	private TextView createLinkView(Spannable label){
	    TextView view = new TextView(this);
	    // LinkMovementMethod lets the view pass taps to clickable spans in its text.
	    view.setMovementMethod(LinkMovementMethod.getInstance());
	    view.setTextColor(Color.WHITE);
	    view.setLinkTextColor(Color.WHITE);
	    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size 18 scales with the user's font
	    // setting.
	    view.setTextSize(2, 18F);
	    view.setPadding(6, 0, 6, 0);
	    view.setText(label);
	    return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Secret Deliver の生成
        deliverer = new YSecretDeliver(this);
        handler = new Handler();
	}

	@Override
	protected void onResume() {
     	// This runs on every resume, before the superclass call, so the status is read again each
     	// time the activity comes back to the front.
     	handleResult();
		super.onResume();
	}
	
}
