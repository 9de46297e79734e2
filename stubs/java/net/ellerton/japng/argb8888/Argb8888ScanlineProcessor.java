/*
 * Decodes one non-interlaced image with 8 bits a sample. It inflates the zlib data, then undoes
 * each scanline's filter byte against the row above; the first row sees zeros above it. Each pixel
 * is packed as ARGB into the bitmap the processor was built with, and colour type 3 looks up its
 * colour and alpha in the shared PLTE and tRNS chunks. Two row buffers swap after each row, so
 * prev always holds the last unfiltered row.
 */
package net.ellerton.japng.argb8888;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** Turns the compressed scanlines of one image (8 bits a sample, not interlaced) into its pixels. */
public class Argb8888ScanlineProcessor {
    private final PngHeader header;
    private final PngScanlineBuffer info;
    private final Argb8888Bitmap image;

    public Argb8888ScanlineProcessor(PngHeader header, PngScanlineBuffer info, Argb8888Bitmap image) {
        this.header = header;
        this.info = info;
        this.image = image;
    }

    /** A processor for a frame of the given header, with the same colours. */
    public Argb8888ScanlineProcessor cloneWithNewBitmap(PngHeader frameHeader) {
        return new Argb8888ScanlineProcessor(frameHeader, info, new Argb8888Bitmap(frameHeader.width, frameHeader.height));
    }

    public Argb8888Bitmap decode(byte[] compressed) throws PngException {
        int channels;
        switch (header.colourType) {
            case 0: case 3: channels = 1; break;
            case 4: channels = 2; break;
            case 2: channels = 3; break;
            case 6: channels = 4; break;
            default: throw new PngIntegrityException("colour type " + header.colourType);
        }
        if (header.bitDepth != 8) {
            throw new PngFeatureException("bit depth " + header.bitDepth);
        }
        int width = image.width;
        int stride = width * channels;
        byte[] data = inflate(compressed);
        if (data.length < (stride + 1) * image.height) {
            throw new PngIntegrityException("short image data");
        }
        byte[] prev = new byte[stride];
        byte[] row = new byte[stride];
        int[] pixels = image.getPixelArray();
        for (int y = 0; y < image.height; y++) {
            int off = y * (stride + 1);
            int filter = data[off];
            for (int x = 0; x < stride; x++) {
                int raw = data[off + 1 + x] & 0xff;
                int left = x >= channels ? row[x - channels] & 0xff : 0;
                int up = prev[x] & 0xff;
                int upLeft = x >= channels ? prev[x - channels] & 0xff : 0;
                int value;
                switch (filter) {
                    case 0: value = raw; break;
                    case 1: value = raw + left; break;
                    case 2: value = raw + up; break;
                    case 3: value = raw + (left + up) / 2; break;
                    case 4: value = raw + paeth(left, up, upLeft); break;
                    default: throw new PngIntegrityException("filter " + filter);
                }
                row[x] = (byte) value;
            }
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = argb(row, x * channels);
            }
            byte[] t = prev;
            prev = row;
            row = t;
        }
        return image;
    }

    private int argb(byte[] row, int i) {
        int r, g, b, alpha = 255;
        switch (header.colourType) {
            case 0: r = g = b = row[i] & 0xff; break;
            case 4: r = g = b = row[i] & 0xff; alpha = row[i + 1] & 0xff; break;
            case 3:
                int index = row[i] & 0xff;
                r = info.palette[index * 3] & 0xff;
                g = info.palette[index * 3 + 1] & 0xff;
                b = info.palette[index * 3 + 2] & 0xff;
                if (info.transparency != null && index < info.transparency.length) {
                    alpha = info.transparency[index] & 0xff;
                }
                break;
            case 2: r = row[i] & 0xff; g = row[i + 1] & 0xff; b = row[i + 2] & 0xff; break;
            default: r = row[i] & 0xff; g = row[i + 1] & 0xff; b = row[i + 2] & 0xff; alpha = row[i + 3] & 0xff;
        }
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    private static int paeth(int a, int b, int c) {
        int p = a + b - c;
        int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
        return pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
    }

    private static byte[] inflate(byte[] compressed) throws PngIntegrityException {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new PngIntegrityException(e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
