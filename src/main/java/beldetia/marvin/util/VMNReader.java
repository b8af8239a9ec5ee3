package beldetia.marvin.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/** 
 * Reads US-ASCII strings from binary VMN data.
 */ 

public class VMNReader { 

    /** 
     * The CharsetDecoder used to convert bytes to Java Strings.
     */ 
    private final CharsetDecoder decoder = Charset
            .forName("US-ASCII").newDecoder(); 

    /** 
     * Read the molID (12 bytes starting at offset 10) from the data.
     */ 
    public String readMolID(byte[] data) throws IOException { 
        return readString(data, 10, 12); 
    } 
 

    /** 
     * Read a string from the binary data,
     * using the US-ASCII decoder.
     */ 
    public String readString(byte[] data, int offSet, int len) 
            throws IOException { 
        // Short data gets an IOException here rather than an unchecked one; reading the molID
        // needs at least 22 bytes.
        if (data.length < (offSet+len)) { 
            throw new IOException("Data is too short " +
                    "(length="+data.length+"): cannot read "+len+" bytes " +
                    "starting from "+offSet); 
        } 
        // A new decoder reports non-ASCII bytes, so decode throws CharacterCodingException, an
        // IOException, instead of substituting characters.
        return decoder.decode(
                ByteBuffer.wrap(data, offSet, len)).toString(); 
    } 

}
