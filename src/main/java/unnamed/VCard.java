/*
 * Builds the vcard-temp payload of an IQ stanza and decodes a stored photo. getPayload opens the
 * element and writes an escaped FN child only when type2 equals IqType.SET, and closes it with
 * </vCard>; any other type yields a self-closing element. getPhotoBytes returns null when
 * photoBase64 is unset or when Base64 decoding throws IOException.
 */
package unnamed;

import java.io.IOException;

public final class VCard extends IqStanza {
	private String fullName;
	public String photoBase64;

	public final byte[] getPhotoBytes() {
		if (photoBase64 == null) {
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = Base64.decode(photoBase64);
		} catch (IOException ie) {
			System.out.println("Base64.decode thrown IOException");
		}
		return bytes;
	}

	// a set request carries the full name, any other type sends an empty vCard element
	public final String getPayload() {
		StringBuffer payload = new StringBuffer();
		payload.append("<vCard xmlns=\"vcard-temp\"");
		if (type2.equals(IqType.SET)) {
			payload.append(">");

			if (fullName != null) {
				payload.append("<FN>");
				appendEscaped(payload, fullName);
				payload.append("</FN>");

			}
			payload.append("</vCard>");

		} else {
			payload.append("/>");
		}
		return payload.toString();
	}// end getPayload()

	/**
	 * There is no null check here, so callers must pass a non-null value, as getPayload does by
	 * testing fullName first. For example, "A<B" becomes "A&lt;B" inside the FN element.
	 */
	private static void appendEscaped(StringBuffer out, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c); break;
			}
		}
	}

}// end of VCard
