/*
 * Routes input and painting for the whole screen. It keeps a list of layers, picks the layer that
 * receives touch events, paints every layer in list order, and tracks the active screen plus a
 * focused and a highlighted widget in static fields. Input entry points hold drawLock, the same
 * lock paint holds, so input handling and painting never interleave. It also relays out layers on
 * resize and posts notification 13, and it matches a key sequence that sets Config.unlocked.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class FocusManager extends Component implements CommandListener, DisplayableListener
{
  /**
   * Base layer: findTopLayer returns it unless an enabled layer with a higher debugLevel exists,
   * and pushLayer replaces it.
   */
  public MemoryDebugScreen topLayer = new MemoryDebugScreen();
  private int width;
  private int height;
  /**
   * Lookup table for initKeyTable; every derived index is taken modulo 12, its length.
   */
  private static final int[] keyTable = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35 };

  /**
   * Milliseconds that paint sleeps before drawing; it is reset to 0 after a completed sleep.
   */
  private static int clickCount = 0;

  /**
   * Orientation flag set by sizeChanged, 0 in portrait and 1 otherwise; getClickCount returns it.
   */
  private static int activeCount = 0;

  /**
   * insertLayer places a layer before the first one with a higher debugLevel, while pushLayer
   * appends; paint draws in index order, so later entries end up on top.
   */
  private Vector layers;

  /**
   * Last position reported by moveTo; -10000 means none, so the first moveTo after pressKey always
   * sends a move event.
   */
  private Point pointerPosition = new Point(-10000, -10000);

  /**
   * The touch entry points hold inputLock as a monitor and then lock drawLock, always in that
   * order; paint and the pointer callbacks take drawLock alone.
   */
  private static final Semaphore drawLock = new Semaphore("applicationLock");

  private static final Semaphore inputLock = new Semaphore("applicationLock");

  /**
   * Screen recorded by setActiveScreen; getActiveScreen drops it once it loses focus or stops
   * showing.
   */
  private static Component currentScreen = null;

  /**
   * Focused widget; replacing it sends the old one a type 4 event.
   */
  private static Widget2 firstScreen = null;

  /**
   * Highlighted widget; replacing it sends the old one a type 4 event, and highlighting a
   * different widget clears the focus.
   */
  private static Widget2 secondScreen;

  private static Updatable commandHandler = null;

  private static ScreenManager theme = null;

  private TextBox textBox;

  /**
   * Key sequence built lazily by initKeyTable; keyIndex counts how many of its keys have matched
   * in a row.
   */
  private static int[] keyCodes = null;

  private static int keyIndex = 0;

  public static final FocusManager getInstance()
  {
    return excluded.getInstance();
  }

  public static final Semaphore getLockA()
  {
    return drawLock;
  }

  public static final Semaphore getLockB() {
    return inputLock;
  }

  public static final void setCommandHandler(Updatable handler) {
    commandHandler = handler;
  }

  public static final void setTheme(ScreenManager paramScreenManager)
  {
    theme = paramScreenManager;
  }

  public static final ScreenManager getTheme() {
    return theme;
  }

  public FocusManager()
  {
    this.layers = new Vector(2);

    // The constructor reads Config.display, and excluded builds the instance when its class loads,
    // so Config.display must be set before the first getInstance.
    this.height = ((Displayable)Config.display).getHeight();
    this.width = ((Displayable)Config.display).getWidth();

    this.textBox = null;
  }

  public static final void flushCommands() {
    if (commandHandler != null) {
      commandHandler.refresh();
    }
  }

  public static final int getClickCount() {
    return activeCount;
  }

  public static final int getKeyState(int type)
  {
    // Type 1 asks for the theme's long side and any other value for the short side; setTheme must
    // have been called first.
    if (type == 1) {
      return theme.getLongSide();
    }

    return theme.getShortSide();
  }

  public final void dispatchEvent(EventMessage message)
  {
    MemoryDebugScreen layer = findTopLayer();
    if (layer != null)
      layer.onResult(message);
  }

  /**
   * Scans from the end of layers for the last enabled layer whose debugLevel is above topLayer's.
   * For example, with topLayer at level 0 and an enabled level-1 layer at the end, it returns the
   * level-1 layer. Otherwise it falls back to topLayer, or to null when there is none.
   */
  private MemoryDebugScreen findTopLayer()
  {
    MemoryDebugScreen selected = this.topLayer;
    if (selected == null) {
      return null;
    }
    for (int i = this.layers.size() - 1; i >= 0; i--) {
      MemoryDebugScreen layer = (MemoryDebugScreen)this.layers.elementAt(i);
      if ((layer.disabled) || (layer.debugLevel <= selected.debugLevel))
        continue;
      return layer;
    }

    return selected;
  }

  private ViewController findMenuLayer()
  {
    MemoryDebugScreen layer = this.topLayer;

    return layer.findStyle();
  }

  public final void pushLayer(MemoryDebugScreen layer)
  {
    if (layer == null) {
      return;
    }

    // A layer already in the list keeps its place but still becomes topLayer.
    if (!this.layers.contains(layer)) {
      this.layers.addElement(layer);
    }
    this.topLayer = layer;
  }

  /**
   * Returns the layer with debugLevel 1, first creating it full-screen with image index 9 and draw
   * mode 2 and inserting it in level order.
   */
  public final synchronized MemoryDebugScreen createLayer()
  {
    MemoryDebugScreen layer = findLayerById(1);
    if (layer == null) {
      layer = new MemoryDebugScreen();

      layer.debugLevel = 1;
      layer.imageIndex = 9;
      layer.setDrawMode(2);

      insertLayer(layer);

      layer.setGeometry(0, 0, this.width, this.height);
    }

    return layer;
  }

  private void insertLayer(MemoryDebugScreen layer) {
    int count = this.layers.size();
    boolean isContains = this.layers.contains(layer);
    if (!isContains) {
      for (int i = 0; i < count; i++) {
        MemoryDebugScreen currentLayer = (MemoryDebugScreen)this.layers.elementAt(i);
        // Inserting before the first higher level keeps ascending order, and a layer with an equal
        // level goes after the existing ones.
        if (layer.debugLevel < currentLayer.debugLevel) {
          this.layers.insertElementAt(layer, i);
          return;
        }
      }
      this.layers.addElement(layer);
    }
  }

  private MemoryDebugScreen findLayerById(int layerId) {
    int count = this.layers.size();
    for (int i = 0; i < count; i++) {
      MemoryDebugScreen layer = (MemoryDebugScreen)this.layers.elementAt(i);
      if (layer.debugLevel == layerId)
        return layer;
    }
    return null;
  }

  public final void pressKey(int x, int y)
  {
    synchronized (inputLock) {
      drawLock.lock();
      try {
        // Resets the position so the next moveTo is reported even at the same coordinates.
        this.pointerPosition.x = -10000;
        this.pointerPosition.y = -10000;

        // Re-enables the current top layer before the press event is delivered to it.
        findTopLayer().setDisabled(false);

        int type = 0;
        sendKeyEvent(type, x, y);
      } finally {
        drawLock.unlock();
      }
    }
  }

  public final void moveTo(int x, int y) {
    synchronized (inputLock) {
      drawLock.lock();
      try {
        // A move to the same point is dropped, and only a change sends a type 1 event.
        if ((this.pointerPosition.x != x) || (this.pointerPosition.y != y)) {
          int type = 1;
          sendKeyEvent(type, x, y);
        }

        this.pointerPosition.x = x;
        this.pointerPosition.y = y;
      } finally {
        drawLock.unlock();
      }
    }
  }

  public final void tapKey(int x, int y) {
    synchronized (inputLock) {
      drawLock.lock();
      try {
        int type = 3;
        sendKeyEvent(type, x, y);

        if ((Config.unlocked) && (y < 20) && (x < 20))
          ;
      }
      finally
      {
        drawLock.unlock();
      }
    }
  }

  private void sendKeyEvent(int type, int x, int y)
  {
    // Each call builds one TouchEvent stamped with the current time, addressed to the top layer,
    // and delivers it through dispatchEvent.
    MemoryDebugScreen scene = findTopLayer();
    long timeStamp = System.currentTimeMillis();

    TouchEvent event = new TouchEvent(type, null, scene, 1, x, y, timeStamp);
    EventMessage message = new EventMessage(0, 0, timeStamp, event);
    dispatchEvent(message);

    // Type 3, sent by tapKey, clears both the focused and the highlighted widget, and each of them
    // receives a type 4 event.
    if (type == 3) {
      setFocusedWidget(null);
      setHighlightedWidget(null);
    }
  }

  public final Component getActiveScreen() {
    // This call creates the level-1 layer if it is missing. An enabled DialogScreen child of that
    // layer takes precedence over everything else.
    MemoryDebugScreen layer = createLayer();
    if ((layer != null) && (!layer.disabled)) {
      Vector children = layer.children;
      for (int i = 0; i < children.size(); i++) {
        Widget2 child = (Widget2)children.elementAt(i);
        if ((!(child instanceof DialogScreen)) || (child.disabled)) continue;
        return child;
      }
    }

    // The recorded screen is dropped when it is null, unfocused, or a widget that is not showing.
    // Focus then goes to the top layer's focus tail if that is showing, or else to the menu found
    // through topLayer.
    if ((currentScreen == null) || 
      (!currentScreen.focused) || 
      (((currentScreen instanceof Widget2)) && (!((Widget2)currentScreen).isShowing()))) {
      if (currentScreen != null) {
        if (currentScreen.focused)
          currentScreen.unfocus();
        currentScreen = null;
      }

      layer = findTopLayer();
      if (layer != null) {
        Widget2 focusedRegion = layer.getFocusTail();
        if ((focusedRegion != null) && (focusedRegion.isShowing())) {
          return focusedRegion;
        }
      }

      ViewController menu = findMenuLayer();
      if (menu != null) {
        return menu;
      }
    }

    // Reached either with a still-valid screen, or with null when no replacement was found.
    return currentScreen;
  }

  public final void setActiveScreen(Component active) {
    currentScreen = active;

    Object activeLayer = null;
  }

  public final void pointerPressed(int x, int y)
  {
    drawLock.lock();
    try
    {
      // Bubbles from the active screen up through its parents until one reports the point as
      // handled.
      for (Component target = getActiveScreen(); target != null; 
        target = target.getParent()) {
        if (target.isHit(x, y)) {
          break;
        }
      }
    }
    finally {
      drawLock.unlock();
    }
  }

  public final void pointerDragged(int x, int y)
  {
    // x and y are passed to the sequence matcher as key code and mask before the bubbling below.
    handleKeyCode(x, y);

    drawLock.lock();
    try
    {
      // Same bubbling as pointerPressed, stopping at the first onKeyPress that returns true.
      for (Component target = getActiveScreen(); target != null; 
        target = target.getParent()) {
        if (target.onKeyPress(x, y)) {
          break;
        }
      }
    }
    finally {
      drawLock.unlock();
    }
  }

  public final void pointerReleased(int x, int y)
  {
    drawLock.lock();
    try
    {
      // Same bubbling, stopping at the first onPointerPress that returns true.
      for (Component target = getActiveScreen(); target != null; 
        target = target.getParent()) {
        if (target.onPointerPress(x, y)) {
          break;
        }
      }
    }
    finally {
      drawLock.unlock();
    }
  }

  public final boolean switchScreen(Component screen) {
    boolean isFocus = screen.focused;
    // Switches only to a screen that is not focused yet and can take focus, and only while the
    // current active screen is null or interactive. The old screen is unfocused and the new one is
    // recorded without being focused here. Returns true if the screen was already focused or the
    // switch happened.
    if ((!isFocus) && (screen.canFocus())) {
      Component focusedScreen = getActiveScreen();
      if ((focusedScreen == null) || (focusedScreen.isInteractive())) {
        if (focusedScreen != null) {
          focusedScreen.unfocus();
        }
        isFocus = true;
        setActiveScreen(screen);
      }
    }
    return isFocus;
  }

  public final void setFocusedWidget(Widget2 widget) {
    if (firstScreen != null) {
      // The outgoing widget is notified even when the new widget is the same object.
      TouchEvent ev = new TouchEvent(4, firstScreen, firstScreen.scene, 0, 0, 0, System.currentTimeMillis());
      EventMessage message = new EventMessage(0, 0, System.currentTimeMillis(), ev);
      firstScreen.dispatchEvent(message);
    }
    firstScreen = widget;
  }

  public final Widget2 getFocusedWidget() {
    return firstScreen;
  }

  public final void setHighlightedWidget(Widget2 widget) {
    if (secondScreen != widget) {
      // Highlighting a widget other than the focused one clears the focus first; passing null
      // leaves the focus alone.
      if ((widget != null) && (widget != firstScreen)) {
        setFocusedWidget(null);
      }
      if (secondScreen != null) {
        TouchEvent ev = new TouchEvent(4, secondScreen, secondScreen.scene, 0, 0, 0, System.currentTimeMillis());
        EventMessage message = new EventMessage(0, 0, System.currentTimeMillis(), ev);
        secondScreen.dispatchEvent(message);
      }
    }
    secondScreen = widget;
  }

  public final void paint(Graphics graphics) {
    // The delay is cleared only after a completed sleep, so an interrupted sleep keeps it for the
    // next paint.
    if (clickCount > 0) {
      try {
        Thread.sleep(clickCount);
        clickCount = 0;
      } catch (InterruptedException ignored) {
      }
    }
    drawLock.lock();
    try {
      Resources.getInstance().beginBatch();
      // All layers paint inside one Resources batch.
      int topLayerIdx = this.layers.size();
      for (int i = 0; i < topLayerIdx; i++)
      {
        MemoryDebugScreen layer = (MemoryDebugScreen)this.layers.elementAt(i);
        layer.paint(graphics);
      }

      Resources.getInstance().endBatch();
    } finally {
      drawLock.unlock();
    }
  }

  public final void sizeChanged(int newW, int newH) {
    boolean isChanged = false;
    boolean clear = theme.isPortrait();
    int orientation = 1;

    if (clear) {
      orientation = 0;
    }

    // For example, turning from portrait (0) to landscape gives 1 and counts as a change.
    if (orientation != activeCount) {
      activeCount = orientation;
      isChanged = true;
    }

    if ((this.width != newW) || (this.height != newH)) {
      this.width = newW;
      this.height = newH;
      isChanged = true;
    }
    int len = this.layers.size();
    // Every layer is resized to the full screen even when nothing changed.
    for (int i = 0; i < len; i++) {
      MemoryDebugScreen layer = (MemoryDebugScreen)this.layers.elementAt(i);
      layer.setGeometry(0, 0, this.width, this.height);
    }

    // Only a real change of orientation or size posts notification 13 (under inputLock) and
    // refreshes topLayer.
    if (isChanged) {
      synchronized (inputLock) {
        RequestContext context = new RequestContext(13, null, null);
        NotificationManager.postNotification(context);
      }
      this.topLayer.refreshActive();
    }
  }

  // Advances through the key sequence; completing it sets Config.unlocked
  private void handleKeyCode(int keyCode, int mask) {
    initKeyTable();
    // Events with mask 16 are ignored and leave the progress unchanged.
    if (mask == 16) {
      return;
    }

    int code = keyCodes[keyIndex];
    // A key counts as a match if it equals the expected code, is one of the characters InputMethod
    // maps it to, or lowers to it.
    if ((keyCode == code) || (InputMethod.containsChar(keyCode, (char)code)) || (InputMethod.ToLowerKey(keyCode) == code))
    {
      keyIndex += 1;
      if (keyIndex == keyCodes.length)
        Config.unlocked = true;
    }
    else if (keyIndex > 0) {
      // On a miss after partial progress, the count restarts and the same key is tried once more
      // as a first key; at keyIndex 0, a miss does nothing.
      keyIndex = 0;
      handleKeyCode(keyCode, mask);
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command != null) {
      // Only CANCEL posts notification 29.
      if (command.getCommandType() == Command.CANCEL) {
        // CANCEL passes null and posts notification 29 with this manager as its source; OK passes
        // this manager instead.
        Config.display.showModal(this.textBox, null);
        RequestContext context = new RequestContext(29, this, null);
        NotificationManager.postNotification(context);
      } else if (command.getCommandType() == Command.OK) {
        Config.display.showModal(this.textBox, this);
      }
    }
  }

  public final void onDisplayableChanged(Displayable textbox) {
    // Only the manager's own text box triggers notification 28, which carries its text under the
    // NotiPropNativeTextBoxText key.
    if (textbox == this.textBox) {
      Hashtable t = new Hashtable();
      t.put("NotiPropNativeTextBoxText", this.textBox.getString());
      RequestContext context = new RequestContext(28, this, t);
      NotificationManager.postNotification(context);
    }
  }

  // Builds the unlock key sequence; the last four keys are derived from the digits of the phone number
  public static final void initKeyTable() {
    // The table is built once, and later calls keep it even if Config.unlocked or the number
    // changes.
    if (keyCodes == null) {
      keyCodes = new int[8];
      keyCodes[0] = 114;
      keyCodes[1] = 111;
      keyCodes[2] = 99;
      keyCodes[3] = 107;
      keyCodes[4] = 122;
      keyCodes[5] = 120;
      keyCodes[6] = 99;
      keyCodes[7] = 118;
      // When already unlocked, or without a usable number, the last four keys keep their defaults.
      if (!Config.unlocked) {
        String phoneNo = ProviderHolder.getProvider().getNumber();
        if (StringUtil.isEmpty(phoneNo)) {
          phoneNo = ProviderHolder.getProvider().getAltNumber();
        }
        if (!StringUtil.isEmpty(phoneNo)) {
          String extractedNo = phoneNo;
          phoneNo = "";
          for (int i = 0; i < extractedNo.length(); i++) {
            // Only digit characters are kept, so a number without digits leaves an empty string
            // and the defaults stay.
            if ((extractedNo.charAt(i) < '0') || (extractedNo.charAt(i) > '9')) continue;
            phoneNo = new StringBuffer(String.valueOf(phoneNo)).append(extractedNo.charAt(i)).toString();
          }

        }

        if ((phoneNo != null) && (phoneNo.length() > 0)) {
          int phoneValid = 10;
          int phoneLen = phoneNo.length();
          // Normalizes to exactly 10 digits: 12 digits keep the last 10, and 7 digits get three
          // trailing '0' characters.
          if (phoneLen > phoneValid) {
            phoneNo = phoneNo.substring(phoneLen - phoneValid, phoneLen);
          } else if (phoneLen < phoneValid) {
            for (int i = phoneLen; i < phoneValid; i++) {
              phoneNo = new StringBuffer(String.valueOf(phoneNo)).append('0').toString();
            }
          }
          phoneLen = phoneNo.length();

          // Sums and products use the digits' character codes, not their values. All operands are
          // positive, so modulo 12 always yields an index within keyTable.
          int index = (phoneNo.charAt(0) + phoneNo.charAt(7)) * 13 % 12;
          keyCodes[4] = keyTable[index];
          index = (phoneNo.charAt(1) + phoneNo.charAt(6)) * phoneNo.charAt(8) % 12;
          keyCodes[5] = keyTable[index];
          index = (phoneNo.charAt(2) + phoneNo.charAt(5)) * 7 % 12;
          keyCodes[6] = keyTable[index];
          index = (phoneNo.charAt(3) + phoneNo.charAt(4)) * phoneNo.charAt(9) % 12;
          keyCodes[7] = keyTable[index];
        }
      }
    }
  }

  public final void showVersionPopup() {
    // The message is string resource 29, then the MIDlet-Version and umx-product-revision JAD
    // properties joined by a dash, then formatted resource 1188 on a new line.
    String message = new StringBuffer(String.valueOf(StringResources.getString(29))).append(((MIDlet)Config.midlet).getAppProperty("MIDlet-Version")).append("-").append(((MIDlet)Config.midlet).getAppProperty("umx-product-revision")).append("\n").append(StringUtil.format(StringResources.getString(1188), "ACME")).toString();
  
    DialogScreen dialogWindow= new DialogScreen(null, message, null,1010,86);
    dialogWindow.textField.setColumns(0);
    dialogWindow.activateScreen();
  }
}
