/*
 * Reads the chunks that follow the 8-byte signature. The handler gets the header and colour chunks
 * once, before the first image-related chunk. IDAT and fdAT data, with the fdAT 4-byte sequence
 * number dropped, is gathered until the next fcTL or IEND, and finish then decodes it as a frame
 * or as the default image. IDAT before any fcTL marks the default image. IEND returns the
 * handler's result, and a stream that ends earlier becomes an integrity error.
 */
package net.ellerton.japng.reader;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.argb8888.Argb8888Director;
import net.ellerton.japng.argb8888.Argb8888ScanlineProcessor;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/*
 * Stand-in for the japng APNG decoder (net.ellerton.japng, not served), under the names the app calls.
 */
/** Reads a PNG or APNG chunk by chunk and tells the handler about its images and frames. */
public class PngReadHelper {
    private static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

    public static Object read(InputStream stream, DefaultPngChunkReader processor) throws PngException {
        Argb8888Director handler = processor.processor.handler;
        DataInputStream in = new DataInputStream(stream);
        try {
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, SIGNATURE)) {
                throw new PngIntegrityException("not a PNG");
            }
            PngHeader header = null;
            PngScanlineBuffer info = new PngScanlineBuffer();
            boolean started = false;
            PngFrameControl frame = null;
            boolean defaultImage = false;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                byte[] body = new byte[length];
                in.readFully(body);
                in.readInt(); // CRC
                String name = new String(type, "US-ASCII");
                if (header == null && !name.equals("IHDR")) {
                    throw new PngIntegrityException("IHDR missing");
                }
                boolean imageChunk = name.equals("IDAT") || name.equals("fdAT") || name.equals("fcTL")
                        || name.equals("acTL") || name.equals("IEND");
                if (imageChunk && !started) {
                    handler.receiveHeader(header, info);
                    started = true;
                }
                switch (name) {
                    case "IHDR":
                        if (body[12] != 0) {
                            throw new PngFeatureException("interlaced");
                        }
                        header = new PngHeader(int32(body, 0), int32(body, 4), body[8], body[9]);
                        break;
                    case "PLTE":
                        info.palette = body;
                        break;
                    case "tRNS":
                        info.transparency = body;
                        break;
                    case "acTL":
                        handler.receiveAnimationControl(new PngAnimationControl(int32(body, 0), int32(body, 4)));
                        break;
                    case "fcTL":
                        finish(handler, frame, defaultImage, data);
                        frame = new PngFrameControl(int32(body, 4), int32(body, 8), int32(body, 12),
                                int32(body, 16), int16(body, 20), int16(body, 22), body[24], body[25]);
                        defaultImage = false;
                        break;
                    case "IDAT":
                        if (data.size() == 0 && frame == null) {
                            defaultImage = true;
                        }
                        data.write(body);
                        break;
                    case "fdAT":
                        data.write(body, 4, body.length - 4);
                        break;
                    case "IEND":
                        finish(handler, frame, defaultImage, data);
                        return handler.getResult();
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            throw new PngIntegrityException(e.toString());
        }
    }

    /** Decodes the data gathered since the last fcTL: a frame, or the still default image. */
    private static void finish(Argb8888Director handler, PngFrameControl frame, boolean defaultImage,
                               ByteArrayOutputStream data) throws PngException {
        if (data.size() == 0) {
            return;
        }
        byte[] bytes = data.toByteArray();
        data.reset();
        Argb8888ScanlineProcessor frameProcessor = frame != null && handler.wantAnimationFrames() ? handler.receiveFrameControl(frame) : null;
        if (frameProcessor != null) {
            handler.receiveFrameImage(frameProcessor.decode(bytes));
        } else if ((defaultImage || frame != null) && handler.wantDefaultImage()) {
            handler.receiveDefaultImage(handler.beforeDefaultImage().decode(bytes));
        }
    }

    private static int int32(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    private static int int16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }
}
