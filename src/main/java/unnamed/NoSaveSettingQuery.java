package unnamed;

/**
 * Query for the no save chat setting on the server.
 */
public final class NoSaveSettingQuery extends IqStanza
{		

    /**
     * A SET query wraps the inner XML in the query element; any other type yields an empty
     * self-closed element.
     */
    public final String getPayload() 
    {
        StringBuffer r = new StringBuffer();
        r.append("<query xmlns=\"google:nosave\" ");

        if (type2.equals(IqType.SET)) 
        {
            r.append(">");
            r.append(serializeChildren());
            r.append("</query>");
        } else {
            r.append("/>");
        }

        return r.toString();
    }
}
