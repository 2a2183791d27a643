/*
 * Shows a TableView whose cells come from the string resources in itemStringIds. configureCell
 * passes the text for a column to the conversation controller registered for viewId and then
 * closes this modal. It listens for two notification codes while on screen, sends some key chars
 * to the table and closes on others.
 */
package unnamed;

public final class TableCellScreen
    extends SubAppView
    implements NotificationListener, TableDelegate, ItemSource
{

    public TableCellScreen()
    {
        setTitle(StringResources.getString(1102));
    }

    public final boolean isCacheable()
    {
        // The superclass result is ignored; this screen always reports itself cacheable.
        super.isCacheable();
        return true;
    }

    public final Widget2 createPanel()
    {
        final TableView panel = new TableView(this, this);
        panel.setSelectionMode(1);
        // An empty footer row, bottomMargin tall, leaves space at the end of the table.
        final Widget2 footer = new Widget2();
        footer.setSizeXY(0, bottomMargin);
        panel.footerRow = footer;
        return panel;
    }

    public final void buildContent()
    {
        // Touch devices disable the key-1 button and set key-3 focus; other devices get key codes
        // for keys 1 and 3 instead.
        if(Config.touchDevice)
        {
            getKey1Button().setDisabled(true);
            setKey3Focus(3);
            return;
        } else
        {
            setKey1Code(2);
            setKey3Code(1056);
            return;
        }
    }

    public final void onAppear()
    {
        super.onAppear();
        final TableView table = (TableView)getRootPanel();
        table.reloadAll();
        // Registered on each appearance and removed in onDestroy for the same two codes.
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }

    public final void onDestroy()
    {
        super.onDestroy();
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }

    public final int getColumns(final TableView view)
    {
        return 1;
    }

    public final int getRowCount(final TableView view, final int row)
    {
        // The row argument is ignored; the count is always the 15 ids.
        return itemStringIds.length;
    }

    public final int getRowSpan(final TableView view, final int row, final int col)
    {
        return 0;
    }

    public final int getCellHeight(final TableView view, final int row)
    {
        return 0;
    }

    public final int getRowHeight(final TableView view, final int row, final int col)
    {
        return 42;
    }

    public final String getTitle(final TableView view, final int section)
    {
        return null;
    }

    public final TableCell getCell(final TableView view, final int row, final int col)
    {
        TableCell item = null;
        BaseApp.findById(viewId);
        // Only row 0 yields a cell; other rows get null. A "TableViewCell" the view already holds
        // is reused when found, and col picks the string id.
        if(row == 0)
        {
            if((item = view.findItemByName("TableViewCell")) == null)
            {
                item = new TableCell("TableViewCell");
            }
            String text = StringResources.getString(itemStringIds[col]);
            // Strips one layer of surrounding quotes: text ""abc"" becomes "abc", and "abc"
            // becomes abc. Both branches trim the same single character from each end.
            if(text.startsWith("\"\"") && text.endsWith("\"\""))
            {
                text = text.substring(1, text.length() - 1);
            } else
            if(text.startsWith("\"") && text.endsWith("\""))
            {
                text = text.substring(1, text.length() - 1);
            }
            item.setText(text);
            item.setIcon(0);
            item.setAlpha(1);
            item.setLines(8);
            item.setSpacing(10);
            item.setMode(3);
        }
        return item;
    }

    public final void configureCell(final TableCell cell, final TableView view, final int row, final int col)
    {
        final ConversationViewController controller = (ConversationViewController)ComponentRegistry.getConversationController(viewId);
        // col selects the same string that getCell displays, but it is sent here as raw text
        // without quote stripping.
        controller.submitText(StringResources.getString(itemStringIds[col]));
        dismissModal();
    }

    public final boolean isCellSelectable(final TableView view, final int row, final int col)
    {
        return true;
    }

    public final void onCellClicked(final TableView view, final int row, final int col)
    {
    }

    public final void onKey2()
    {
        dismissModal();
        return;
    }

    public final boolean onKeyPress(final int keyCode, final int keyChar)
    {
        boolean ret = false;
        // Key chars 0, 1 and 4 go to the table panel, while 7, 8 and 9 close the screen. Any key
        // not reported as handled, including the closing keys, is then passed to the superclass.
        switch(keyChar)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 4: // '\004'
            {
                final Component rootPanel;
                if((rootPanel = getRootPanel()) != null)
                {
                    ret = rootPanel.onKeyPress(keyCode, keyChar);
                }
                break;
            }

        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            onKey2();
            break;

        default:
            break;
        }
        if(!ret)
        {
            ret = super.onKeyPress(keyCode, keyChar);
        }
        return ret;
    }

    /**
     * Indexed by column in getCell and configureCell; its length sets the row count.
     */
    public int[] itemStringIds = {
        1141, 1142, 1143, 1144, 1145, 1146, 1147, 1148, 1149, 1150,
        1151, 1152, 1153, 1154, 1155
    };


}
