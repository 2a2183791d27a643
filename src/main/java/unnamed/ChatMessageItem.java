package unnamed;

import java.util.Calendar;
import java.util.Date;

/** A list item that shows a message in a bubble, with a timestamp label. */
public final class ChatMessageItem extends TableCell
{
    private MessageDetails state2;
    public static final int TEXT_CONTAINER_TAG = 5001;
    public static final int TEXT_CONTAINER_TAG_CHOOSER = 5002;
    public static final int HEADER_OR_TS = 5003;
    
    
    /**
     * Constructs.
     *
     * @param id Id
     */
    public ChatMessageItem(String id, DataProvider dataProvider, LinkActionListener listener)
    {
        super(id);
        Object kk = null;
        Widget2 firstChild = null;
        ItemChooser messageTextTag = null;
        Label messageTextLabel = null;
        Widget2 messageTextContainer = null;

        // Item background from the base class
        firstChild = this.background;
        
        // Create the ItemChooser subview that contains the message string
        messageTextTag = new ItemChooser(dataProvider);
        messageTextTag.addItem(dataProvider);
        messageTextTag.addItem(new UrlScanner());
        messageTextTag.addItem(new Padding());
        messageTextTag.setOpaqueColor(0, 3);
        
        // Set the link listener, if given
        if (listener != null) {
            messageTextTag.listener = listener;
        }
        
        // Create a Label for the timestamp
        messageTextLabel = new Label();
        
        // Container holding the text and the timestamp, so they move as a group
        messageTextContainer = new Widget2();
        
        // Tag the subwidgets
        messageTextTag.tag = TEXT_CONTAINER_TAG_CHOOSER;
        messageTextLabel.tag = TEXT_CONTAINER_TAG;
        messageTextContainer.tag = HEADER_OR_TS;
        
        // Build view hierarchy:
        //   background -> container -> (ItemChooser, Label)
        firstChild.addChild(messageTextContainer);
        messageTextContainer.addChild(messageTextTag);
        messageTextContainer.addChild(messageTextLabel);
    }
    
    /**
     * Initializes the chooser view with the data of a message.
     * Sets the internal state2
     *
     * @param msgData
     * @param contact
     * @param rosterIndex state selecting what the label shows
     */
    public final void bind(MessageDetails msgData, Contact contact, int rosterIndex)
    {
        Label timestampField = null;
        ItemChooser bodyTextField = null;
        int bubbleType = 0;
        
        // Update state2
        this.state2 = msgData;
        // Get subcomponents
        bodyTextField = (ItemChooser)this.findById(TEXT_CONTAINER_TAG_CHOOSER);
        timestampField = (Label)this.findById(TEXT_CONTAINER_TAG);
        // Determine style
        bubbleType = ChatMessageItem.getBubbleType(msgData);
        // Set text and style of the chooser view
        ChatMessageItem.styleTextField(bodyTextField, this.state2.getPreview(true), bubbleType);
        
        // Set the label text
        if (rosterIndex == MessageDetails.STATE_PENDING || rosterIndex < 0) {
            ChatMessageItem.formatTimestamp(timestampField, contact == null ? null : contact.getDisplayName(), this.state2.timestamp, bubbleType);
        }
        else if (rosterIndex == MessageDetails.STATE_SENT) {
            ChatMessageItem.setPlaceholderText(timestampField, contact == null ? null : contact.getDisplayName(), -2L, bubbleType);
        }
        else if (rosterIndex == MessageDetails.STATE_NONE) {
            ChatMessageItem.setBlankText(timestampField, contact == null ? null : contact.getDisplayName(), -1L, bubbleType);
        }
        this.markLayoutDirty();
    }
    
    /**
     * Initializes the chooser view with the data of a message, showing its timestamp.
     * Sets the internal state2
     *
     * @param msgData
     * @param contact
     */
    public final void bind(MessageDetails msgData, Contact contact)
    {
        Label rostBuddySegment = null;
        ItemChooser bodyTextField = null;
        
        int bubbleType;
        // Update state2
        this.state2 = msgData;
        // Get subcomponents
        bodyTextField = (ItemChooser)this.findById(TEXT_CONTAINER_TAG_CHOOSER);
        rostBuddySegment = (Label)this.findById(TEXT_CONTAINER_TAG);
        // Determine style
        bubbleType = ChatMessageItem.getBubbleType(msgData);
        // Set text and style of the chooser view
        ChatMessageItem.styleTextField(bodyTextField, this.state2.getPreview(true), bubbleType);
        // Set the label text to the timestamp
        ChatMessageItem.formatTimestamp(rostBuddySegment, contact == null ? null : contact.getDisplayName(), this.state2.timestamp, bubbleType);
        this.markLayoutDirty();
    }
    
    /**
     * Lays out the bubble within the width of the item background.
     */
    public final void layoutChildren()
    {
        super.layoutChildren();
        
        Widget2 base = this.background;
        Widget2 contentContainer = null;
        ItemChooser contentText = null;
        Label contentName = null;
        int bubbleType = 0;
        
        // Get children
        contentContainer = this.findById(HEADER_OR_TS);
        contentText = (ItemChooser)this.findById(TEXT_CONTAINER_TAG_CHOOSER);
        contentName = (Label)this.findById(TEXT_CONTAINER_TAG);
        bubbleType = ChatMessageItem.getBubbleType(this.state2);
        ChatMessageItem.layoutBubble(contentContainer, contentText, contentName, base.getWidth(), bubbleType);
        if (contentText.hasCheckedItem()) {
            this.setMode(0);
        }
        else {
            this.setMode(2);
        }
    }
    
    /** Forwards key events to the chooser. */
    public final boolean onKeyPress(int keyCode, int modifiers) // final
    {
        Rect vr = this.computeBounds();
        // Send to chooser
        ItemChooser chooser = (ItemChooser)this.findById(TEXT_CONTAINER_TAG_CHOOSER);
        return chooser != null ? chooser.onKeyEvent(keyCode, modifiers, vr) : false;
    }
    
    /** Computes the visible bounds of the row, in global coordinates. */
    private Rect computeBounds()
    {
        Rect output = new Rect();
        Widget2 container = this.owner;
        if (container != null) {
            // Get container base bounds
            output.size = container.getSize();
            // Get local widget content bounds
            Rect r1 = new Rect();
            r1.size = this.getSize();
            // Map the local bounds into the list container
            r1.origin = this.mapPoint(r1.origin, container);
            // Restrict to the visible list region
            output = r1.intersection(output);
            // Convert to global coordinates
            output.origin = container.mapPoint(output.origin, (Widget2) null);
        }
        return output;
    }
    
    /** Styles the text field for a message preview. */
    private static void styleTextField(ItemChooser chooser, String textFieldText, int bubbleType)
    {
        // Set content
        if (textFieldText != null) {
            chooser.setText(textFieldText);
        }
        ByteUtils.containsCjk(textFieldText);
        chooser.setColumns(1);
        chooser.setWidth2(0);
        chooser.setStyle(0);
        // Align the text by bubble type
        if (bubbleType == 1) {
            chooser.setAlignment(2);
        }
        else if (bubbleType == 0) {
            chooser.setAlignment(1);
            chooser.setWidth2(0xaaaaaa);
        }
        else if (Config.rtlLayout) {
            chooser.setAlignment(2);
        }
        else {
            chooser.setAlignment(0);
        }
    }
    
    /**
     * Sets the formatted date as the label text.
     *
     * @param labelField - the label showing the date
     */
    private static void formatTimestamp(Label labelField, String userNick, long date, int bubbleType)
    {
        Calendar today = null;
        Calendar messageDate = null;
        String renderedDate = null;

        today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        messageDate = Calendar.getInstance();
        messageDate.setTime(new Date(date));
        // Pick the format depending on whether the message is from today
        if (today.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR) &&
            today.get(Calendar.MONTH) == messageDate.get(Calendar.MONTH) &&
            today.get(Calendar.DATE) == messageDate.get(Calendar.DATE)) {
            renderedDate = DateFormatter.format(StringResources.getString(1004), messageDate, StringTable.getInstance());
        }
        else {
            renderedDate = DateFormatter.format(StringResources.getString(1003), messageDate, StringTable.getInstance());
        }
        if (bubbleType == 2 && userNick != null) {
            // Append the nickname
            labelField.setText(new StringBuffer(String.valueOf(renderedDate)).append(" (").append(userNick).append(")").toString());
        }
        else {
            labelField.setText(renderedDate);
        }
        // Align by bubble type
        if (bubbleType == 1) {
            labelField.setAlignment(2);
        }
        else if (bubbleType == 0) {
            labelField.setAlignment(1);
        }
        else {
            labelField.setAlignment(0);
        }
        labelField.setWrapMode(-1);
        labelField.setFontSize(0);
        labelField.setIndent(255);
    }
    
    public final boolean acceptsKey(int key)
    { return false; }
    
    private static int leftMarginFor(int type)
    {
        switch (type) {
            case 1:
                return 13;
            case 2:
                return 7;
            default:
                return 5;
        }
    }
    
    private static int rightMarginFor(int type)
    {
        switch (type) {
            case 1:
                return 7;
            case 2:
                return 13;
            default:
                return 5;
        }
    }
    
    private static int topMarginFor(int type)
    {
        switch (type) {
            case 1:
            case 2:
                return 5;
            default:
                return 5;
        }
    }
    
    private static int bottomMarginFor(int type)
    {
        switch (type) {
            case 1:
            case 2:
                return 7;
            default:
                return 5;
        }
    }
    
    private static int getBubbleType(MessageDetails details)
    {
        if (details.starred == true) {
            return 0;
        }
        else if (details.priority != 2) {
            return 1;
        }
        else {
            return 2;
        }
    }
    
    private static Size layoutBubble(Widget2 container, ItemChooser chooser, Label attribution, int availableWidth, int type)
    {
        // Layout
        int leftPadding = leftMarginFor(type);
        int rightPadding = rightMarginFor(type);
        int topPadding = topMarginFor(type);
        int x = rightPadding;
        int y = topPadding;
        int height = topPadding + bottomMarginFor(type);
        int maxTextWidth = availableWidth - rightPadding - leftPadding;
        // Fit the label to the available width
        attribution.setWrapMode(1);
        attribution.onLayoutPass();
        if (attribution.getWidth() > maxTextWidth) {
            attribution.setSizeXY(maxTextWidth, attribution.getHeight());
            attribution.setWidth(maxTextWidth);
        }
        // Fit the chooser to the available width
        chooser.setSizeXY(maxTextWidth, chooser.getHeight());
        chooser.onLayoutPass();
        // Give both the wider of the two widths
        int maxBubbleWidth = Math.max(attribution.getWidth(), chooser.getWidth());
        attribution.setSizeXY(maxBubbleWidth, attribution.getHeight());
        chooser.setSizeXY(maxBubbleWidth, chooser.getHeight());
        // Place the label at the top
        attribution.setPosition(x, y);
        // The chooser goes below the label with a 2px gap
        y = y + attribution.getHeight() + 2;
        height += chooser.getHeight();
        chooser.setPosition(x, y);
        // Bubble size including margins
        int resizeX = leftPadding + maxBubbleWidth + rightPadding;
        int resizeY = height + attribution.getHeight() + 2;
        if (container != null) {
            container.setSizeXY(resizeX, resizeY);
            int bubbleX;
            if (type == 1) {
                bubbleX = availableWidth - resizeX;
                container.imageIndex = 45;
            }
            else if (type == 0) {
                bubbleX = (availableWidth - resizeX) / 2;
                container.imageIndex = -1;
            }
            else {
                bubbleX = 0;
                container.imageIndex = 46;
            }
            container.setDrawMode(2);
            container.setPosition(bubbleX, 0);
        }
        return new Size(resizeX, resizeY);
    }
    
    /** Computes the height of the row item. Used by row layout. */
    public static final int measureHeight(MessageDetails nitem, Contact buddy, int availableWidth, DataProvider dataProvider)
    {
        ItemChooser textField = new ItemChooser(dataProvider);
        Label label = new Label();
        int bubbleType = ChatMessageItem.getBubbleType(nitem);
        textField.addItem(new UrlScanner());
        textField.addItem(new Padding());
        ChatMessageItem.formatTimestamp(label, buddy != null ? buddy.getDisplayName() : null, nitem.timestamp, bubbleType);
        ChatMessageItem.styleTextField(textField, nitem.getPreview(true), bubbleType);
        Size layout = ChatMessageItem.layoutBubble(null, textField, label, availableWidth, bubbleType);
        return layout.height;
    }
    
    /** Clears the chooser selection, then calls super. */
    public final void onEnter()
    {
        // If the text field has a selection, clear the selection
        ItemChooser chooser = (ItemChooser)this.findById(TEXT_CONTAINER_TAG_CHOOSER);
        if (chooser.hasCheckedItem()) {
            chooser.clearSelection();
        }
        super.onEnter();
    }

    /** Sets text for when no datetime info is available. */
    private static void setBlankText(Label l, String nick, long millis, int bubbleType)
    { l.setText(" "); }
    
    /** Sets placeholder text. */
    private static void setPlaceholderText(Label l, String nick, long millis, int bubbleType)
    { l.setText("X"); }
}
