package app.oauth;

/**
 * The screen that a ServiceSelector reports login results to; ProviderLoginAcivity sets itself as
 * the selector's listener and takes the results in its onAuthResult.
 */
public interface ServiceHelper {
}
