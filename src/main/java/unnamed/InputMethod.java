package unnamed;

// InputMethod - Class that contains static methods to map keyboard keys
// to functional 'Action' key codes.

public final class InputMethod
{
	/**
	 * Static key state shared by all screens. The at and dash states range from 0 to 2, and the
	 * times are in milliseconds.
	 */
	private static long	m_lastLeftArrowPressTime	= 0;
	private static long	m_lastLeftArrowReleaseTime	= 0;
	private static long m_lastRightArrowPressTime	= 0;
	private static long	m_lastRightArrowReleaseTime = 0;
	private static long m_sincNotEmptyTextFieldTime = 0;
	private static int	m_atPressedState			= 0;
	private static int	m_dashPressedState			= 0;
	
	public final static void Reset()
	{
		SetAtPressedState(0);
		SetDashPressedState(0);
	}

	public static final void SetAtPressedState(int atPressedState)
	{
		// Out-of-range values are ignored, and the current state is kept.
		if (atPressedState >= 0 && atPressedState <= 2)
			m_atPressedState = atPressedState;
	}

	public static final void SetDashPressedState(int dashPressedState)
	{
		if (dashPressedState >= 0 && dashPressedState <= 2)
			m_dashPressedState = dashPressedState;
	}

	private InputMethod()
	{
	}
	
	/**
	 * Convert the given character to its lowercase equivalent
	 * 
	 * @param keyCode The (uppercase or lowercase) character
	 * 
	 * @return The key code mapped by the key provider
	 */
	public final static int ToLowerKey(int keyCode)
	{
		// Folds 'A'..'Z' into 'a'..'z' before the provider mapping, e.g. 'B' (66) becomes 98
		// ('b').
		if (keyCode >= 65 && keyCode <= 90)
			keyCode += 32;

		return ProviderHolder.getProvider().toLower(keyCode);
	}
	
	/**
	 * Convert the specified character code into its equivalent 'proprietary'
	 * action code.
	 * 
	 * @param nonLowerKey The character code (upper/lower) to convert
	 * 
	 * @return The action code this key represents
	 */
	public final static int GetAction(int nonLowerKey)
	{
		int actionCode = 0;

		return (actionCode = ProviderHolder.getProvider().getAction(nonLowerKey));
	}
	
	public final static void keyPressed(int nonLowerKey)
	{
		nonLowerKey = ToLowerKey(nonLowerKey);
		// If both states are set, uppercase wins and the alternate mapping is skipped.
		if (m_atPressedState == 1 || m_atPressedState == 2)
			nonLowerKey = ToUpperKey(nonLowerKey);
		else if (m_dashPressedState == 1 || m_dashPressedState == 2)
			nonLowerKey = ToAlternate(nonLowerKey);
		
		int action = GetAction(nonLowerKey);
			
		switch (action) {
		// Each action 15 press clears the dash state and steps the at state 0→1→2→0. The press
		// time is kept for the release check.
		case 15: {
			m_dashPressedState = 0;
			m_lastLeftArrowPressTime = System.currentTimeMillis();
			m_atPressedState++;
			if (m_atPressedState > 2)
				m_atPressedState = 0;
			break;
		}
		case 16: {
			m_atPressedState = 0;
			m_lastRightArrowPressTime = System.currentTimeMillis();
			m_dashPressedState++;
			if (m_dashPressedState > 2)
				m_dashPressedState = 0;
			break;
		}
		case 21: {
			// Release handling compares this time with the arrow press times.
			m_sincNotEmptyTextFieldTime = System.currentTimeMillis();
			break;
		}
		}

		ToggleComponent comp = Config.display.scene;

		if (comp != null) {
			comp.keyPressed(action, nonLowerKey);
		}
	}
	
	/**
	 * Handle a repeated keypress; actions 15, 16 and 17 are ignored.
	 * 
	 * @param nonLowerKey The (not lowercase) key that was pressed repeatedly
	 */
	public final static void keyRepeated(int nonLowerKey)
	{
		nonLowerKey = ToLowerKey(nonLowerKey);
		if (m_atPressedState == 1 || m_atPressedState == 2)
			nonLowerKey = ToUpperKey(nonLowerKey);
		else if (m_dashPressedState == 1 || m_dashPressedState == 2)
			nonLowerKey = ToAlternate(nonLowerKey);
			
		int action = GetAction(nonLowerKey);

		switch (action) {
		case 16: 
		case 17:
		// These actions never reach the component on repeat, so a held key acts like a single
		// press.
		case 15: {
			return;
		}
		}
		
		// force send 0 time stamp for repeated keys
		// 0 time stamp will tell UI component that this is a repeated event
		ToggleComponent comp = Config.display.scene;

		if (comp != null) { // RepeatedEvent time stamp is 0
			comp.keyRepeated(action, nonLowerKey, 0L);
		}
	}
	
	/**
	 * Handle a key release.
	 * 
	 * @param keyCode The (not necessarily lowercase) character that was released
	 */
	public final static void keyReleased(int keyCode)
	{
		keyCode = ToLowerKey(keyCode);
		if (m_atPressedState == 1 || m_atPressedState == 2)
			keyCode = ToUpperKey(keyCode);
		else if (m_dashPressedState == 1 || m_dashPressedState == 2)
			keyCode = ToAlternate(keyCode);
			
		int action = GetAction(keyCode);

		switch (action) {
		
		case 15: {
			
			m_lastLeftArrowReleaseTime = System.currentTimeMillis();
			// State 1 is dropped if the key was held over 1000 ms or an action 21 press came after
			// it. For example, a press at 0 and a release at 1200 resets it. State 2 is kept.
			if (m_atPressedState == 1) {
				if (m_lastLeftArrowReleaseTime - m_lastLeftArrowPressTime > 1000  || m_sincNotEmptyTextFieldTime > m_lastLeftArrowPressTime) {
					m_atPressedState = 0;
				}
			}
			
			break;
		}	
		case 16: {
			m_lastRightArrowReleaseTime = System.currentTimeMillis();
			if (m_dashPressedState == 1) {
				if (m_lastRightArrowReleaseTime - m_lastRightArrowPressTime > 1000 || m_sincNotEmptyTextFieldTime > m_lastRightArrowPressTime) {
					m_dashPressedState = 0;
				}
			}
			
			break;
		}
		}
		
		if (action == 21) {
			// An action 21 release clears a pending state 1 whose arrow key has already been
			// released.
			if (m_atPressedState == 1 && m_lastLeftArrowReleaseTime > m_lastLeftArrowPressTime) {	
				m_atPressedState = 0;
			}
			else if (m_dashPressedState == 1 && m_lastRightArrowReleaseTime > m_lastRightArrowPressTime) {	
				m_dashPressedState = 0;
			}
		}	
		
		ToggleComponent comp = Config.display.scene;

		if (comp != null) {
			comp.keyReleased(action, keyCode);
		}
	}
	
	/**
	 * Converts a passed in key to its ALT+key combo equivalent
	 * 
	 * @param keyCode The char to convert to alt+char
	 * @return The alt+(keyCode)
	 */
	public final static int ToAlternate(int keyCode)
	{
		return ProviderHolder.getProvider().toAlternate(keyCode);
	}
	
	/**
	 * Converts a lowercase key to its uppercase equivalent
	 * 
	 * @param keyCode The char (a-z) to convert to uppercase
	 * @return Uppercase data in the range [A-Z], other keys unchanged
	 */
	public final static int ToUpperKey(int keyCode)
	{
		if (keyCode >= 97 && keyCode <= 122)
			return keyCode - 32;
		return keyCode;
	}
	

	/**
	 * Tests whether ch is printed on keypad key keyCode ('0'..'9', '*', '#'). For example, 50 with
	 * 'B' returns true. Other codes leave testStr empty and return false. Key 35 also matches a
	 * space.
	 */
	public final static boolean containsChar(int keyCode, char ch)
	{
		ch = Character.toLowerCase(ch);
		String testStr = "";
		
		switch (keyCode) {
			
			case 48:
				testStr = "0";
				break;
			case 49:
				testStr = "1";
				break;
			case 50:
				testStr = "abc2";
				break;
			case 51:
				testStr = "def3";
				break;
			case 52:
				testStr = "ghi4";
				break;
			case 53:
				testStr = "jkl5";
				break;
			case 54:
				testStr = "mno6";
				break;
			case 55:
				testStr = "pqrs7";
				break;
			case 56:
				testStr = "tuv8";
				break;
			case 57:
				testStr = "wxyz9";
				break;
			case 42:
				testStr = "*";
				break;
			case 35:
				testStr = "# ";
				break;
			}
	
			if (testStr.indexOf(ch)>=0) return true;
			return false;
		}

	
}
