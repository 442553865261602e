/*
 * Single Function whose selector picks the mapping: 0 reads a PermissionItem's label, used as the
 * sort key for permission rows; 1 lowercases a String in the default locale and trims it; 2
 * prefixes a dot; 3 returns a non-null IOFileFilter; any other selector gives a ByteOrderMark's
 * length.
 */
package app.connect.ui;

import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import items.PermissionItem;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.filefilter.IOFileFilter;

public final class ExtractFunction implements Function {
    public final int selector;

    public ExtractFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            case 0 -> {
                return ((PermissionItem) obj).label;
            }

            case 1 -> {
                // commons-io's FileSystemUtils output line cleaner
                return ((String) obj).toLowerCase(Locale.getDefault()).trim();
            }

            case 2 -> {
                // commons-io's FileUtils suffix builder
                return "." + (String) obj;
            }

            case 3 -> {
                IOFileFilter filter = (IOFileFilter) obj;
                // A null filter throws NullPointerException here rather than being returned.
                Objects.requireNonNull(filter);
                return filter;
            }

            default -> {
                return ((ByteOrderMark) obj).length();
            }
        }
    }
}
