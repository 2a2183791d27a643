package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * ARGB pixel buffer image that can be serialized (raw or deflate compressed),
 * scaled and converted to and from Image.
 */
public final class RawImage { 
    public int          width;
    public int          height;
    private int[]          pixels;

    // stream starts with a format id: 1 = raw pixel format,
    // 2 = length prefixed deflate data holding the raw pixel format.
    // raw pixel format is
    //             4 bytes - width (big endian)
    //             4 bytes - height (big endian)
    //             4 bytes - 32bit ARGB for first pixel (big endian)
    //             4 bytes - second pixel
    //             4 bytes - third pixel
    //             .
    //             .
    //             .
    //             4 bytes - last pixel
    
    private RawImage(int newWidth, int newHeight) throws OutOfMemoryError {
        width = newWidth;
        height = newHeight;
        pixels = new int[newWidth*newHeight];
    }

    public static final RawImage read(DataInputStream r) throws IOException, OutOfMemoryError {
        RawImage value = null;
        int imageFormat = r.readInt();

        if(imageFormat==1) {
            // the old format is raw pixel format and does not need uncompression
            value = readPixels(r);
        }
        else if(imageFormat==2) {
            // read the compressed data
            int streamLen = r.readInt();
            if(streamLen<0) {
                throw new IOException("Error decompressing image (length)");
            }
            byte[] inputBuffer = new byte[streamLen];
            r.readFully(inputBuffer);
            int bytesRead = streamLen;
            ZipStream iz = null;
            iz = new ZipStream();
            iz.inputAvail = bytesRead;
            iz.inputBuffer = inputBuffer;
            iz.inputOffset = 0;

            int ext = 512;
            byte[] outputBuffer = new byte[ext];
            iz.outputBuffer = outputBuffer;
            iz.outputAvail = ext;
            
            // status codes: 0 = ok, 1 = stream end
            int err;
            if((err=iz.initInflate())!=0) {
                throw new IOException("Error decompressing image (init)");
            }
            ExposedByteArrayStream bs = new ExposedByteArrayStream(2048);

            while(true) {
                err = iz.inflate(0);
                if(err==1 || err==0) {
                    if(iz.outputOffset>0) {
                        bs.write(outputBuffer, 0, iz.outputOffset);
                    }
                    iz.outputAvail = outputBuffer.length;
                    iz.outputOffset = 0;
                }
                if(err==1 || err!=0) {
                    break;
                }
            }
            if(err!=1) {
                throw new IOException("Error decompressing image (buffer)");
            }
            if((err=iz.inflateEnd())!=0) {
                throw new IOException("Error decompressing image (end)");
            }
            if(iz.outputOffset>0) {
                bs.write(outputBuffer, 0, iz.outputOffset);
            }
            bs.close();

            // now read the raw image format
            byte[] data = bs.getBuffer();
            ByteStream bis = new ByteStream(data);
            DataInputStream dis = new DataInputStream(bis);
            value = readPixels(dis);
            dis.close();
        }
        else {
            throw new IOException();
        }
        return value;
    }
    
    private static RawImage readPixels(DataInputStream r)
    throws IOException, OutOfMemoryError {
        int width = r.readInt();
        int height = r.readInt();
        if(width<0 || height<0 || (height>0 && width>Integer.MAX_VALUE/height)) {
            throw new IOException("Bad RawImage size.");
        }
        int pixelCount = width*height;
        RawImage value = new RawImage(width, height);

        for(int i=0; i<pixelCount; ++i) {
            value.pixels[i] = (r.readInt());
        }
        return value;
    }

    public final void write(DataOutputStream w)
    throws IOException {
        int imageFormat = 2;

        w.writeInt(imageFormat);
        
        if(imageFormat==2) {
            ExposedByteArrayStream bs = new ExposedByteArrayStream(2048);
            // just do the raw pixel format here, and compress it
            DataOutputStream dos = new DataOutputStream(bs);

            dos.writeInt(width);
            dos.writeInt(height);
            int pixelCount = width*height;
            for(int i=0; i<pixelCount; ++i) {
                dos.writeInt(pixels[i]);
            }
            dos.close();

            // compress bytes
            ZipStream iz = new ZipStream();
            iz.inputBuffer = bs.getBuffer();
            iz.inputOffset = 0;
            iz.inputAvail = bs.getCount();

            int ext = 512;
            byte[] outputBuffer = new byte[ext];
            iz.outputBuffer = outputBuffer;
            iz.outputAvail = ext;
            iz.outputOffset = 0;
            bs = new ExposedByteArrayStream(ext);
            
            // level -1 is the default compression; status codes: 0 = ok, 1 = stream end
            int err;
            if((err=iz.initDeflate(-1))!=0) {
                throw new IOException("Error compressing image (init)");
            }
            int flush = 0;
            while(true) {
                // 4 finishes the stream once all input is consumed
                if(iz.inputAvail==0) { flush = 4; }
                err = iz.deflate(flush);
                if(err==1 || err==0) {
                    if(iz.outputOffset>0) {
                        bs.write(outputBuffer, 0, iz.outputOffset);
                    }
                    iz.outputOffset = 0;
                    iz.outputAvail = outputBuffer.length;
                }
                if(err==1 || err!=0) {
                    break;
                }
            }
            if(err!=1) {
                throw new IOException("Error compressing image (data)");
            }
            if((err=iz.deflateEnd())!=0) {
                throw new IOException("Error compressing image (end)");
            }
            if(iz.outputOffset>0) {
                bs.write(outputBuffer, 0, iz.outputOffset);
            }
            bs.close();

            // now write the final result
            w.writeInt(bs.getCount());
            w.write(bs.getBuffer(), 0, bs.getCount());
        }
    }

    /**
     * creates an image container from a width and height.
     * @param width width of the uncompressed image
     * @param height height of the uncompressed image
     * @return new image object with the chosen dims
     */
    public static final RawImage create(int width, int height)
    throws OutOfMemoryError, IllegalArgumentException {
        if(width>0 && height>0) {
            return new RawImage(width, height);
        }
        else {
            throw new IllegalArgumentException("Bad RawImage size.");
        }
    }

    /**
     * creates an image container from an image
     * @param image source image
     * @return image object container, null if image is null or the copy failed
     */
    public static final RawImage fromImage(Image image)
    throws OutOfMemoryError {
        RawImage result = null; {
            if(image!=null) {
                int height = image.getHeight();
                int width = image.getWidth();

                try {
                    result = new RawImage(width, height);
                    image.getRGB(result.pixels, 0, width, 0, 0, width, height);
                }
                catch(Error e) {
                    result = null;
                }
            }
        }
        return result;
    }    

    /**
     * scales the image to the specified width and height, integer based using nearest neighbor algorithm to select pixels
     * @param sourceImg source image to sample
     * @param fixedWidth destination width
     * @param fixedHeight destination height
     * @param fixedRatio true for fixed aspect ratio.  true cuts back the dimensions of the output image to accomodate the same aspect ratio, false fills the entire region
     * @return scaled image
     */
    public static final RawImage scale(RawImage sourceImg, int fixedWidth, int fixedHeight,
                                       boolean fixedRatio)
    throws OutOfMemoryError, IllegalArgumentException {
        int ihRaw = sourceImg.height;
        int iwRaw = sourceImg.width;
        
        if(fixedRatio) {
            // adjust so ratio fits
            if(ihRaw*100/fixedHeight>iwRaw*100/fixedWidth) {
                fixedWidth = (iwRaw*100/ihRaw*fixedHeight/100);
            }
            else {
                fixedHeight = (ihRaw*100/iwRaw*fixedWidth/100);
            }            
        }
        
        RawImage resultImg = create(fixedWidth, fixedHeight);
        
        int[] pixelTarget = resultImg.pixels;
        int[] pixelSrc = sourceImg.pixels;

        for (int y = 0; y < fixedHeight; y++) {
            int my = ihRaw*((y << 1) + 1)/(fixedHeight << 1);
            int wy = y*fixedWidth;
            int mw = my*iwRaw;

            for (int x = 0; x < fixedWidth; x++) {
                pixelTarget[wy+x] = pixelSrc[(mw+iwRaw*((x << 1) + 1)/(fixedWidth << 1))];
            }
        }
        
        return resultImg;
    }

    public final Image toImage() {
        Image newImg = null;
        newImg = Image.createRGBImage(pixels, width, height, true);
        return newImg;
    }
};
