package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to store a number of list Items that have the same item title.
 */
public final class ItemPool
{


    /**
     * Maps an item title to a Vector of reusable items, holding at most 40 per title.
     */
    private Hashtable poolsByKey;

    public ItemPool()
    {
        this.poolsByKey = new Hashtable(5);
    }

    /**
     * Returns the oldest pooled item for the key and removes it. Returns null when none is pooled.
     */
    public final TableCell pollByKey(final String key)
    {
        Vector pool;
        TableCell item;
        final Hashtable privHash = this.poolsByKey;
        item = null;
        if((pool = (Vector)privHash.get(key)) != null && pool.size() > 0)
        {
            item = (TableCell)pool.elementAt(0);
            pool.removeElementAt(0);
        }
        return item;
    }

    public final TableCell remove(final TableCell item)
    {
        if(item != null)
        {
            final String key = item.title;
            Vector pool = null;
            // Items with an empty title are never pooled, so they are not looked up here.
            if(!StringUtil.isEmpty(key))
            {
                pool = (Vector)this.poolsByKey.get(key);
            }
            if(pool != null)
            {
                pool.removeElement(item);
            }
        }
        return item;
    }

    public final boolean add(final TableCell item)
    {
        if(item != null)
        {
            // check if item object is null, if not get the corresponding key.
            final String key = item.title;
            // if key title is empty, do nothing and return false.
            if(!StringUtil.isEmpty(key))
            {
                Vector pool = (Vector)this.poolsByKey.get(key);
                // create a pool holder vector if it is not created.
                if(pool == null || pool.size() < 1)
                {
                    pool = new Vector(5, 5);
                    this.poolsByKey.put(key, pool);
                }
                // A duplicate, or a pool already at 40, is rejected and returns false.
                if(!pool.contains(item) && pool.size() < 40)
                {
                    pool.addElement(item);
                    return true;
                }
            }
        }
        return false;
    }

    public final void clear()
    {
        this.poolsByKey.clear();
    }

}
