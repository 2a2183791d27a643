package unnamed;

/**
 * regular rectangle with an origin and size.
 * origin is TopLeft of the bounding rectangle.
 * y downwards, x to right
 */
public final class Rect {
    /**
     * constructor with origin and size given
     * @param newOrigin initial origin of rectangle
     * @param newSize size of new rectangle
     */
    public Rect(Point newOrigin, Size newSize) {
        origin.copyFrom(newOrigin);
        size.copyFrom(newSize);
    }
    /**
     * copy constructor
     * @param newOrigin source rect
     */
    public Rect(Rect newOrigin) {
        set(newOrigin);
    }
    
    /**
     * constructor
     */
    public Rect() {
    }
    
    /**
     * constructer
     * @param newx x coordinate
     * @param newy y coordinate
     * @param newwidth width in pixels
     * @param newheight height in pixels
     */
    public Rect(int newx, int newy, int newwidth, int newheight) {
        origin.x = newx;
        origin.y = newy;
        size.width = newwidth;
        size.height = newheight;
    }
    
    /**
     * upper left corner
     */
    public Point origin = new Point();    // upper left corner
    
    /**
     * size of bounding rectangle
     */
    public Size size = new Size();

    /**
     * sets this rectangle to a new config
     * @param newRect build a copy of the rect parameter
     */
    public final void set(Rect newRect)
    {
        if(newRect!=null) {
            origin.x = newRect.origin.x;
            origin.y = newRect.origin.y;
            size.width = newRect.size.width;
            size.height = newRect.size.height;
        }
    }

    /**
     * tests whether two rectangles have the same origin and size
     * @param other measured rectangle
     * @return true covers same dimension as the rect
     */
    public final boolean contains(Rect other)
    {
        return(other!=null && origin.isSameAs(other.origin) && size.isSameAs(other.size));
    }

    /**
     * tests whether point at x,y is inside the rectangle
     * @param x x coordinate
     * @param y y coordinate
     * @return in rect
     */
    public final boolean containsPoint(int x, int y)
    {
        // limit is
        int limitX = origin.x+size.width; int limitY = origin.y+size.height;
        return(x>=origin.x && x<=limitX && y>=origin.y && y<=limitY);
    }
    
    /**
     * tests whether other rectangle is contained by this one
     * @param other measured rectangle
     * @return true point contained inside the rect
     */
    public final boolean containsRect(Rect other)
    {
        boolean result = false;
        if(other!=null && containsPoint(other.origin.x, other.origin.y) &&
           containsPoint(other.origin.x+other.size.width, other.origin.y+other.size.height))
        {
            result = true;
        }
        return result;
    }
    
    /**
     * tests whether rectangle overlaps another one
     * @param other measured rectangle
     * @return true if rectangles overlap
     */
    public final boolean intersects(Rect other)
    {
        if(other==null) { return false; }
        
        int thisStartY = origin.y;
        int thisStartX = origin.x;
        int thisEndY = origin.y+size.height;
        int thisEndX = origin.x+size.width;

        // end points are at point+width or point+height
        int otherStartY = other.origin.y;
        int otherStartX = other.origin.x;
        int otherEndY = other.origin.y+other.size.height;
        int otherEndX = other.origin.x+other.size.width;

        if( !(((otherStartX>=thisStartX && otherStartX<=thisEndX) ||
               (otherEndX>=thisStartX && otherEndX<=thisEndX)) ||
                 ((thisStartX>=otherStartX && thisStartX<=otherEndX) ||
                  (thisEndX>=otherStartX && thisEndX<=otherEndX))) )
        {
        }
        else if( !(((otherStartY>=thisStartY && otherStartY<=thisEndY) ||
                    (otherEndY>=thisStartY && otherEndY<=thisEndY)) ||
                   ((thisStartY>=otherStartY && thisStartY<=otherEndY) ||
                    (thisEndY>=otherStartY && thisEndY<=otherEndY)) ||
                     (otherStartY<thisStartY && otherEndY>thisEndY) ||
                      (thisStartY<otherStartY && thisEndY>otherEndY)) )
        {
        }
        else
        {
            return true;
        }

        if( !(((otherStartY>=thisStartY && otherStartY<=thisEndY) ||
               (otherEndY>=thisStartY && otherEndY<=thisEndY)) ||
                 ((thisStartY>=otherStartY && thisStartY<=otherEndY) ||
                  (thisEndY>=otherStartY && thisEndY<=otherEndY))) )
        {
        }
        else if( !(((otherStartX>=thisStartX && otherStartX<=thisEndX) ||
                    (otherEndX>=thisStartX && otherEndX<=thisEndX)) ||
                    ((thisStartX>=otherStartX && thisStartX<=otherEndX) ||
                     (thisEndX>=otherStartX && thisEndX<=otherEndX)) ||
                      (otherStartX<thisStartX && otherEndX>thisEndX) ||
                       (thisStartX<otherStartX && thisEndX>otherEndX)) )
        {
        }
        else
        {
            return true;
        }

        return false;
    }

    /**
     * returns the smallest rectangle enclosing this one and the other one
     * @param r2 measured rectangle
     * @return new rect
     */
    public final Rect union(Rect r2)
    {
        if(r2==null) { return new Rect(this); }
        
        int leftX = Math.min(origin.x, r2.origin.x);
        int rightX = Math.max(origin.x+size.width, r2.origin.x+r2.size.width);
        int topY = Math.min(origin.y, r2.origin.y);
        int botY = Math.max(origin.y+size.height, r2.origin.y+r2.size.height);
        
        return new Rect(leftX, topY, rightX-leftX, botY-topY);
    }
    
    /**
     * returns overlapping area between a rectangle and the other one
     * @param r2 measured rect
     * @return new rect
     */
    public final Rect intersection(Rect r2)
    {
        if(r2==null) { return null; }
        
        if(this.containsRect(r2)) { return new Rect(r2); }
        if(r2.containsRect(this)) { return new Rect(this); }
        
        if(this.intersects(r2)==false)
        {
            return new Rect();
        }
        
        int leftX = Math.max(origin.x, r2.origin.x);
        int rightX = Math.min(origin.x+size.width, r2.origin.x+r2.size.width);
        int topY = Math.max(origin.y, r2.origin.y);
        int botY = Math.min(origin.y+size.height, r2.origin.y+r2.size.height);
        
        return new Rect(leftX, topY, rightX-leftX, botY-topY);
    }
    
    /**
     * shifts the origin of the rectangle.
     * does not affect size.
     * convenience macro
     * @param x x coordinate of top left corner
     * @param y y coordinate of top left corner
     */
    public final void setPosition(int x, int y)
    {
        origin.translate(x, y);
    }

    /**
     * returns pixel of right border
     * @return right border
     */
    public final int getRight() { return origin.x+size.width; }

    /**
     * returns pixel of bottom border
     * @return bottom border
     */
    public final int getBottom() { return origin.y+size.height; }

    /**
     * converts this object to a string
     * @return rectangle description
     */
    public final String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append("Rect: (");
        result.append(origin.x); result.append(",");
        result.append(origin.y); result.append(") ");

        result.append(size.width); result.append("x");
        result.append(size.height);
        return result.toString();
    }
};
