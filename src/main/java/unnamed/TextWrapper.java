package unnamed;

import java.util.Vector;

/**
 * Scans a string with a list of DataProviders and collects what they produce
 * for each pattern of characters they match
 */
public final class TextWrapper
{
    private TextWrapper()
    {
    } // non-instantiable

    //-----------------------------------------------------------------------------------------------------------------
    public static final Renderable[] layout(String src, DataProvider[] providers, int start, int range)
    {
        Vector out = new Vector();
        // Null src, no providers, or start past the end give an empty array. range is clipped to
        // the end of the string.
        if (src != null && providers != null && providers.length > 0 && start <= src.length())
        {
            if (start + range > src.length())
                range = src.length() - start; // don't go past end
            int i = start;
            int n = start + range;
            int sz;
            int state;
            boolean moved;
            Renderable r;
            resetStates(providers);
            while ( i < n)
            {
                sz = providers.length;
                // Every open provider (state 1) looks up char i. The first provider to reach state
                // 2 stops this pass.
                for (int j = 0; j < sz; j++)
                {
                    state = providers[j].size();
                    if (state == 1) // Open
                    {
                        state = providers[j].lookup(src, i);
                    }
                    if (state == 2)
                        break;
                }
                sz = providers.length;
                moved = false;
                int matches = 0;
                // A closed match is emitted only if no earlier provider is still open, or on the
                // last char. Then all states reset and i jumps to the capture's end.
                for (int j = 0; j < sz; j++)
                {
                    state = providers[j].size();
                    if (state == 1) // Open
                    {
                        matches++;
                    } else if (state == 2) {
                        if (matches == 0 || i == n-1) // Prevent losing matched open and close state
                        {
                            r = providers[j].openCursor(); // generate Replacement from capture
                            resetStates(providers);
                            i = r.getHeight() + 1; // Fast forward past capture
                            moved = true;
                            out.addElement(r);
                        }
                        break;
                    }
                }
                if (!moved)
                {
                    if (matches == 0) // No open matches
                        resetStates(providers);
                    i++; // if nobody consumed this char, give up on it and move on
                }
            }
        }

        Renderable [] content = new Renderable[out.size()];
        for (int i = 0; i < content.length; i++)
            content[i] = ((Renderable) out.elementAt(i));
        return content;
    }

    private static void resetStates(DataProvider[] providers)
    {
        // Every provider is flushed, not only the one that matched.
        for (int i = 0; i < providers.length; i++)
            providers[i].flush();
    }
}
