/*
 * Builds UserSettings packets addressed with the session's address and result fields. refresh
 * builds a new GET packet on each call and sends it through the session.
 */
package unnamed;

public final class Presenter
{
  private Session view;
  private UserSettings leftModel;
  private UserSettings rightModel;

  public Presenter(Session session)
  {
    this.view = session;
    this.rightModel = createModel(IqType.SET);
  }

  public final void refresh()
  {
    UserSettings userSettings = createModel(IqType.GET);
    view.sendPacket(userSettings);
  }

  private UserSettings createModel(IqType type)
  {
    UserSettings userSettings;
    (userSettings = new UserSettings()).type2 = type;
    userSettings.to = view.address;
    userSettings.from = view.result;
    return userSettings;
  }

  /**
   * Afterwards the session reference is null, so refresh or createModel would throw a
   * NullPointerException.
   */
  public final void release()
  {
    view = null;
    if (this.leftModel != null)
    {
      leftModel.clearDisplayName();
      this.leftModel = null;
    }
    if (this.rightModel != null)
    {
      rightModel.clearDisplayName();
      this.rightModel = null;
    }
  }
}
