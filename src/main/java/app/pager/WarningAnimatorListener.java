package app.pager;

import com.google.android.gms.ads.AdListener;

/**
 * The workout screen's banner listener: the banner keeps the room its container reserves, loaded or
 * not, so the default callbacks suffice.
 */
public final class WarningAnimatorListener extends AdListener {
}
