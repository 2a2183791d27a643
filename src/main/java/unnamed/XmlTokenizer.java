package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Minimal pull tokenizer over a byte stream. At end of input next() sets type 1 and throws
 * EOFException (the connection is closed); otherwise it returns 2 for a start tag,
 * 3 for a close tag or the end of a self-closing tag, and 4 for text. Only the amp, quot, #39, lt
 * and gt entities are decoded.
 */
public final class XmlTokenizer 
{
    public int tokenType = 0;
    public String tagName;
    public String text;
    private int current;
    /**
     * Stays true after a start tag that ends in '/', so the following '>' comes back as a close
     * token.
     */
    public boolean inTag;
    private final Hashtable attributes = new Hashtable();
    private final InputStream input;

    public XmlTokenizer(InputStream input) throws ProcessingException 
    {
        this.input = input;
        inTag = false;
    }

    private int readByte() throws IOException 
    {
        return input.read();
    }

    public final int next() throws IOException, ProcessingException 
    {
        // A text token stops at '<', which then starts the following token.
        if (tokenType != 4 || current != 60) 
        {
            current = readByte();
        }
        
        // Any byte up to 32, meaning space and control bytes, is skipped before a token.
        if (current <= 32) 
        {
            skipWhitespace();
        }
        
        if (current == -1) 
        {
            // End of input: the peer closed the stream. Throwing ends the reader, which reports
            // the lost connection, instead of handing back type 1 forever.
            tokenType = 1;
            throw new EOFException("end of stream");
        }
        
        if (current != 60 && ((current != 47) || inTag)) 
        {
        	// Ends a self-closing tag; tagName still holds the start tag's name.
        	if ((current == 62) && inTag) 
        	{
        		tokenType = 3;
        		inTag = false;
        	} 
        	else 
        	{
        		tagName = null;
        		attributes.clear();
        		tokenType = 4;
        		text = readValue(60, 0);
        	}
        } 
        else 
        {
        	inTag = true;
        	tagName = null;
        	text = null;
        	attributes.clear();
        	if (current == 60) 
        	{
        		current = readByte();
        		switch (current) 
        		{
		        	// '<?' and '<!' are skipped. skipDeclaration then calls next(), so the caller
		        	// gets the following token.
		        	case 63:
		        	case 33: 
		        	{
		        		skipDeclaration();
		        		break;
		        	}
		        	case 47:
		        	{
		        		tokenType = 3;
		        		current = input.read();
		        		tagName = readValue(62, 0);
		        		break;
		        	}
		        	default: 
		        	{
		        		// The name ends at a space, '>' or '/'. Only a plain space (32) before the
		        		// next attribute keeps attribute parsing going.
		        		tokenType = 2;
		        		tagName = readValue(32, 2);
		        		while (current == 32) 
		        		{
		        			readAttribute();
		        		}
		        		// A '/' left in current means "/>" follows.
		        		if (current != 47) 
		        		{
		        			inTag = false;
		        		}
		        	}
		        }
        	} 
        	else 
        	{
        		tagName = null;
        		attributes.clear();
        		tokenType = 4;
        		text = readValue(60, 0);
        	}
        }
        return tokenType;
	}

    /**
     * Also stops at end of input.
     */
    private void skipWhitespace() throws ProcessingException, IOException 
    {
        while (current <= 32 && current != -1) 
        {
            current = readByte();
        }
    }

    private String readUntil(int until) throws ProcessingException, IOException 
    {
    	char[] chars = new char[1];
        StringBuffer value = new StringBuffer();
        
        skipWhitespace();
        
        while (current != until && current != -1) 
        {
            if ((char)current == '&') 
            {
            	if (readEntity(chars)) 
            	{
                    value.append(chars[0]);
                }
            } 
            else 
            {
                value.append((char) current);
                current = readByte();
            }
        }
        String newValue = decodeUtf8(value);
        return newValue;
    }

    /**
     * Each byte was appended as one char. getBytes("ISO-8859-1") writes each such char back as the
     * same byte, so decoding as UTF-8 regroups multi-byte sequences.
     */
    private static String decodeUtf8(StringBuffer bytesAsChars) throws IOException
    {
        return new String(bytesAsChars.toString().getBytes("ISO-8859-1"), "UTF-8");
    }

    /**
     * Called with current at '&'. It reads two chars, a third for names starting with 'a', 'q' or
     * '#', and a fourth for 'q', then compares them with amp, quot, #39, lt and gt. A match
     * consumes ';' and leaves the next byte in current, e.g. "&lt;x" yields '<' with current at
     * 'x'. An unknown entity returns false and its bytes are dropped.
     */
    private boolean readEntity(char[] entityChar) throws IOException 
    {
        StringBuffer entityValue = new StringBuffer();
        boolean isEntity = false;
        current = readByte();
        char firstChar = (char)current;
        entityValue.append((char) current);
        current = readByte();
        entityValue.append((char) current);
        if (firstChar == 'a' || firstChar == 'q' || firstChar == '#') 
        {
        	current = readByte();
            entityValue.append((char) current);
        }
        if (firstChar == 'q') 
        {
        	current = readByte();
            entityValue.append((char) current);
        }
        if (entityValue.toString().equals("amp")) 
        {
        	entityChar[0] = '&';
        	current = readByte();
        	current = readByte();
            isEntity = true;
        } 
        else if (entityValue.toString().equals("quot")) 
        {
        	entityChar[0] = '"';
        	current = readByte();
        	current = readByte();
            isEntity = true;
        } 
        else if (entityValue.toString().equals("#39")) 
        {
        	entityChar[0] = '\'';
        	current = readByte();
        	current = readByte();
            isEntity = true;
        } 
        else if (entityValue.toString().equals("lt")) 
        {
        	entityChar[0] = '<';
        	current = readByte();
        	current = readByte();
            isEntity = true;
        } 
        else if (entityValue.toString().equals("gt")) 
        {
        	entityChar[0] = '>';
        	current = readByte();
        	current = readByte();
            isEntity = true;
        }
        entityValue.delete(0, entityValue.length());
        return isEntity;
    }

    /**
     * endTag 2 stops at endByte, '>', '/' or end of input; 0 stops at endByte, '>' or end of
     * input. Any other value stops like 2 but returns null when nothing was read.
     */
    private String readValue(int endByte, int endTag) throws ProcessingException, IOException 
    {
        StringBuffer buffer = new StringBuffer();
        skipWhitespace();
        char[] charBuf = new char[1];
        if (endTag == 2) 
        {
            while (current != endByte && current != 62 && current != 47 && current != -1) 
            {
            	if ((char)current == '&') 
            	{
                    if (readEntity(charBuf)) 
                    {
                        buffer.append(charBuf[0]);
                    }
                } 
            	else 
            	{
                    buffer.append((char) current);
                    current = readByte();
                }
            }
            return decodeUtf8(buffer);
        }
        if (endTag == 0) 
        {
            while (current != endByte && current != 62 && current != -1) 
            {
            	if ((char)current == '&') 
            	{
                    if (readEntity(charBuf)) 
                    {
                        buffer.append(charBuf[0]);
                    }
                } 
            	else 
            	{
                    buffer.append((char) current);
                    current = readByte();
                }
            }
            return decodeUtf8(buffer);
        }
        // count length
        int byteCount = 1;
        while (current != endByte && current != 62 && current != 47 && current != -1) 
        {
        	if ((char)current == '&') 
        	{
                if (readEntity(charBuf)) 
                {
                    buffer.append(charBuf[0]);
                    byteCount++;
                }
            } 
        	else 
        	{
                buffer.append((char) current);
                current = readByte();
                byteCount++;
            }
        }
        String newValue = null;
        // byteCount starts at 1, so 1 means no characters were read.
        if (byteCount != 1) 
        {
            newValue = decodeUtf8(buffer);
        }
        return newValue;
    }

    /**
     * Skips to '>'. After "![" it reads through the next '[', takes the byte after it as a
     * terminator and skips up to that byte.
     */
    private void skipDeclaration() throws ProcessingException, IOException 
    {
        while (current != 62 && current != -1) 
        {
        	int previous = current;
        	current = readByte();
            if (previous == 33 && current == 91) 
            {
            	current = readByte();
                readValue(91, 0);
                int result = readByte();
                current = readByte();
                readUntil(result);
            }
        }
        next();
    }

    private void readAttribute() throws ProcessingException, IOException 
    {
        skipWhitespace();
        String attrName = readValue(61, 1);
        String[] attrs = new String[2];
        if (attrName != null) 
        {
            // The byte after '=' is taken as the quote, and the value runs to the matching quote.
            // The byte after the closing quote lands in current for the loop in next(). A
            // duplicate name keeps the last value.
            int attrCh = input.read();
            attrs[0] = attrName;
	        current = input.read();
            attrs[1] = readUntil(attrCh);
	        current = input.read();
            attributes.put(attrName, attrs[1]);
        }
    }

    /**
     * Null when absent; attributes are cleared whenever a new tag or text token starts.
     */
    public final String getAttribute(String key) 
    {
        return (String)attributes.get(key);
    }
}
