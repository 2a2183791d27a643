/*
 * Resolves images by index in two steps. getImage turns a preprocessed index into a BorderedImage
 * frame, which createFrame builds from a source image plus grid cell, margin and crop data
 * supplied by the subclass; loadImage fetches that source image by source index. Frames are held
 * only weakly. Source images are held weakly and also in an MRU cache guarded by a lock. Between
 * beginBatch and endBatch, indexes not requested since clearUsage count as misses, and when misses
 * exceed the MRU capacity the cache grows so a whole pass fits.
 */
package unnamed;

import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

/**
 * Loads images by index and keeps them in weak references and an MRU cache
 */
public abstract class ImageCache
{
    private WeakReference [] imageRefs = null;
    /**
     * Per source index, how many times loadImage was asked for it since the last clearUsage; zero
     * marks a miss.
     */
    private int [] lastUsed = null;
    /**
     * Misses counted in the current batch; -1 means counting is off.
     */
    private int mruCount = -1;
    /**
     * Frames by preprocessed index, held weakly, so they are rebuilt after collection.
     */
    private WeakReference [] weakCache = null;
    private LruCache mru = null;
    // lock held while fetching from mru to prevent creates on multiple threads
    private Semaphore lock = new Semaphore("Icons.m_imageMruLock");
    private int size;
    /**
     * Set during field initialization, before the subclass constructor body runs, so getCapacity
     * must not depend on subclass fields.
     */
    private int capacity = getCapacity();
    //-----------------------------------------------------------------------------------------------------------------
    public abstract int getCapacity();
    public abstract int getCount();
    public abstract int getSourceIndex(int preprocessedIndex);
    public abstract String getImageName(int srcIndex);
    public abstract boolean isGrid(int srcIndex);
    public abstract boolean hasMargins(int index);
    public abstract boolean hasCrop(int index);
    public abstract boolean isResettable(int srcIndex);
    public abstract int getGridColumns(int srcIndex);
    public abstract int getGridRows(int srcIndex);
    public abstract int getCellX(int srcIndex);
    public abstract int getCellY(int srcIndex);
    public abstract int getLeftMargin(int adjIndex);
    public abstract int getRightMargin(int adjIndex);
    public abstract int getTopMargin(int adjIndex);
    public abstract int getBottomMargin(int adjIndex);
    public abstract int getCropTop(int adjIndex);
    public abstract int getCropBottom(int adjIndex);
    public abstract int getCropLeft(int adjIndex);
    public abstract int getCropRight(int adjIndex);

    public ImageCache(int lruSize)
    {
        // Frame arrays span getCount preprocessed indexes, while image arrays span capacity source
        // indexes.
        size = getCount();
        imageRefs = new WeakReference[capacity];
        weakCache = new WeakReference[size];
        lastUsed = new int[capacity];
        mru = new LruCache(lruSize);
    }
    //-----------------------------------------------------------------------------------------------------------------
    /*
     * Reset internal usage data
     */
    public final void clearUsage()
    {
        mruCount = -1;
        for (int i = 0, sz = lastUsed.length; i < sz; i++)
            lastUsed[i] = 0;
    }
    //-----------------------------------------------------------------------------------------------------------------
    /*
     * Reset "cache miss" stats, don't reset the cached items ref counts.
     */
    public final void resetCounter()
    {
        mruCount = -1;
    }
    //-----------------------------------------------------------------------------------------------------------------
    /*
     * Start counting cache misses (one paint pass); endBatch stops it.
     */
    public final void beginBatch()
    {
        mruCount = 0;
    }
    //-----------------------------------------------------------------------------------------------------------------
    public final void endBatch()
    {
        mruCount = -1;
    }
    //-----------------------------------------------------------------------------------------------------------------
    public final int getImageWidth(int i)
    {
        BorderedImage b = getImage(i);
        if (b != null)
            return b.getWidth();

        return 0;
    }
    //-----------------------------------------------------------------------------------------------------------------
    public final int getImageHeight(int i)
    {
        BorderedImage b = getImage(i);
        if (b != null)
            return b.getHeight();

        return 0;
    }
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * @param i index of image to get
     * @return the image held in the MRU cache, or null
     */
    private Image loadFromMru(int i)
    {
        lock.lock();
        try {
            return (Image)mru.get(i);
        } finally {
            lock.unlock();
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    public final BorderedImage getImage(int i)
    {
        // Indexes outside 0 to getCount minus 1 give null rather than throwing.
        if (i < 0 || i >= size)
            return null;
        BorderedImage b = null;
        if (weakCache[i] != null)
        {
            b = (BorderedImage)weakCache[i].get();
        }
        if (b == null)
        {
            b = createFrame(i);
            if (b != null)
            {
                weakCache[i] = new WeakReference(b);
            }
        }
        return b;
    }
    //-------
    private BorderedImage createFrame(int i)
    {
        // Frame index i maps to a source image index. Grid, resettable and image lookups use the
        // source index, while cell, margin and crop data use i.
        int adjIndex = getSourceIndex(i);
        boolean gridded = isGrid(adjIndex);
        boolean hasMargins = hasMargins(i);
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
        Rect grid = null;

        Image img = loadImage(adjIndex);
        if (img == null)
            return null;

        if (gridded)
        {
            int cols = getGridColumns(adjIndex);
            int rows = getGridRows(adjIndex);
            int x = getCellX(i);
            int y = getCellY(i);
            // Grid columns and rows act as cell width and height here. Example: 16 by 16 with cell
            // (2, 1) gives Rect(32, 16, 16, 16).
            grid = new Rect(x * cols, y * rows, cols, rows);
        }
        if (hasMargins)
        {
            top = getTopMargin(i);
            bottom = getBottomMargin(i);
            left = getLeftMargin(i);
            right = getRightMargin(i);
        }

        BorderedImage b = new BorderedImage(img, grid, top, bottom, left, right);
        if (hasCrop(i))
            b.setMargins(getCropTop(i), getCropBottom(i), getCropLeft(i)
                         , getCropRight(i));
        
        if (isResettable(adjIndex)) {
        	b.resetFrame();
        }
        return b;
    }
    //-----------------------------------------------------------------------------------------------------------------
    private Image loadImage(int index)
    {
        Image ni = null;
        if (index < 0 || index >= capacity)
            return null;

        // The first request for an index since clearUsage counts as a miss, but only inside a
        // batch.
        if (mruCount != -1 && lastUsed[index] == 0) //Not counting misses if -1
        {
            mruCount++; // Image misses
        }
        lastUsed[index]++; // Image tests
        if (imageRefs[index] != null)
        {
            ni = (Image)imageRefs[index].get();
        }
        if (ni == null)
        {
            // The weak reference was cleared or never set, so under the lock the MRU cache is
            // tried next, and the file is loaded only when that misses too.
            lock.lock();
            try {
                ni = loadFromMru(index);
                String imgName;
                if (ni == null && (imgName = getImageName(index)) != null)
                {
                    ni = createImage(imgName);
                    if (ni != null)
                        imageRefs[index] = new WeakReference(ni);
                    if (ni != null)
                    {
                        // Grows the MRU by the misses beyond its capacity so a whole batch can
                        // stay cached. Example: 12 misses with capacity 10 grows it by 2.
                        int missesAboveMru = mruCount - mru.capacity;
                        if (missesAboveMru > 0)
                        {
                            DebugLog.log(new StringBuffer("grow mru to size = ").append(mru.capacity).append(missesAboveMru).toString());
                            mru.grow(missesAboveMru);
                        }
                        mru.put(index, ni);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return ni;
    }
    //-----------------------------------------------------------------------------------------------------------------
    public final static Image createImage(String imgFile)
    {
        // Null or empty names give null; load failures are logged and also give null.
        if (imgFile == null || imgFile.length() == 0)
            return null;

        Image ni = null;
        try {
            ni = Image.createImage(imgFile);
        } catch (Exception e) {
            DebugLog.log(new StringBuffer("Failed to load image: ").append(imgFile).toString());
            DebugLog.logException(e);
        }
        return ni;
    }
}
