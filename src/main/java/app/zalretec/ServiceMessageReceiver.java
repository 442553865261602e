/*
 * Receives local broadcasts for ZalretecListFragment, which creates and registers one instance per
 * mode in onResume and unregisters both in onPause. Mode 0 handles the result of a download. Mode
 * 1, or any other mode, shows service messages as short toasts.
 */
package app.zalretec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mivatec.R;

public final class ServiceMessageReceiver extends BroadcastReceiver {
   public final int mode;
   public final ZalretecListFragment fragment;

   public ServiceMessageReceiver(ZalretecListFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch(this.mode) {
         case 0: {
            // A missing success flag counts as failure, so the error toast is shown. For a message
            // of "timeout", the text becomes the error string followed by " (timeout)".
            boolean success = intent.getBooleanExtra("NOKIADOWNLOADINTENTSERVCIE_SUCCESS", false);
            String message = intent.getStringExtra("NOKIADOWNLOADINTENTSERVCIE_MESSAGE");
            ZalretecListFragment fragment = this.fragment;
            if (!success) {
               String text = fragment.getString(R.string.nokia_download_error);
               if (message != null && !message.isEmpty()) {
                  text = text + " (" + message + ")";
               }

               Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();
            }

            // The spinner stops after both success and failure, which ends the refresh started by
            // onRefresh.
            fragment.swipeRefresh.setRefreshing(false);
            return;
         }
         default: {
            // A missing type reads as 0 and is shown as a toast; types other than 0 and 1 are
            // ignored.
            int type = intent.getIntExtra("MSG_TYPE", 0);
            Fragment fragment = this.fragment;
            if (type == 0) {
               String message = intent.getStringExtra("MSG_TEXT");
               Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            } else if (type == 1) {
               String message = intent.getStringExtra("MSG_TEXT");
               Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            return;
         }
      }
   }
}
