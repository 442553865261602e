/*
 * Runs one of six jobs chosen by kind, each casting the shared target and argument fields to the
 * types that job needs: cancelling work by id, handling an opened notification intent, completing
 * a task with a fetched value, adding a back-invoker observer, finishing a scheduled job, and
 * passing a byte buffer to ReadAheadInputStream.a. An unknown kind falls through the switch and
 * does nothing.
 */
package app.dispatch;

import app.back.BackCallback;
import app.back.BackDispatcher;
import app.dispatch2.IntentHandler;
import app.work.CancelIntentFactory;

/**
 * Out of the build for good: six kinds of ActionRunnable, moved here unchanged. Each is a lambda of
 * a library class that calls that class's private or package-private members, which no version of
 * the library opens: kind 0 CancelWorkRunnable's cancel of one work id (work-runtime; WorkManagerImpl
 * is CancelIntentFactory here, cancel is CacheUtils.store), kind 13 FcmLifecycleCallbacks' private
 * logging of an opened notification (firebase-messaging, IntentHandler here), kind 15 the
 * package-private ImageDownload's download (TokenSource.fetch here), kind 17 ComponentActivity's
 * private addObserverForBackInvoker (activity 1.9+ only, reached through a synthetic accessor;
 * activity 1.8.2 sets the back-invoked dispatcher in getOnBackPressedDispatcher itself), kind 20
 * JobInfoSchedulerService's private lambda (datatransport) and kind 25 ReadAheadInputStream's private
 * lambda (commons-io). The libraries run these jobs themselves; nothing in the app constructs these
 * kinds.
 */
final class ActionRunnableParts {

   public void run() {
      // No case checks types before casting, so a kind paired with the wrong target or argument
      // fails with ClassCastException inside run.
      switch (this.kind) {
         case 0: {
            // The argument must be a UUID; its string form is the id handed to CacheUtils.store
            // along with the target.
            String id = ((UUID) argument).toString();

            CacheUtils.store((CancelIntentFactory) target, id);
            break;
         }
         case 13:
            ((IntentHandler) this.target).getClass();
            // The getClass call just above only forces a null check on the target; handle is
            // static and takes only the intent.
            IntentHandler.handle((Intent) this.argument);
            break;
         case 15: {
            TaskCompletionSource taskCompletionSource4 = (TaskCompletionSource) this.argument;
            TokenSource tokenSource7 = (TokenSource)this.target;
            // getClass throws NullPointerException here if the target is null, before the task is
            // touched.
            tokenSource7.getClass();

            // As in the previous case, failures complete the task exceptionally so the future
            // never hangs.
            try {
               taskCompletionSource4.setResult(tokenSource7.fetch());
            } catch (Exception e) {
               taskCompletionSource4.setException(e);
            }
            break;
         }
         case 17: {
            BackDispatcher backDispatcher2 = (BackDispatcher)this.target;
            BackCallback backCallback = (BackCallback)this.argument;
            BackDispatcher._access$addObserverForBackInvoker(backDispatcher2, backCallback);
            break;
         }
         // jobFinished is called with reschedule false, so the system does not retry the job.
         case 20: {
            // reading the static field makes sure the class is initialized
            int classState = JobInfoSchedulerService.a;
            ((JobInfoSchedulerService)this.target).jobFinished((JobParameters)this.argument, false);
            break;
         }
         case 25:
            ReadAheadInputStream.a((ReadAheadInputStream) this.target, (byte[]) this.argument);
            break;
      }
   }
}
