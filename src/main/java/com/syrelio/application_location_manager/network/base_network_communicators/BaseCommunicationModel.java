/*
 * Base for network request models. Subclasses implement initialize and supply the
 * NetworkCommunicator and listener, while this class shows and hides a cancelable progress dialog
 * around the request. Cancelling the dialog detaches the listener and cancels the communicator.
 * The dialog and the Context are static, so every instance shares them.
 */
package com.syrelio.application_location_manager.network.base_network_communicators;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syrelio.application_location_manager.network.NetworkCommunicator;

public abstract class BaseCommunicationModel
{
    protected BaseNetworkProcessListener baseNetworkProcessListener;
    protected NetworkCommunicator networkCommunicator;
    /**
     * Static, so each startLoadingAnimation call replaces it, and cancelLoadingAnimation on any
     * instance dismisses the dialog most recently shown by any instance.
     */
    private static Dialog loadingDialog;
    protected static Context context;
    /**
     * Defaults to true. When false, startLoadingAnimation and cancelLoadingAnimation both do
     * nothing.
     */
    private boolean isNetworkAnimationRequired = true;
    public abstract void  initialize();

    public NetworkCommunicator getNetworkCommunicator()
    {
        return this.networkCommunicator;
    }

    public BaseNetworkProcessListener getBaseNetworkProcessListener()
    {
        return this.baseNetworkProcessListener;
    }

    public void setBaseNetworkProcessListener(BaseNetworkProcessListener  baseNetworkProcessListener)
    {
        this.baseNetworkProcessListener = baseNetworkProcessListener;
    }

    public Context getContext()
    {
        return context;
    }
    public void startLoadingAnimation(String message)
    {
        if(isNetworkAnimationRequired)
        {
            // The dialog is built from the static context, which must already be set before this
            // call.
            final ProgressDialog dialog = new ProgressDialog(context);
            loadingDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(message);
            // The back key can cancel the dialog and run the listener below, but a touch outside
            // the dialog cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog1)
                {
                    // Cancelling the dialog drops the listener and aborts the running request
                    if(networkCommunicator != null)
                    {
                        // The listener is cleared only when a communicator exists; the dialog is
                        // dismissed in both cases.
                        baseNetworkProcessListener = null;
                        networkCommunicator.cancel(true);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    public void cancelLoadingAnimation()
    {
        if(loadingDialog != null && isNetworkAnimationRequired)
        {
            loadingDialog.dismiss();
        }
    }

    public boolean isNetworkAnimationRequired() {
        return isNetworkAnimationRequired;
    }

    public void setNetworkAnimationRequired(boolean isNetworkAnimationRequired) {
        this.isNetworkAnimationRequired = isNetworkAnimationRequired;
    }
}
