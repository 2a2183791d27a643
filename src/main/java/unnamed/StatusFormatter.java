package unnamed;

/*
 * Formats presence statuses.
 */

public interface StatusFormatter {
	
	/*
	 * Formats the given status.
	 */
	public String format(PresenceStatus status, boolean asContact, boolean includePrefix, boolean includeSuffix);
	
	/**
	 * Measures the given status.
	 */
	public int measure(PresenceStatus status, boolean asText, boolean includePrefix);
	
}
