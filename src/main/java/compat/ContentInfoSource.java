/*
 * Each getter returns one part as a plain value, and getContentInfo returns the platform's
 * ContentInfo object.
 */
package compat;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Content handed to a view, such as a paste or a drop: its clip, its source and its flags.
 */
public interface ContentInfoSource {
    ClipData getClip2();

    int getFlags2();

    int getSource2();

    ContentInfo getContentInfo();
}
