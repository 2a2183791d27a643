/*
 * Models a user-settings IQ whose payload is a usersetting element in the google:setting
 * namespace. The three Boolean settings start null and stay out of the payload until a setter
 * gives them a value, and displayName with clearDisplayName works the same way for the name. Only
 * a SET stanza carries the settings, and equals and hashCode compare the same four values.
 */
package unnamed;

public final class UserSettings extends IqStanza {

    /**
     * A null value here means the setting is unset and is omitted from the payload.
     */
    private Boolean autoAcceptSuggestions;
    private Boolean mailNotifications;
    private Boolean archivingEnabled;
    public String displayName;

    public final void setArchivingEnabled(boolean enabled) {
        archivingEnabled = new Boolean(enabled);
    }

    public final void setAutoAcceptSuggestions(boolean enabled) {
        autoAcceptSuggestions = new Boolean(enabled);
    }

    public final void setMailNotifications(boolean enabled) {
        mailNotifications = new Boolean(enabled);
    }

    public final String getPayload() {
        StringBuffer androidP;
        (androidP = new StringBuffer()).append("<usersetting xmlns=\"google:setting\"");
        // Any type other than SET yields a self-closed element with no settings. Example: a SET
        // with archiving true and display name A&B gives <usersetting
        // xmlns="google:setting"><archivingenabled value="true"/><displayname
        // value="A&amp;B"/></usersetting>.
        if (type2.equals(IqType.SET)) {
            androidP.append(">");
            if (archivingEnabled != null) {
                // The children always come in this order: archiving, mail, auto-accept, display
                // name. Boolean.toString gives true or false, which need no escaping.
                androidP.append("<archivingenabled value=\"").append(archivingEnabled.toString()).append("\"/>");
            }
            if (mailNotifications != null) {
                androidP.append("<mailnotifications value=\"").append(mailNotifications.toString()).append("\"/>");
            }
            if (autoAcceptSuggestions != null) {
                androidP.append("<autoacceptsuggestions value=\"").append(autoAcceptSuggestions.toString()).append("\"/>");
            }
            if (displayName != null) {
                androidP.append("<displayname value=\"").append(escapeXml(displayName)).append("\"/>");
            }
            androidP.append("</usersetting>");
        } else {
            androidP.append("/>");
        }
        return androidP.toString();
    }

    // Escapes characters that are special inside an XML attribute value.
    private static String escapeXml(String text) {
        // Example: a"b&c becomes a&quot;b&amp;c.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            switch (ch) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    public final boolean equals(Object msisdnS) {
        if (msisdnS == null) {
            return false;
        }
        if (getClass() != msisdnS.getClass()) {
            return false;
        }
        UserSettings other = (UserSettings) msisdnS;
        // The reference test passes when both values are null or are the same object. Otherwise a
        // null on this side, or unequal values, make the objects differ.
        if (autoAcceptSuggestions != other.autoAcceptSuggestions && (autoAcceptSuggestions == null || !autoAcceptSuggestions.equals(other.autoAcceptSuggestions))) {
            return false;
        }
        if (mailNotifications != other.mailNotifications && (mailNotifications == null || !mailNotifications.equals(other.mailNotifications))) {
            return false;
        }
        if (archivingEnabled != other.archivingEnabled && (archivingEnabled == null || !archivingEnabled.equals(other.archivingEnabled))) {
            return false;
        }
        if (displayName == null ? other.displayName != null : !displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int f;
        // Seed 3 times multiplier 53 gives 159, and each null field adds 0. With every field null
        // the result is 53 cubed times 159, which is 23671443.
        f = 53 * (53 * (53 * (159 + (autoAcceptSuggestions != null ? autoAcceptSuggestions.hashCode() : 0))
                + (mailNotifications != null ? mailNotifications.hashCode() : 0))
                + (archivingEnabled != null ? archivingEnabled.hashCode() : 0))
                + (displayName != null ? displayName.hashCode() : 0);
        return f;
    }

    public final void clearDisplayName() {
        // The name is then left out of the next SET payload.
        displayName = null;
    }
}
