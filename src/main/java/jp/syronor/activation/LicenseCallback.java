/*
 * Callback bound to one GActivation. Each path does nothing if that activity is finishing, and
 * otherwise dismisses its spinner first.
 */
package jp.syronor.activation;

	/**
	 * Google認証時に行なう処理
	 *
	 */
	final class LicenseCallback implements com.android.vending.licensing.k {
		final GActivation activity;
		private LicenseCallback(GActivation activity){ this.activity = activity; }

		/**
		 * The byte parameter only selects this constructor; LicenseCheckTask passes 0.
		 */
		LicenseCallback(GActivation activity, byte unused){ this(activity); }

		//認証失敗時の処理
		@Override
		public final void a() {
			if (!activity.isFinishing()){
				activity.progressDialog.dismiss();
				GActivation.saveNotActivated(ActivationManager.getAppContext());
				activity.showErrorDialog();
			}
		}

		@Override
		public final void a(final com.android.vending.licensing.q response) {
			//認証成功した際の処理
			if (!activity.isFinishing()) {
				if (response !=null) {
					// A null response still leads to startGame; only startTime is left unchanged.
					ActivationManager.startTime = response.f;
				}
				activity.progressDialog.dismiss();
				// The success marker is saved only once ActivationManager is initialized, but
				// startGame runs either way.
				if (ActivationManager.isInitialized()){
					GActivation.saveActivated(ActivationManager.getAppContext());
				
				}
				if (ActivationManager.activityReturner != null ){
					ActivityReturner ar = ActivationManager.activityReturner;
					GActivation current = this.activity;
				}
				this.activity.startGame();
				
			}
		}

		//保存済みの認証状態で判断する
		@Override
		public final void b() {
			if (!activity.isFinishing()){
				activity.progressDialog.dismiss();
				activity.handleActivationState();
			}
		}
		
	}
