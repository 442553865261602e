/*
 * Reads an input stream to text and can then trim that text by a predicate and a count. readText
 * either reads to end of stream as UTF-8 or polls available bytes until a deadline. Both reads
 * close the stream, so each reader gives one result. If a filter or line limit is set, the text is
 * then parsed into entries, filtered, limited and joined with newlines.
 */
package app.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import collections.CollectionUtils;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import text.ListParser;

public final class TextInputReader {
    public static final ListParser parser = new ListParser(0);
    public final InputStream stream;
    /**
     * Predicate over parsed entries; an entry is kept only when it returns true.
     */
    public Function1 filter = null;
    /**
     * -1 means no limit; any other value is passed to take.
     */
    public int lineLimit = -1;
    /**
     * -1 reads to end of stream; any other value sets a deadline in milliseconds, counted from the
     * start of readText.
     */
    public int timeoutMillis = -1;

    public TextInputReader(File file) throws FileNotFoundException {
        this(openChecked(file));
    }

    public TextInputReader(InputStream inputStream) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        this.stream = inputStream;
    }

    private static FileInputStream openChecked(File file) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(file, "file");
        return new FileInputStream(file);
    }

    public final String readText() throws IOException {
        String intrinsics;
        InputStream inputStream = this.stream;
        if (this.timeoutMillis == -1) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader bufferedReader = ((Object) inputStreamReader) instanceof BufferedReader ? (BufferedReader) (Object) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
            try {
                intrinsics = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            CloseableKt.closeFinally(bufferedReader, null);
        } else {
            // The deadline is fixed once: with a timeout of 500 started at time T, reading stops
            // at T+500 however much data arrives.
            long jCurrentTimeMillis = System.currentTimeMillis() + this.timeoutMillis;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bArr = new byte[8192];
                // reads what is available until the stream ends or the deadline passes
                while (true) {
                    int i = 0;
                    int iRead = 0;
                    while (System.currentTimeMillis() < jCurrentTimeMillis && i < 8192) {
                        // Asks only for what available() reports, so read does not wait for data;
                        // when nothing is available the length is 0 and the loop spins until data
                        // arrives or the deadline passes.
                        iRead = inputStream.read(bArr, i, Math.min(inputStream.available(), 8192 - i));
                        if (iRead == -1) {
                            break;
                        } else {
                            i += iRead;
                        }
                    }
                    // Flushes the chunk, including a partly filled one when the inner loop stopped
                    // at end of stream or the deadline.
                    byteArrayOutputStream.write(bArr, 0, i);
                    if (iRead == -1 || System.currentTimeMillis() >= jCurrentTimeMillis) {
                        // Decoded with the platform default charset, unlike the UTF-8 path.
                        intrinsics = byteArrayOutputStream.toString();
                        break;
                    }
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(inputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(inputStream, null);
            Intrinsics.checkNotNullExpressionValue(intrinsics, "inputStream.use { input \u2026tput.toString()\n        }");
        }
        Function1 transformer = this.filter;
        ListParser listParser = parser;
        if (transformer != null) {
            List<String> listA = listParser.parse(intrinsics);
            List arrayList = new ArrayList();
            for (String str : listA) {
                if (((Boolean) transformer.invoke(str)).booleanValue()) {
                    arrayList.add(str);
                }
            }
            int i2 = this.lineLimit;
            if (i2 != -1) {
                arrayList = CollectionUtils.take(i2, arrayList);
            }
            // For example, entries a, bb and c with a filter that keeps one-character entries and
            // no limit give "a\nc".
            return CollectionUtils.joinToString(arrayList, "\n", null, null, null, 62);
        }
        if (this.lineLimit != -1) {
            return CollectionUtils.joinToString(CollectionUtils.take(this.lineLimit, listParser.parse(intrinsics)), "\n", null, null, null, 62);
        }
        // With neither filter nor limit, the raw text comes back unparsed and keeps its original
        // line endings.
        return intrinsics;
    }
}
