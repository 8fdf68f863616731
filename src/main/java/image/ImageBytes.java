package image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * An image's pixels, row by row: four bytes (alpha, red, green, blue) a pixel for a picture, one byte
 * a pixel for a mask.
 */
public final class ImageBytes {
    private final byte[] bytes;
    private final int width;
    private final int height;

    /**
     * The array is kept as given, not copied; getBytes returns that same array.
     */
    public ImageBytes(byte[] bytes, int width, int height) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Reads an image file (PNG, JPEG, GIF or BMP) as a picture. */
    public static ImageBytes read(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("Not an image: " + file);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] bytes = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // getRGB gives the pixel as default ARGB whatever the image's own type is.
                int argb = image.getRGB(x, y);
                int i = (y * width + x) * 4;
                // The shift and the byte cast keep eight bits per channel: 0x80FF4020 gives 0x80,
                // 0xFF, 0x40, 0x20.
                bytes[i] = (byte) (argb >>> 24);
                bytes[i + 1] = (byte) (argb >>> 16);
                bytes[i + 2] = (byte) (argb >>> 8);
                bytes[i + 3] = (byte) argb;
            }
        }
        return new ImageBytes(bytes, width, height);
    }

    /** The sky mask of a picture whose sky is cut away: 255 where a pixel is transparent, else 0. */
    public ImageBytes skyMask() {
        // Call this on a picture, which has four bytes a pixel.
        byte[] mask = new byte[width * height];
        for (int i = 0; i < mask.length; i++) {
            // Alpha is the first byte of each pixel. Any alpha below 128 counts as sky, so
            // half-transparent edges of 127 join the sky.
            mask[i] = (bytes[i * 4] & 0xFF) < 128 ? (byte) 255 : 0;
        }
        return new ImageBytes(mask, width, height);
    }

    /** A mask at another size, each pixel taken from the nearest one. */
    public ImageBytes resized(int newWidth, int newHeight) {
        byte[] resized = new byte[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                // Multiplies before dividing so int truncation picks whole source pixels. Halving
                // a 4-wide row takes columns 0 and 2. It assumes one byte a pixel.
                resized[y * newWidth + x] = bytes[(y * height / newHeight) * width + x * width / newWidth];
            }
        }
        return new ImageBytes(resized, newWidth, newHeight);
    }

    /** The mean colour (0xRRGGBB) of a picture's opaque pixels; black when it has none. */
    public int meanColor() {
        // The sums are long, since int sums of 255s would overflow past about 8 million pixels.
        long red = 0;
        long green = 0;
        long blue = 0;
        long count = 0;
        // Pixels with alpha 128 or more count as opaque. The i + 3 bound skips a trailing partial
        // pixel.
        for (int i = 0; i + 3 < bytes.length; i += 4) {
            if ((bytes[i] & 0xFF) >= 128) {
                red += bytes[i + 1] & 0xFF;
                green += bytes[i + 2] & 0xFF;
                blue += bytes[i + 3] & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        // Each mean is truncated: reds of 255 and 0 give 127.
        return (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
    }
}
