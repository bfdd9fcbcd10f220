package com.mitanix.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compress and decompress over whole byte arrays held in memory.
 */
public class ZlibUtil {
	public static byte[] compress(byte[] str) {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(str);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length);
        // Empty input compresses to a short zlib stream; a zero-length buffer would loop forever,
        // since deflate could write nothing.
        byte[] result ={};
        try { 
            byte[] buf = new byte[str.length]; 
            while (!compresser.finished()) { 
                int i = compresser.deflate(buf); 
                bos.write(buf, 0, i); 
            }
            result = bos.toByteArray();
            
        } catch (Exception e) {  
        	// On failure the input is returned as is, so callers cannot tell compressed from raw
        	// output.
        	result = str;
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
        ByteArrayOutputStream o = new ByteArrayOutputStream(b.length); 
        try { 
            // Buffer size matches the input; output can be larger and is gathered in several
            // passes.
            byte[] buf = new byte[b.length]; 
            // Truncated input never reaches finished(), so this loop can spin without end.
            while (!decompresser.finished()) { 
                int i = decompresser.inflate(buf); 
                o.write(buf, 0, i); 
            } 
            result = o.toByteArray();
        } catch (Exception e) {
        	// On failure the compressed input is returned unchanged instead of null.
        	result = b;
            e.printStackTrace(); 
        } finally { 
            try { 
                o.close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        } 
        decompresser.end(); 
        return result; 
	}
}
