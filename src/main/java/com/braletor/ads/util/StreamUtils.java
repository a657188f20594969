/*
 * Reads a whole stream as text line by line, then closes the reader and the stream whether or not
 * reading succeeded.
 */
package com.braletor.ads.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    /**
     * 把流转换成String
     *
     * @param mInputStream 输入流
     * @return 请求结果String
     */
    public static String readStream(InputStream mInputStream) throws IOException {
        // Decodes with the platform default charset; a null stream makes the InputStreamReader
        // constructor throw before the try, so nothing gets closed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
                // A newline is added after every line, so "a\r\nb" comes back as "a\nb\n", and any
                // non-empty result ends with a newline.
                result.append("\n");
            }
        } catch (IOException mE) {
            mE.printStackTrace();
            // A read error is printed and rethrown, so callers see it; errors while closing in
            // finally are only printed.
            throw mE;
        } finally {
            try {
                //关闭流
                reader.close();
                mInputStream.close();
            } catch (IOException mE) {
                mE.printStackTrace();
            }
        }
        return result.toString();
    }

}
