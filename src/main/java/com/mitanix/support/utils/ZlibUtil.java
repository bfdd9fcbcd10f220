package com.mitanix.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compress and decompress over whole byte arrays held in memory.
 */
public class ZlibUtil {
	public static byte[] compress(byte[] data) {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        // Empty input still compresses to a short zlib stream, so the buffer is never empty: a
        // zero-length one would loop forever, since deflate could write nothing.
        byte[] result ={};
        try { 
            byte[] buf = new byte[Math.max(data.length, 64)]; 
            while (!compresser.finished()) { 
                int i = compresser.deflate(buf); 
                bos.write(buf, 0, i); 
            }
            result = bos.toByteArray();
            
        } catch (Exception e) {  
        	// On failure the input is returned as is, so callers cannot tell compressed from raw
        	// output.
        	result = data;
            e.printStackTrace(); 
        } finally { 
            try { 
                bos.close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        }
        compresser.end(); 
        return result;
	}
	
	public static byte[] decompress(byte[] b) {
		byte[] result = null;
		if(b==null)
			return result;
        Inflater decompresser = new Inflater(); 
        decompresser.reset(); 
        decompresser.setInput(b); 
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length); 
        try { 
            // Buffer size matches the input; output can be larger and is gathered in several
            // passes.
            byte[] buf = new byte[b.length]; 
            // Truncated or empty input never reaches finished(); it fails once inflate needs input.
            while (!decompresser.finished()) { 
                int i = decompresser.inflate(buf); 
                if (i == 0 && !decompresser.finished()
                        && (decompresser.needsInput() || decompresser.needsDictionary()))
                    throw new DataFormatException("incomplete zlib data");
                bos.write(buf, 0, i); 
            } 
            result = bos.toByteArray();
        } catch (Exception e) {
        	// On failure the result is null, as for null input.
        	result = null;
            e.printStackTrace(); 
        } finally { 
            try { 
                bos.close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        } 
        decompresser.end(); 
        return result; 
	}
}
