package app.connect.ui;

import java.util.Objects;
import java.util.function.Function;

import items.PermissionItem;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Function chosen by selector; case 0 gives the label used to sort permission rows.
 */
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
                return FileSystemUtils.a((String) obj);
            }

            case 2 -> {
                return FileUtils.n((String) obj);
            }

            case 3 -> {
                IOFileFilter filter = (IOFileFilter) obj;
                // Fails fast on a null filter, otherwise returns it unchanged.
                Objects.requireNonNull(filter);
                return filter;
            }

            default -> {
                // Any selector above 3 expects a ByteOrderMark and returns its length.
                return ((ByteOrderMark) obj).length();
            }
        }
    }
}
