/*
 * Splices itself into a WaypointRecord's handler pair and forwards each call to the handler it
 * displaced, running a callback when that handler reports success. The constructor saves the
 * record's prevHandler and nextHandler before pointing both at itself, so one instance fills both
 * roles.
 */
package app.netio;

import app.errors.HandlerException;
import app.netio.model.AuthStatus;
import app.netio.model.ErrorHandler;
import app.netio.model.PlotLoadTask;
import app.netio.model.WaypointRecord;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ServerErrorNotifier 
implements ErrorHandler, AuthStatus
{ 
    public static final Logger LOG = Logger.getLogger(ServerErrorNotifier.class.getName());

    public final DatapointRecord callback;
    public final AuthStatus prevHandler;
    public final ErrorHandler nextHandler;

    public ServerErrorNotifier(DatapointRecord cb, WaypointRecord linkedList)
    {
        callback = cb;
        prevHandler = linkedList.prevHandler;
        nextHandler = linkedList.nextHandler;               
        linkedList.prevHandler = this;
        linkedList.nextHandler = this;
    }

    @Override
    public boolean handleServerError(WaypointRecord ll, PlotLoadTask s, boolean b)
        throws HandlerException
    {
        // The callback runs only when the earlier handler returned true, b is set and the status
        // is 5xx: 503 / 100 is 5, while 404 / 100 is 4. An IOException from the callback is
        // logged, and the earlier handler's result is still returned.
        final boolean v = nextHandler != null && nextHandler.handleServerError(ll, s, b);
        if (v && b && s.statusCode / 100 == 5) {
            try {
                callback.invokeCallback();
            } catch (IOException exception) {
                LOG.log(Level.WARNING, "exception thrown while calling server callback", exception);
            }
        }
                
        return v;
    }

    public boolean notifyTermination(WaypointRecord ll, boolean b) {
        // The earlier handler may be any AuthStatus implementation; with none the result is false.
        boolean v = prevHandler != null && prevHandler.notifyTermination(ll, b);
        if (v) {
            try {
                callback.invokeCallback();
            } catch (IOException exception) {
                LOG.log(Level.WARNING, "exception thrown while calling server callback", exception);
            }
        }

        return v;
    }
}
