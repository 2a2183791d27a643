package unnamed;

/*
 * Formats presence statuses.
 */

public interface StatusFormatter {
	
	/*
	 * Formats the given status.
	 */
	public String getStatusText(PresenceStatus status, boolean asContact, boolean includePrefix, boolean includeSuffix);
	
	/**
	 * Gives the status icon code of the given status.
	 */
	public int getStatusCode(PresenceStatus status, boolean asText, boolean includePrefix);
	
}
