package unnamed;

final public class MessageResolver extends StatusTextProvider {
	/**
	 * Given a presence <code>status</code>, resolve it to an icon resource.
	 * 
	 * @param status
	 *            fully constructed PresenceStatus of the unit in question
	 * @param standardImages
	 *            indicates whether or not the caller is requesting an icon to
	 *            be used as a standard indicator of online status
	 * @param showProtocol
	 *            indicates if this is a fairly complete drawing
	 * @return an integer resource ID regardless of whether the resource can be
	 *         found or not
	 */
	public final int getStatusCode(final PresenceStatus status, final boolean standardImages, final boolean showProtocol) {
		// Stays -1 when no case applies, including presenceStatus values not listed below.
		int statusImage = -1;

		// Checks run in order: typing, then invisible (only with showProtocol), then doNotDisturb,
		// then the numeric status.
		if (status.isTyping) {
			statusImage = Resources.getInstance().lookup(75, 10007);
		} else if (status.isInvisibleTo && showProtocol) {
			statusImage = Resources.getInstance().lookup(71, 10007);
		} else if (status.doNotDisturb) {
			statusImage = Resources.getInstance().lookup(72, 10007);
		} else {
			switch (status.presenceStatus) {
			case -2:
			case -1:
				statusImage = Resources.getInstance().lookup(71, 10007);
				break;

			case 0:
			case 99:
				statusImage = Resources.getInstance().lookup(70, 10007);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				statusImage = Resources.getInstance().lookup(72, 10007);
				break;

			case 999:
				statusImage = Resources.getInstance().lookup(73, 10007);
				break;
			}
		}

		return statusImage;
	}

	/**
	 * Given a presence <code>status</code>, resolve it the most appropriate
	 * status message utilized for the unit in question.
	 * 
	 * @param status
	 *            fully constructed <code>PresenceStatus</code> of the unit
	 *            in question
	 * @param abbreviate
	 *            indicates how much text should be returned to the caller
	 * @param showProtocol
	 *            passed on to <code>StatusTextProvider</code>
	 * @param useIdle
	 *            passed on to <code>StatusTextProvider</code>
	 * @return the custom status message if present, otherwise a resource
	 *         string or the text given by <code>StatusTextProvider</code>
	 */
	public final String getStatusText(final PresenceStatus status, final boolean abbreviate, final boolean showProtocol,
			final boolean useIdle) {
		// Stays -1 unless a string resource is chosen; a chosen resource replaces ret at the end.
		int id = -1;
		String ret = null;

		// A non-empty custom message wins over every other rule.
		if(!StringUtil.isEmpty(status.customPresenceStatusMessage)) {
		    ret = status.customPresenceStatusMessage;
		} else {
			if (status.isInvisibleTo && useIdle && showProtocol) {
				id = 1035;
			} else {
			    switch (status.presenceStatus) {
			    case 0:
					// Status 0 uses a short resource only when abbreviated; otherwise the
					// superclass text.
					if (abbreviate) {
						id = 1034;
						break;
					}
					ret = super.getStatusText(status, abbreviate, showProtocol, useIdle);
					break;
					
			    case 9: {
			        id = 21;
			    	break;
			    }

				default:
				    ret = super.getStatusText(status, abbreviate, showProtocol, useIdle);
				}
			}
		}
		
		if (id != -1) {
			ret = StringResources.getString(id);
		}

		return ret;
	}
}
