/*
 * Draws one chat thread as a fixed-height list row: a state icon, a presence icon, a name label,
 * and the last message's date and preview. The constructor builds an anonymous Widget2 root that
 * lays itself out over the parent's bounds and places an optional right-edge TextWidget. At paint
 * time the root reads everything from the thread and from the BaseChatApp in the public contact
 * field. setThread swaps the thread, resolves the contact of a single-attendee thread, and
 * re-registers listeners 18 and 17. onNotification repaints on matching events, and onHide
 * unregisters the listeners and clears the thread.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class MessageListItem extends TableCell implements NotificationListener 
{
    /**
     * Does all layout and painting for the row; onLayoutPass copies its bounds onto this cell and
     * its background.
     */
    private Widget2 rootItem = null;
    
    /**
     * Supplies stores, status, labels and icon modes. It must be set before painting, or before
     * setThread receives a one-attendee thread, because both dereference it.
     */
    public BaseChatApp contact = null;
    
    /**
     * The thread shown in the row; when it is null, nothing is painted.
     */
    public ImChatData thread = null;
    
    /**
     * Non-null only for a one-attendee thread whose contact was found. Listeners are added and
     * removed with this object, so it must not change between an add and its matching remove.
     */
    private Contact selectedContact = null;
    
	public MessageListItem(String id, ScreenCallback callback) 
    {
        super(id);
        this.handler = callback;
        
        rootItem = new Widget2() 
        {
        	private int contentWidth = 0;
        	
            // Fills the parent's bounds at origin 0,0. The tagged child is placed 4 px from the
            // right edge and centred vertically, and contentWidth becomes its left x so the text
            // stops before it. For example, a width of 240 and a child width of 40 give x = 196
            // and contentWidth = 196. Without the child, contentWidth is the width minus
            // paddingRight.
            public final void layoutChildren() 
            {
                super.layoutChildren();
                
                Rect bounds = parent.getBounds();
                bounds.origin.x = 0;
                bounds.origin.y = 0;
                setBounds(bounds);
                
                // the optional widget added in the constructor sits at the right edge
                Widget2 child = findById(8127645);
                if (child != null) 
                {
                	Rect childBounds = child.getBounds();
                	childBounds.origin.x = (bounds.size.width - childBounds.size.width) - 4;
                	contentWidth = childBounds.origin.x;
                	childBounds.origin.y = (bounds.size.height - childBounds.size.height) / 2;
                	child.setBounds(childBounds);
                } 
                else 
                {
                	contentWidth = getWidth() - paddingRight;
                }
            }
            
            // Math.max(42, 42) is simply 42, so every row has the same height; the text centring
            // below uses the same value.
            public final void onLayoutPass() 
            {
            	Rect bounds = getBounds();
            	bounds.size.height = Math.max(42, 42);
                setBounds(bounds);
            }
            
            public final void paintContent(Graphics g, Rect clip) 
            {
            	if (getThread() == null) return;
                paintText(g);
            }
            
            public final void paintText(Graphics g) 
            {            	
                if (getThread() == null) return;
                
                // Joins the attendees with commas, so {"a","b"} becomes "a,b" and an empty array
                // leaves "". The joined key is used for both the typing check and the contact
                // lookup.
                String[] attendees = getThread().getAttendees();
                String key = "";
                if (attendees.length > 0) 
                {
                    key = attendees[0];
                }
                for (int i = 1; i < attendees.length; i++) 
                {
                    key = (new StringBuffer(String.valueOf(key))).append(",").append(attendees[i]).toString();
                }
                
                // Two text lines are centred in the 42 px row. For example, maxWidth 16 and
                // minWidth 14 give lineHeight 28 and top 7.
                final int lineHeight = TextRenderer.maxWidth - 2 + TextRenderer.minWidth;
                final int top = (Math.max(42, 42) - lineHeight) / 2;
                final int x = MessageListItem.this.background.getX() + MessageListItem.this.background.paddingLeft + getRootItem().paddingLeft;
                // Adds 3 px of indent when the background has no left padding of its own.
                final int x2 = (MessageListItem.this.background.paddingLeft == 0) ? (x + 3) : x;
                
                int layoutMode;
                // Icons are chosen in order. The layout mode is used when it is not -1 and the
                // error handler reports typing for the key. Otherwise the sort-mode icon is used
                // when countMessages(1, false, ...) is positive, then the filter-mode icon when
                // countMessages(1, true, ...) is positive, and otherwise -1. The assignment inside
                // the condition stores layoutMode for the first case.
                boolean isErrorThread = (layoutMode = getContact().getLayoutMode()) != -1 
                	&& getContact().errorHandler != null 
                	&& getContact().errorHandler.isTyping(key);
                
                int icon;
                
                if (isErrorThread) 
                {
                	icon = layoutMode;
                }
                else if (getContact().createMessageStore().countMessages((short) 1, false, getThread().threadId, 0) > 0) 
                {
                	icon = getContact().getSortModeAll();
                }
                else if (getContact().createMessageStore().countMessages((short) 1, true, getThread().threadId, 0) > 0) 
                {
                	icon = getContact().getFilterModeAll();
                }
                else 
                {
                	icon = -1;
                }
                
                // When getImage returns null, no icon is drawn and the text starts at x2;
                // otherwise the text moves right by the icon width plus 6.
                BorderedImage iStr = Resources.getInstance().getImage(icon);
                int textX = x2;
                
                if (iStr != null) 
                {
                    // Centres the icon in the first line, whose height is TextRenderer.maxWidth.
                    int iconY = top + (TextRenderer.maxWidth - iStr.getHeight()) / 2;
                    iStr.paint(g, textX, iconY);
                    textX += iStr.getWidth() + 6;
                }
                
                Contact contact = getContact().createContactStore().findContact(key);
                if (contact != null) 
                {
                    boolean blocked = contact.blocked;
                    PresenceStatus presence = getContact().getStatusFor(contact.getUsername());
                    // The presence icon is drawn at textX without moving it; the fixed 20 px step
                    // below makes room whether or not an icon was drawn.
                    int presId = getContact().statusFormatter.getStatusCode(presence, blocked, false);
                    if ((iStr = Resources.getInstance().getImage(presId)) != null) 
                    {
                    	int iconY = top + (TextRenderer.maxWidth - iStr.getHeight()) / 2;
                        iStr.paint(g, textX, iconY);
                    }
                }
                // Being online sets the bold bit in labelMods.
                boolean isOnline = (contact != null && contact.isConnected()) || getContact().isVisible();
                textX += 20;
                
                Rect bounds = getBounds();
                // The name is the contact label when a contact was found. Otherwise, for a thread
                // with a chat id and attendees, display names are added one at a time. When more
                // remain, string 1111 formats the list with the remaining count; for A, B, C, step
                // one formats "A" with "2". The loop keeps the longest version that fits
                // bounds.width - textX. If even the first does not fit, string 1110 stays. Any
                // other thread shows string 1109.
                String name = null;
                if (contact != null) 
                {
                    name = getContact().getContactLabel(contact, true, true);
                }
                else if (!getThread().isChatIdEmpty() && attendees.length != 0) 
                {
                    name = StringResources.getString(1110);
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < attendees.length; i++) 
                    {
                        if (buffer.length() > 0) 
                        {
                            buffer.append(", ");
                        }
                        buffer.append(getContact().getDisplayName(attendees[i]));
                        String result = buffer.toString();
                        int more = attendees.length - (i + 1);
                        if (more > 0) 
                        {
                        	String format = StringResources.getString(1111);
                            result = StringUtil.format(format, new String[] { result, String.valueOf(more) });
                        }
                        int formattedWidth = TextRenderer.textWidth(result, 1);
                        if (formattedWidth > bounds.size.width - textX) break;
                        name = result;
                    }
                }
                else 
                {
                    name = StringResources.getString(1109);
                }
                
                // the high bit marks the label as bold for online contacts
                final int labelMods = (isOnline ? 0x80000000 : 0) | 1;
                int color = 0;
                int maxLabelWidth = contentWidth - textX;
                // Both colours switch to 16777215 when the parent is active or accepts 3.
                int dateColor = 255;
                if (parent.active || ((ControlItem) parent).parentAccepts(3)) 
                {
                    color = 16777215;
                    dateColor = color;
                }
                
                // The label is limited to the space between textX and contentWidth.
                String wrappedText = TextRenderer.wrapText(name, maxLabelWidth, 1, labelMods);
                TextRenderer.drawTextLine(g, wrappedText, textX, top, 20, labelMods, false, color);
                
                MessageStore messageStore = getContact().createMessageStore();
                MessageDetails lastMessage = messageStore.getLastMessage(getThread().threadId);
                // The second line starts just below the first; the date is shifted down by half
                // the gap between minWidth and baseline.
                int authorY = top + (TextRenderer.maxWidth - 2);
                int offset = (TextRenderer.minWidth - TextRenderer.baseline) / 2;
                if (lastMessage != null) 
                {
                	// The second line starts at the left edge again, under the icons, not at
                	// textX.
                	final int x3 = MessageListItem.this.background.getX() + MessageListItem.this.background.paddingLeft + getRootItem().paddingLeft;
                    int x4 = (MessageListItem.this.background.paddingLeft == 0) ? (x3 + 3) : x3;
                    String date = formatThreadDate(lastMessage.timestamp);
                    int dateWidth = TextRenderer.textWidth(date, 0);
                    TextRenderer.drawTextLine(g, date, x4, authorY + offset, 20, 0, false, dateColor);
                    x4 += dateWidth + 2;
                    // The preview begins 2 px after the date. It is wrapped and drawn with
                    // drawStringAligned only when it is wider than the space left before
                    // contentWidth.
                    int previewMaxWidth = contentWidth - x4 + 2;
                    int previewWidth = TextRenderer.textWidth(lastMessage.getShortPreview(), 1);
                    if (previewWidth > previewMaxWidth) 
                    {
                        String msgTxt = TextRenderer.wrapText(lastMessage.getShortPreview(), previewMaxWidth,
                                1, 1);
                        TextRenderer.drawStringAligned(msgTxt, 1, g, x4, authorY, color);
                    } 
                    else 
                    {
                        TextRenderer.drawTextLine(g, lastMessage.getShortPreview(), x4, authorY, 20, 1, false,
                                color);
                    }
                }
            }
        };
        
        rootItem.setVerticalPadding(6);
        rootItem.setHorizontalPadding(4);
        
        // The right-edge widget exists only when Config.enabled is set; its tag 8127645 is what
        // layoutChildren looks up. onLayoutPass sizes it before it is added.
        if (Config.enabled) 
        {
            TextWidget textWidget = new TextWidget();
            textWidget.setSlot(66, 0);
            textWidget.setSlot(83, 1);
            textWidget.setListener(handler);
            textWidget.tag = 8127645;
            textWidget.borderMode = 2;
            textWidget.onLayoutPass();
            rootItem.addChild(textWidget);
            NotificationManager.addListener(this, 18, selectedContact);
        }
        addChild(rootItem);
	}

	public final void setThread(ImChatData thread) 
	{
		// Removes the old listeners with the same objects they were added with, before
		// selectedContact and the thread are replaced.
		if (selectedContact != null) 
		{
            NotificationManager.removeListener(this, 18, selectedContact);
            NotificationManager.removeListener(this, 17, this.contact);
		}
		selectedContact = null;
        this.thread = thread;
        if (this.thread != null) 
        {
			String[] attendees = this.thread.getAttendees();
            // Only a thread with exactly one attendee gets a selectedContact. Group threads, empty
            // threads and unknown attendees keep null, so no listeners are added for them.
            if (attendees != null && attendees.length == 1) 
            {
                ContactDatabase contactStore = contact.createContactStore();
				selectedContact = contactStore.findContact(attendees[0]);
            }
            // Marks the root for layout; a null thread skips this.
            updateView();
		}
        if (selectedContact != null) 
        {
            NotificationManager.addListener(this, 18, selectedContact);
            NotificationManager.addListener(this, 17, this.contact);
        }
	}

    /**
     * The root sets its own height first, and then the background and the cell take the root's
     * bounds.
     */
    public final void onLayoutPass() 
    {
        rootItem.onLayoutPass();
        Rect bounds = rootItem.getBounds();
        background.setBounds(bounds);
        setBounds(bounds);
    }
    
	/**
	 * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Format string 1005 is used only
	 * when the message falls on today's date. Otherwise 1006 is used, for example for the same day
	 * last month. The same Calendar is reused to hold the message time.
	 */
	private final String formatTimestamp(long timestamp) 
	{
		Calendar today = Calendar.getInstance();
		today.setTime(new Date(System.currentTimeMillis()));
		int month0 = today.get(2);
		int day0 = today.get(5);
		int year0 = today.get(1);
		today.setTime(new Date(timestamp));
		int messageFormat = 1005;
		if (year0 != today.get(1) || month0 != today.get(2) || day0 != today.get(5)) 
		{
			messageFormat = 1006;
		}
		return DateFormatter.format(StringResources.getString(messageFormat), today, StringTable.getInstance());
	}

	/**
	 * Event 18 repaints when its payload equals selectedContact, after marking the layout dirty.
	 * Event 17 repaints only when its attributes hold a Long thread id equal to this thread's and
	 * a Boolean incoming flag set to true; values of any other type are ignored.
	 */
	public final void onNotification(RequestContext notice) 
	{
		int id = notice.id;
		Hashtable attrs = notice.attributes;
		switch (id) 
		{
			case 18: 
			{
				Object val = notice.payload;
				if (val != null && notice.payload.equals(selectedContact)) 
				{
					updateView();
					requestRepaint();
				}
				break;
			}
			case 17: 
			{
				long threadId = 0;
				if (attrs != null) 
				{
					Object tid = attrs.get("NOTI_PROP_LONG_THREAD_ID");
					if ((tid instanceof Long)) 
					{
						threadId = ((Long) tid).longValue();
						Object incoming = attrs.get("NOTI_PROP_BOOL_IS_INCOMING");
						if ((incoming instanceof Boolean) 
							&& thread != null 
							&& thread.threadId == threadId 
							&& ((Boolean) incoming).booleanValue()) 
						{
							requestRepaint();
						}
					}
				}
			}
		}
	}

	/**
	 * After the explicit removals, setThread(null) clears the thread and selectedContact and adds
	 * no new listeners.
	 */
	public final void onHide() 
	{
        super.onHide();
        NotificationManager.removeListener(this, 18, selectedContact);
        NotificationManager.removeListener(this, 17, contact);
        setThread(null);
	}

	/**
	 * The root draws everything from the thread at paint time, so a new thread or contact only
	 * needs the right-edge widget placed again.
	 */
	private void updateView() 
	{
		rootItem.markLayoutDirty();
	}

	private ImChatData getThread() 
	{
		return thread;
	}

	private Widget2 getRootItem() 
	{
		return rootItem;
	}

	private BaseChatApp getContact() 
	{
		return contact;
	}

	/**
	 * Delegates to formatTimestamp, which picks the today or other-day format.
	 */
	private String formatThreadDate(long timestamp) 
	{
		return formatTimestamp(timestamp);
	}
}
