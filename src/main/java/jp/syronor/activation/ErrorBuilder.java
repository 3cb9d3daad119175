/*
 * Mutable error record filled through chained setters. Each setter writes its field and returns
 * the self reference, so new ErrorBuilder().getSelf().setCode(111).setDetail(...) builds one
 * object, which GActivation hands to ActivationManager.addLogEntry.
 */
package jp.syronor.activation;

/**
 * アクティベーションの任意のエラーメッセージ
 *
 */
public final class ErrorBuilder {
	
	//エラーコード
	public int code;
	//エラーメッセージのタイトル
	public String title;
	//さらに詳しい説明が必要であれば、ここに追加。
	public String detail;
	//致命的エラーかどうか
	public boolean fatal;
	
	private ErrorBuilder self = this;
	
	public final ErrorBuilder getSelf(){
		if ( self == null){
			self = new ErrorBuilder();
		} 
		return self;
	}
	
	public final ErrorBuilder setCode(final int code){
		this.code = code;
		return self;
	}
	
	public final ErrorBuilder setTitle(final String title){
		this.title = title;
		return self;
	}
	
	public final ErrorBuilder setFatal(final boolean fatal){
		this.fatal = fatal;
		return self;
	}

	public final ErrorBuilder setDetail(final String detail){
		this.detail = detail;
		return self;
	}
	
		
}
