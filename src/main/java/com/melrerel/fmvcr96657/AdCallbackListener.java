/*
 * Callback contracts for ad events: the outer methods report a smart wall showing, closing and
 * error messages, and nested interfaces report an opt-in dialog and its result and the loading,
 * click, expansion, close and errors of MRAID ads.
 */
package com.melrerel.fmvcr96657;

public interface AdCallbackListener {

    public void onSmartWallAdClosed();

    public void onSmartWallAdShowing();

    public void onAdError(String message);

    public void onSDKIntegrationError(String message);

    public interface OptinListener {
        public void showingDialog();

        public void optinResult(boolean b);
    }

    public interface MraidCallbackListener {
        public void onAdLoadedListener();

        public void onAdLoadingListener();

        public void onAdClickListener();

        public void onErrorListener(String message);

        public void onAdExpandedListner();

        public void onCloseListener();
    }

}
