/*
 * Lays out and paints one selectable row. The background Label fills whatever the detail panel
 * and, in right mode 3 while expanded, the sprite leave free. setSelected, setExpanded,
 * toggleRightPanel and onHide keep the sprite's image in step with the selection. layoutChildren
 * places the children from the left padding and mirrors only the detail panel in right-to-left
 * layout. paintContent swaps in a highlight for focused or pressed states and restores the
 * previous values afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List cell drawn through a background Label. It can also show a detail panel for the subtitle
 * and an SpriteItem at the right.
 */
public class TableCell extends ControlItem
{
  /**
   * Only layoutChildren reads it, using its enumCount to size the detail panel.
   */
  public TableView owner = null;
  public int offsetX = 0;
  public int offsetY = 0;
  public String title = null;
  public Label background = new Label();
  public int iconId = -1;
  public int highlightColor = 16777215;
  public boolean showHighlight = false;
  private boolean showTopLine = false;
  public boolean showBottomLine = false;
  /**
   * Ranges from 0 to 3; it picks the background color in setMode and the highlight in
   * paintContent.
   */
  private int mode = 1;
  public int iconBackground = -1;
  private boolean expanded = false;
  /**
   * Never assigned in this class, so the null checks that guard sprite handling always pass.
   */
  private Widget2 leftPanel = null;
  private Widget2 rightPanel = null;
  private Label detailPanel = null;
  private int rightMode = 0;
  private boolean selected = false;
  private String subtitle = null;

  public TableCell(String title)
  {
    this.title = title;
    addChild(this.background);
  }

  /**
   * The sprite image changes only in right mode 3; other modes just record the flag.
   */
  public final void setSelected(boolean selected)
  {
    if (this.selected != selected)
    {
      this.selected = selected;
      if (this.leftPanel == null)
        switch (this.rightMode)
        {
        case 0:
        case 1:
        case 2:
        default:
          break;
        case 3:
          if ((this.rightPanel instanceof SpriteItem))
            if (this.selected)
              ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getSelectedIndex());
            else
              ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getDefaultIndex());
          break;
        }
    }
  }

  /**
   * Passing null keeps any detail panel attached and enabled, but layoutChildren then skips it.
   */
  public final void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
    if (this.subtitle != null)
    {
      // The detail panel is reused across calls; it is shown here and hidden again by onHide.
      if (this.detailPanel == null)
        this.detailPanel = new Label();
      addChild(this.detailPanel);
      this.detailPanel.setDisabled(false);
    }
  }

  public final void setRightMode(int rightMode)
  {
    // Values outside 0..3 are ignored. Mode 3 builds a new SpriteItem, which is attached only while
    // the cell is expanded.
    if ((this.rightMode != rightMode) && (rightMode >= 0) && (rightMode <= 3))
    {
      this.rightMode = rightMode;
      if (this.leftPanel == null)
        switch (this.rightMode)
        {
        case 0:
        case 1:
        case 2:
        default:
          break;
        case 3:
          this.rightPanel = new SpriteItem();
          ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getDefaultIndex());
          ((SpriteItem)this.rightPanel).onLayoutPass();
        }
      // Every accepted mode change requests a new layout, even when no panel is created.
      markLayoutDirty();
    }
  }

  public final void setExpanded(boolean expanded)
  {
    if (this.expanded != expanded)
    {
      this.expanded = expanded;
      // The right panel is cast to SpriteItem here, which holds because only mode 3 creates it.
      // Expanding also resets the image and clears selection.
      if (this.rightPanel != null)
        if (expanded)
        {
          addChild(this.rightPanel);
          ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getDefaultIndex());
          // setSelected(false) acts only if the cell was selected, and then sets the default image
          // again.
          setSelected(false);
        }
        else
        {
          this.rightPanel.detach();
        }
      markLayoutDirty();
    }
  }

  /**
   * Flips the sprite between the default and selected images by comparing imageIndex2 with the
   * default index; the selected flag stays as it is.
   */
  public final void toggleRightPanel()
  {
    if (this.leftPanel == null)
      switch (this.rightMode)
      {
      case 0:
      case 1:
      case 2:
      default:
        break;
      case 3:
        if ((this.rightPanel instanceof SpriteItem))
          if (((SpriteItem)this.rightPanel).imageIndex2 == Resources.getInstance().getDefaultIndex())
          {
            ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getSelectedIndex());
          }
          else
          {
            ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getDefaultIndex());
          }
        break;
      }
  }

  /**
   * Phases 0, 3 and 4 of the first touch event request a repaint; phases 1 and 2 do nothing. The
   * message must hold at least one event, or elementAt throws.
   */
  public void onEvent(EventMessage message)
  {
    super.onEvent(message);
    TouchEvent event;
    switch ((event = (TouchEvent)message.items.elementAt(0)).phase)
    {
    case 0:
      requestRepaint();
      break;
    case 3:
      requestRepaint();
      break;
    case 4:
      requestRepaint();
      break;
    case 1:
    case 2:
    }
  }

  /**
   * Mode 0 gives the background one color and modes 1 to 3 another, both applied with argument 3;
   * modes outside 0 to 3 are ignored.
   */
  public final void setMode(int mode)
  {
    if ((mode >= 0) && (mode <= 3))
    {
      this.mode = mode;
      if (this.mode == 0)
        this.background.setColor(-16777216, 3);
      else
        this.background.setColor(-1, 3);
    }
  }

  public final void setOffset(int offsetX, int offsetY)
  {
    this.offsetY = offsetY;
    this.offsetX = offsetX;
  }

  /**
   * The background ARGB and imageIndex are saved, the highlight is applied for the super call, and
   * both values are restored, so the highlight never outlives this paint.
   */
  public void paintContent(Graphics graphics, Rect bounds)
  {
    int previousArgb = getBackgroundArgb();
    int previousColor = this.imageIndex;
    // && binds before ||, so state 1 qualifies even in mode 0, but mode 0 matches none of the
    // branches and nothing changes.
    if ((this.focused3) && (this.mode != 0) || (this.state == 1))
      if (this.mode == 2)
        setBackground(11184810, (byte)-1);
      else if (this.mode == 1)
        setBackground(10202, (byte)-1);
      else if ((this.mode == 3) && (this.iconBackground != -1))
        this.imageIndex = this.iconBackground;
    super.paintContent(graphics, bounds);
    setBackgroundArgb(previousArgb);
    this.imageIndex = previousColor;
    // Separator lines use the cell's own bounds rather than the bounds argument: the top line at y
    // 0, the bottom at height - 1.
    Rect ownBounds = getBounds();
    if (this.showTopLine)
    {
      if (this.showHighlight)
      {
        graphics.setColor(this.highlightColor);
        graphics.drawLine(0, 0, ownBounds.size.width, 0);
      }
      if (this.iconId != -1)
        ImageTiler.drawFrame(graphics, this.iconId, 0, 0);
    }
    if (this.showBottomLine)
    {
      if (this.showHighlight)
      {
        graphics.setColor(this.highlightColor);
        graphics.drawLine(0, ownBounds.size.height - 1, ownBounds.size.width, ownBounds.size.height - 1);
      }
      if (this.iconId != -1)
        ImageTiler.drawFrame(graphics, this.iconId, 0, ownBounds.size.height - 1);
    }
  }

  public final void paintOverlay(Graphics graphics, Rect bounds)
  {
  }

  /**
   * Called by the owning TableView when an up or down key arrives while this cell is selected.
   */
  public void onNavigate()
  {
  }

  /**
   * Places the detail panel, a 6-pixel gap and then the expanded sprite from paddingLeft, and
   * gives the background the remaining inner width. Example: with paddingLeft 4, detail width 20
   * and sprite width 16, the sprite goes to x 30 and the background to x 46 with width innerWidth
   * - 42.
   */
  public void layoutChildren()
  {
    super.layoutChildren();
    int x = this.paddingLeft;
    int usedWidth = 0;
    if (this.subtitle != null)
    {
      // measure with a placeholder count before showing the real subtitle
      String str = "99";
      if (this.owner != null)
        str = String.valueOf(this.owner.enumCount);
      this.detailPanel.setText(str);
      this.detailPanel.onLayoutPass();
      this.detailPanel.setText(this.subtitle);
      this.detailPanel.setAlignment(2);
      Rect detailBounds = this.detailPanel.getBounds();
      // Only the detail panel is mirrored to the right edge, yet x still advances by its width.
      if (Config.rtlLayout)
        detailBounds.origin.x = (getWidth() - x - detailBounds.size.width);
      else
        detailBounds.origin.x = x;
      detailBounds.origin.y = (this.paddingTop + (getInnerHeight() - detailBounds.size.height) / 2);
      this.detailPanel.setBounds(detailBounds);
      x += detailBounds.size.width + 6;
      usedWidth = detailBounds.size.width + 6;
    }
    if ((this.expanded) && (this.rightPanel != null))
    {
      Rect rightBounds = this.rightPanel.getBounds();
      rightBounds.origin.x = x;
      rightBounds.origin.y = (this.paddingTop + (getInnerHeight() - rightBounds.size.height) / 2);
      this.rightPanel.setBounds(rightBounds);
      x += rightBounds.size.width;
      usedWidth += rightBounds.size.width;
    }
    // Without a subtitle both directions use x; the right-to-left branch differs only when a
    // subtitle is present.
    if (Config.rtlLayout)
    {
      if (this.subtitle == null)
      {
        this.background.setGeometry(x, this.paddingTop, getInnerWidth() - usedWidth, getInnerHeight());
        return;
      }
      // With a subtitle in right-to-left, the background starts at the left padding and is
      // narrowed by the used width.
      this.background.setGeometry(this.paddingLeft, this.paddingTop, getInnerWidth() - usedWidth, getInnerHeight());
      return;
    }
    this.background.setGeometry(x, this.paddingTop, getInnerWidth() - usedWidth, getInnerHeight());
  }

  /**
   * The background gets the full new size at 0,0 until the next layoutChildren call sets it to the
   * padded area.
   */
  public final boolean setBounds(Rect bounds)
  {
    boolean bool = super.setBounds(bounds);
    this.background.setGeometry(0, 0, bounds.size.width, bounds.size.height);
    return bool;
  }

  public final boolean setGeometry(int x, int y, int width, int height)
  {
    boolean bool = super.setGeometry(x, y, width, height);
    this.background.setGeometry(0, 0, width, height);
    return bool;
  }

  /**
   * Clears selection directly without calling setSelected, and hides the detail panel.
   */
  public void onHide()
  {
    // The sprite image is reset only in right mode 3. The detail panel stays a child, but
    // disabled, until setSubtitle enables it.
    if (this.leftPanel == null)
      switch (this.rightMode)
      {
      case 0:
      case 1:
      case 2:
      default:
        break;
      case 3:
        if ((this.rightPanel instanceof SpriteItem))
        {
          this.selected = false;
          ((SpriteItem)this.rightPanel).setImageIndex(Resources.getInstance().getDefaultIndex());
        }
        break;
      }
    if (this.detailPanel != null)
      this.detailPanel.setDisabled(true);
  }

  /**
   * Phase 0 is consumed only while enabled, phases 3 and 4 only when event type 0 is registered,
   * and phases 1 and 2 never.
   */
  public boolean consumeEvent(EventMessage message)
  {
    boolean bool = false;
    TouchEvent event;
    switch ((event = (TouchEvent)message.items.elementAt(0)).phase)
    {
    case 0:
      bool = this.enabled;
      break;
    case 3:
    case 4:
      if (hasEventType(0))
        bool = true;
      break;
    case 1:
    case 2:
    }
    return bool;
  }

  public final boolean isInside(int x, int y)
  {
    // Always reports a point as outside the cell.
    return false;
  }

  public void setText(String text)
  {
    this.background.setText(text);
  }

  public final void setIcon(int value)
  {
    // Forwards the value to the background label's setIndent.
    this.background.setIndent(value);
  }

  public final void setAlpha(int value)
  {
    // Forwards the value to the background label's setFontSize.
    this.background.setFontSize(value);
  }

  public final void setColor(int value)
  {
    // Forwards the value to the background label's setAlignment.
    this.background.setAlignment(value);
  }

  /**
   * The value goes to the background's wrap mode, the most lines its text wraps to.
   */
  public final void setLines(int value)
  {
    this.background.setWrapMode(value);
  }

  public final void setSpacing(int value)
  {
    // Forwards the value to the background label's setHorizontalPadding.
    this.background.setHorizontalPadding(value);
  }

  public boolean acceptsKey(int key)
  {
    // Accepts key code 3 only while state is 3 or the cell is focused.
    if ((key == 3) && ((this.state == 3) || (this.focused)))
      return true;
    return false;
  }
}
