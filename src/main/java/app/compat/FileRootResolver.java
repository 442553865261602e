/*
 * Turns a content URI into a file under one of the named root directories held in `roots`. The
 * first path segment selects the root and the rest is the relative path. The result is
 * canonicalized, then checked to still lie inside that root before it is returned.
 */
package app.compat;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import keys.StringUtils2;

public final class FileRootResolver {
    public final HashMap roots = new HashMap();
    public final String tag;

    public FileRootResolver(String str) {
        this.tag = str;
    }

    /**
     * Appending "/" stops a sibling with a shared prefix from matching: "/data/apple" is not under
     * "/data/app", but "/data/app/x" is.
     */
    public static boolean isChildPath(String path, String root) {
        String normalizedPath = removeTrailingSlash(path);
        String normalizedRoot = removeTrailingSlash(root);
        return normalizedPath.equals(normalizedRoot) || normalizedPath.startsWith(normalizedRoot + "/");
    }

    public static String removeTrailingSlash(String path) {
        // Strips at most one trailing slash, so "a//" becomes "a/".
        return path.length() > 0 && path.charAt(path.length() - 1) == '/' ? path.substring(0, path.length() - 1) : path;
    }

    public final File getFileForUri(Uri uri) {
        // The encoded path has the form /<root name>/<relative path>
        String encodedPath = uri.getEncodedPath();
        // Finds the slash ending the root name. If there is none, the result is -1 and the next
        // `substring` throws `StringIndexOutOfBoundsException`. For "/files/a%20b.txt", the root
        // is "files" and the relative path is "a b.txt".
        int slashIndex = encodedPath.indexOf(47, 1);
        String rootName = Uri.decode(encodedPath.substring(1, slashIndex));
        String relativePath = Uri.decode(encodedPath.substring(slashIndex + 1));
        File file = (File) this.roots.get(rootName);
        if (file == null) {
            throw new IllegalArgumentException(StringUtils2.prefixed(uri, "Unable to find configured root for "));
        }
        File resolvedFile = new File(file, relativePath);
        try {
            // Canonicalizing first resolves ".." segments and symlinks, so the containment check
            // below sees the real location.
            resolvedFile = resolvedFile.getCanonicalFile();
            if (isChildPath(resolvedFile.getPath(), file.getPath())) {
                return resolvedFile;
            }
            throw new SecurityException("Resolved path jumped beyond configured root");
        } catch (IOException e) {
            // An I/O failure during canonicalization is reported as a bad argument.
            throw new IllegalArgumentException("Failed to resolve canonical path for " + resolvedFile);
        }
    }

}
