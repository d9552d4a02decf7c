package com.melrerel.fmvcr96657;

/**
 * Callbacks for ad lifecycle events. The error callbacks carry a message string.
 */
public interface AdCallbackListener {

    public void onSmartWallAdClosed();

    public void onSmartWallAdShowing();

    public void onAdError(String str);

    public void onSDKIntegrationError(String str);

    public interface OptinListener {
        public void showingDialog();

        public void optinResult(boolean b);
    }

    public interface MraidCallbackListener {
        public void onAdLoadedListener();

        public void onAdLoadingListener();

        public void onAdClickListener();

        public void onErrorListener(String s);

        public void onAdExpandedListner();

        public void onCloseListener();
    }

}
