package app.health.service;

import util.PaintFactory;

import java.util.concurrent.ExecutionException;

/**
 * An exception notifies that the remote version doesn't meet the requirement for calling the
 * method.
 *
 */
public final class RemoteVersionException extends ExecutionException {

    /**
     * Built when the remote side reports a version below the one a method needs; the message
     * carries both numbers.
     */
    public RemoteVersionException(int remoteVersion, int minVersion) {
        super(
                PaintFactory.format(
                        remoteVersion,
                        minVersion,
                        "Version requirements for calling the method was not met,"
                                + " remoteVersion: ",
                        ", minVersion: "));
    }
}
