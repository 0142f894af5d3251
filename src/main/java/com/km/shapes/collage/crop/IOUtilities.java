package com.km.shapes.collage.crop;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small stream helpers shared by the crop screen and the editor.
 */
public class IOUtilities {

    /**
     * Closes the stream and ignores any error; a null stream is accepted and does nothing.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }
}
