/*
 * A sign-in settings screen. It picks its soft-key id arrays by device type, keeps a
 * remember-password toggle and an auto-sign-in checkbox in step with each other, and sends
 * option-menu results to error, exit or alert dialogs. When a toggle turns off, the auto-sign-in
 * checkbox is cleared. When a toggle turns on, remember-password is set again. The checkbox is
 * built lazily and cached as the cell at section 3, row 1.
 */
package unnamed;

public final class AutoSignInForm extends SetCredentialsViewController
{

    /**
     * ids1 and ids3 hold the same two ids, and ids2 and ids4 hold the same four ids;
     * getDefaultKeys chooses among them.
     */
    private static final int ids1[] = {
        1127, 1007
    };
    private static final int ids2[] = {
        1127, 1007, 1135, 1008
    };
    private static final int ids3[] = {
        1127, 1007
    };
    private static final int ids4[] = {
        1127, 1007, 1135, 1008
    };
    private static int signInMessageId = 1216;
    private static int signInCode = 59;
    private static int signOutCode = 58;

    public AutoSignInForm()
    {
        setScreen(10007);
    }

    public final int[] getDefaultKeys()
    {
        int ai[];
        // Touch devices get a two-id array and other devices a four-id array; because ids3 equals
        // ids1 and ids4 equals ids2, the auto-sign-in flag never changes the contents returned.
        if(Config.touchDevice)
            if(Config.autoSignInEnabled)
                ai = ids3;
            else
                ai = ids1;
        else
        if(Config.autoSignInEnabled)
            ai = ids4;
        else
            ai = ids2;
        return ai;
    }

    public final void onToggleOff(ToggleMessageItem togglemessageitem)
    {
        // Only a toggle that is now off triggers the sync; addAutoSignInCell runs first so the
        // cell can exist before it is checked for null.
        if(!togglemessageitem.isOn())
        {
            addAutoSignInCell();
            if(autoSignInCell != null && autoSignInCell.textField.isOn())
            {
                // Mode 0 unchecks the box and autoSignIn is reset to match, so auto sign-in never
                // stays on after the toggle goes off.
                autoSignInCell.textField.setMode((byte)0, false);
                autoSignIn = false;
            }
        }
    }

    public final void onToggleOn(ToggleMessageItem togglemessageitem)
    {
        if(rememberPasswordCell != null)
        {
            // Mode 1 checks the remember-password box, and the field is set to match; nothing
            // happens if that cell was never built.
            rememberPasswordCell.textField.setMode((byte)1, false);
            rememberPassword = true;
        }
    }

    public final void onPasswordToggle(boolean flag)
    {
        GtalkApp gtalkapp = (GtalkApp)screen;
        gtalkapp.setImEnabled(flag);
    }

    public final boolean hasFooter()
    {
        return true;
    }

    public final boolean hasHeader()
    {
        return false;
    }

    public final TableCell getCell(TableView tableview, int i, int j)
    {
        TableCell listitem = null;
        // This class serves only section 3, row 1; every other cell comes from the superclass.
        if(i == 3 && j == 1)
        {
            if(autoSignInCell == null)
            {
                // An item already in the table under this name is reused before a new one is
                // built, so a table reload does not add a second copy.
                LabeledTextField labeledtextfield = (LabeledTextField)tableview.findItemByName("FormCheckboxTableViewCellAutoSignIn");
                if(labeledtextfield == null)
                {
                    labeledtextfield = new LabeledTextField("FormCheckboxTableViewCellAutoSignIn", this);
                    labeledtextfield.setText2(StringResources.getString(1020));
                }
                // The editable state is taken from autoSignIn once, when the cell is first cached;
                // later calls return the cached cell unchanged.
                if(autoSignInCell == null)
                    labeledtextfield.setEditable(autoSignIn);
                autoSignInCell = labeledtextfield;
            }
            listitem = autoSignInCell;
        } else
        {
            listitem = super.getCell(tableview, i, j);
        }
        return listitem;
    }

    public final void onResult(EnumSource optionsmenu, int i)
    {
        // The superclass sees every result first; only menu tag 112 gets the extra handling below.
        super.onResult(optionsmenu, i);
        switch(optionsmenu.tag)
        {
        default:
            break;

        case 112:
            // Each option id maps to a dialog: 1007 shows string 0, 1127 shows string 1216, 1128
            // and 1130 raise alerts with codes 59 and 58, and 1008 opens the exit dialog; other
            // ids do nothing here.
            switch(i)
            {
            default:
                break;

            case 1007:
                showError(0);
                break;

            case 1008:
                showExitDialog(this);
                break;

            case 1127:
                showError(signInMessageId);
                break;

            case 1128:
                showAlert(1128, signInCode);
                break;

            case 1130:
                showAlert(1130, signOutCode);
                break;
            }
            break;
        }
    }

    public final boolean isCellSelectable(TableView tableview, int i, int j)
    {
        return true;
    }

    public final void onCellClicked(TableView tableview, int i, int j)
    {
    }

}
