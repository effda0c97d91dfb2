package com.hp.wcm.wcmservice.model;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Mime type, width and height of an image file, read from the image header without decoding
 * the pixels. For a file in no format that an installed image reader knows, the mime type is
 * null and the size is -1 x -1.
 */
public class SimpleImageInfo {

    private String mimeType;

    private int width = -1;

    private int height = -1;

    /**
     * @param file the image file
     * @throws IOException if the file cannot be read
     */
    public SimpleImageInfo(File file) throws IOException {
        // The method returns null when no installed stream provider accepts the file, so that case
        // is turned into an IOException.
        ImageInputStream input = ImageIO.createImageInputStream(file);
        if (input == null) {
            throw new IOException("Cannot read image file " + file);
        }
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            // Only the first matching reader is used. With none, the fields stay null and -1 x -1.
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    // Seek-forward-only with metadata ignored: only the header is read.
                    reader.setInput(input, true, true);
                    // Image 0 is the first image of a file that holds several.
                    width = reader.getWidth(0);
                    height = reader.getHeight(0);
                    // The reader's first listed mime type is taken; the field stays null if the
                    // provider lists none.
                    String[] mimeTypes = reader.getOriginatingProvider().getMIMETypes();
                    if (mimeTypes != null && mimeTypes.length > 0) {
                        mimeType = mimeTypes[0];
                    }
                } finally {
                    // In finally so the reader is released even when reading the size throws.
                    reader.dispose();
                }
            }
        } finally {
            // The stream is closed on every path, including a thrown IOException.
            input.close();
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
