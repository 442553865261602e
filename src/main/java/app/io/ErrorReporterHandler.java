/*
 * Stands in for the error reporter when it cannot act: every method called through the proxy only
 * logs a warning naming the method and returns null.
 */
package app.io;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.acra.ACRA;

public final class ErrorReporterHandler implements InvocationHandler {
    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        String strConcat = "ErrorReporter#".concat(methodName);
        // The warning text depends on whether this runs in the sender service process.
        ACRA.log.w(ACRA.LOG_TAG, ACRA.isACRASenderServiceProcess() ? strConcat.concat(" called in SenderService process. THIS CALL WILL BE IGNORED!") : strConcat.concat(" called before ACRA#init (if you did call #init, check if your configuration is valid). THIS CALL WILL BE IGNORED!"));
        return null;
    }
}
