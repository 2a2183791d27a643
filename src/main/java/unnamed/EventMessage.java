/*
 * Groups touch events under start and end flags and a timestamp, and picks out the events aimed at
 * a given widget.
 */
package unnamed;

import java.util.Vector;

public final class EventMessage
{
  public int startFlag = 0;

  public int endFlag = 0;

  public long timestamp = System.currentTimeMillis();

  public Vector items = new Vector(1, 2);

  public EventMessage(int startFlag, int endFlag, long timestamp, TouchEvent event)
  {
    setStartFlag(startFlag);
    setEndFlag(endFlag);
    this.timestamp = timestamp;
    addItem(event);
  }

  /**
   * Values other than 0 or 1 are ignored, leaving the field at its default 0.
   */
  private void setStartFlag(int value)
  {
    if ((value >= 0) && (value <= 1))
      this.startFlag = value;
  }

  private void setEndFlag(int value)
  {
    if ((value >= 0) && (value <= 1))
      this.endFlag = value;
  }

  public final void addItem(TouchEvent event)
  {
    this.items.addElement(event);
  }

  /**
   * Returns null when row is null or no events are held; otherwise a possibly empty Vector of the
   * events whose target is that same row object, compared by identity.
   */
  public final Vector itemsFor(Widget2 row)
  {
    Vector result = null;
    int i = this.items.size();
    if ((row != null) && (i > 0))
    {
      result = new Vector(1, i - 1);
      for (int j = 0; j < i; j++)
      {
        TouchEvent event;
        if ((event = (TouchEvent)this.items.elementAt(j)).target == row)
          result.addElement(event);
      }
    }
    return result;
  }
}
