/*
 * Maps integer IDs to text. Negative IDs yield an empty string, IDs below 1000 index a built-in
 * table, and IDs from 1000 index strings loaded once at class initialization from a compressed
 * per-language resource. The loader tries the provider's language ID as given, then with '-'
 * replaced by '_', then its first two characters, then English. It reads a two-byte big-endian
 * count followed by that many tab-terminated strings. getServiceLabel picks preset strings by
 * service ID.
 */
package unnamed;

import java.io.InputStream;

public final class StringResources extends ResourceBase
{

	/**
	 * IDs are array positions, so inserting or removing an entry shifts every later ID, including
	 * those used by getServiceLabel.
	 */
	private static final String[] presetStrings = {
		"--",
    	// Start of common strings
		"Common",
		"",
		"Key Codes",
		"Messenger",
		"Yahoo! Messenger",
		"Yahoo! Mail",
		"Windows Live Messenger",
		"Y! Messenger",
		"Messenger",
		"Windows Live",
		"Yahoo!",
		"Pause",

		"In a Call",
		"On Vacation",
		"Be Right Back",
		"Not at my desk",
		"Not in the office",
		"Out to Lunch",
		"Not at home",
		"Idle",
		"Stepped out",
		"Gallery",
		"Clear Text",

		"+",
		"Not implemented!", "Perform Test",
		"Flush to File",
		"Info",
		"v. ",

		"Continue?",
		"You have not used the application for a while. Do you want to continue?",
		"Continue",
		"Email address already has a domain.",
		"AM",
		"PM",

		"a" /* Abbreviation for AM */,
		"p" /* Abbreviation for PM */,
		"Sun",
		"Mon",
		"Tue",
		"Wed",
		"Thr",
		"Fri",
		"Sat",

		"@live.com",
		"@hotmail.com",
		"@msn.com",
		"http://mid.live.com/privacy.aspx?client=true&wa=wsignin1.0",
		"http://m.yahoo.com/w/web/privacy",
		
		"Terms and Privacy",
		" http://m.yahoo.com",

		// DEBUG STRINGS
		"Start File Logging", "End File Logging",
		
		"http://m.yahoo.com/w/web/legal/LegalLinks.bp",
				
		"GTalk",
		"Gtalk",
		"Google",
		"http://www.google.com/mobile/privacy.html", //PRIVACY POLICY
		"http://www.google.com/accounts/TOS", //TERMS
		
		"Terms and Privacy",
		
		"Scroll to top",
		"Scroll to bottom",
		"Scroll Lock",
		
		"facebook",
		"facebook",
		"facebook",
		"http://www.facebook.com/policy.php",
		"http://www.facebook.com/terms.php?ref=pf",
		"Terms and Privacy",
		
		"@gmail.com",
		"@chat.facebook.com",
		"@live.de",
		"@hotmail.de",
		"@msn.de"
		
	};

	/**
	 * Stays null if no resource was found or loading failed before allocation; getString with an
	 * ID of 1000 or more then throws.
	 */
	private static String[] resourceStrings;

	private StringResources()
	{
	}


	public static final String getString(int id)
	{
		// Example: getString(1003) returns resourceStrings[3]; getString(5) returns
		// presetStrings[5].
		if (id < 0)
		{
			return "";
		}
		if (id >= 1000)
		{
			return resourceStrings[id - 1000];
		}
		return presetStrings[id];
	}

	static
	{
		loadResources();
	}

	private static void loadResources()
	{
		String languageID = ProviderHolder.getProvider().getLanguageId();
		try
		{
			InputStream is = null;

			is = StringResources.class.getResourceAsStream("/res_" + languageID + ".zlang");
			if (is == null)
			{
				// Only changes the ID when it contains '-', for example "pt-BR" becomes "pt_BR".
				if (languageID.indexOf('-') != -1)
				{
					languageID = languageID.replace('-', '_');
				}
				is = StringResources.class.getResourceAsStream("/res_" + languageID + ".zlang");
			}
			// A language ID shorter than two characters makes substring throw here, and the catch
			// below logs it with nothing loaded.
			if (is == null)
			{
				is = StringResources.class.getResourceAsStream("/res_" + languageID.substring(0, 2) + ".zlang");
				if (is == null)
				{
					is = StringResources.class.getResourceAsStream("/res_en.zlang");
				}
			}

			if (is != null)
			{
				is = inflate(is);
				// Big-endian count; for example bytes 0x01 and 0x2C give 300 strings.
				int numResources = is.read() << 8 | is.read();

				resourceStrings = new String[numResources];
				for (int i = 0; i < numResources; i++)
				{
					resourceStrings[i] = readResourceString(is);
				}
				is.close();
			}
		}
		catch (Exception ex)
		{
			DebugLog.logErrorWithMessage("Exception in readResource: ", ex);
		}
	}

	private static InputStream inflate(InputStream is)
	{
		return new InflatingInputStream(is);
	}

	// This parses a string from a resource string database with the following
	// escape sequences:
	// \n = Newline
	// \b = a newline if Config.newlineOnBreakEscape is set; otherwise dropped
	private static String readResourceString(InputStream is)
	{
		// Each character is two big-endian bytes. A backslash escapes exactly one following
		// character, and any escaped character other than n or b is kept as is, so two backslashes
		// yield one. A tab ends the string even right after a backslash, since it is checked
		// first. Exceptions are swallowed and whatever was read is returned.
		char currentChar = 0;
		StringBuffer sbReadSoFar = new StringBuffer("");

		try
		{
			boolean parsingAnEscape = false;

			while (currentChar != '\t')
			{
				int byte1 = is.read();
				int byte2 = is.read();
				currentChar = (char) ((byte1 << 8) | byte2); // Get the next char

				// End of stream on either byte ends the string without error.
				if ((byte1 < 0) || (byte2 < 0)
					|| (currentChar == '\t'))
				{
					break;
				}

				if ((currentChar == '\\') && (parsingAnEscape == false))
				{
					parsingAnEscape = true;
					continue;
				}

				if (parsingAnEscape)
				{
					if (currentChar == 'n')
					{
						sbReadSoFar.append('\n');
					}
					else if (currentChar == 'b')
					{
						if (Config.newlineOnBreakEscape)
						{
							sbReadSoFar.append('\n');
						}
					}
					else
					{
						sbReadSoFar.append(currentChar);
					}
				}
				else
				{
					sbReadSoFar.append(currentChar);
				}

				// Reset after every non-backslash character, so an escape covers only one
				// character.
				parsingAnEscape = false;
			} // end while currentChar != 0x0009
		}
		catch (Exception ex)
		{
		}

		return sbReadSoFar.toString();
	}

	/**
	 * Gets the service label for a specific service ID.
	 */
	public static final String getServiceLabel(int serviceId)
	{
		// Return the service ID string
		switch (serviceId)
		{
		case 10001:
			return getString(5);
		case 10005:
			return getString(7);
		case 10007:
			return getString(55);
		case 10009:
			return getString(65);
		// Any unlisted service ID falls back to preset string 4.
		default:
			return getString(4);
		}
	}

}
