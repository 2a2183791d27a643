/*
 * Hands out the app's view controllers by screen id. Most getters keep one lazily built instance
 * per kind in a static field, build it at most once, and call setScreen with the requested id on
 * every call, so all callers share one object that is retargeted each time. getHgComponent,
 * getEvComponent and getBwComponent build fixed classes for screens 10001 and 10005 and ask the
 * factory given to setInstance for any other screen; getBqComponent always asks the factory. The
 * dy, en, cv and gs getters call the factory each time with no cache here. A shared busy flag
 * stops any cached getter from building while another build is under way, and that getter then
 * returns its current field, possibly null.
 */
package unnamed;

public abstract class ComponentRegistry {
   /**
    * True only while a cached getter is inside its build step. The getters are synchronized and
    * Java monitors are reentrant, so a constructor that calls another getter on the same thread
    * sees busy true and gets that getter's current field instead of a new instance.
    */
   public static boolean busy = false;
   /**
    * Factory for screen-specific components; any getter that reaches a create method throws
    * NullPointerException if it was never set.
    */
   public static ComponentRegistry instance = null;
   /**
    * Public, unlike the other caches, so code outside this class can read or replace the cached
    * instance.
    */
   public static BuddyViewController evCache = null;
   private static ContactListViewController bgComponent = null;
   private static ContactForm kjComponent = null;
   private static BuddyForm bqComponent = null;
   private static NotificationSettingsForm gpComponent = null;
   private static TableViewScreen bwComponent = null;
   private static ConversationListViewController hgComponent = null;
   private static TableCellScreen acComponent = null;
   private static BuddyListScreen ekComponent = null;
   private static GroupEditScreen agComponent = null;
   private static FormScreen ddComponent = null;

   public ComponentRegistry() {
   }

   public abstract ViewController createDy(int screen);

   public abstract BaseItem createCv(int screen);

   public abstract ViewController createEn(int screen);

   public abstract ConversationListViewController createHg(int screen);

   public abstract BuddyForm createBq(int screen);

   public abstract BuddyViewController createEv(int screen);

   public abstract TableViewScreen createBw(int screen);

   public abstract AlertViewManager createGs(int screen);

   /**
    * Synchronized like the getters, so the factory can't change in the middle of a build.
    */
   public static final synchronized void setInstance(ComponentRegistry instance) {
      ComponentRegistry.instance = instance;
   }

   public static final synchronized ViewController getHgComponent(int screen) {
      // The first call with 10001 builds a ConversationListViewController; a later call with 20
      // returns that same object, now set to screen 20, without asking the factory.
      if(hgComponent == null && !busy) {
         busy = true;
         switch(screen) {
            case 10001:
            case 10005:
               hgComponent = new ConversationListViewController();
               break;
            default:
               hgComponent = instance.createHg(screen);
         }

         busy = false;
      }

      // Checked again because the build is skipped while busy and the factory may return null.
      if(hgComponent != null) {
         hgComponent.setScreen(screen);
      }

      return hgComponent;
   }

   /**
    * Same pattern as getHgComponent, but stores into the public evCache.
    */
   public static final synchronized ViewController getEvComponent(int screen) {
      if(evCache == null && !busy) {
         busy = true;
         switch(screen) {
            case 10001:
            case 10005:
               evCache = new BuddyViewController();
               break;
            default:
               evCache = instance.createEv(screen);
         }

         busy = false;
      }

      if(evCache != null) {
         evCache.setScreen(screen);
      }

      return evCache;
   }

   /**
    * Always a ContactListViewController; the screen id only reaches setScreen.
    */
   public static final synchronized ViewController getBgComponent(int screen) {
      if(bgComponent == null && !busy) {
         busy = true;
         bgComponent = new ContactListViewController();
         busy = false;
      }

      if(bgComponent != null) {
         bgComponent.setScreen(screen);
      }

      return bgComponent;
   }

   public static final synchronized ViewController getKjComponent(int screen) {
      if(kjComponent == null && !busy) {
         busy = true;
         kjComponent = new ContactForm();
         busy = false;
      }

      if(kjComponent != null) {
         kjComponent.setScreen(screen);
      }

      return kjComponent;
   }

   /**
    * Not cached: the factory is called each time, and its result must be a SubAppView or the cast
    * throws ClassCastException.
    */
   public static final synchronized ViewController getDyComponent(int screen) {
      ViewController view = null;
      view = instance.createDy(screen);
      ((SubAppView)view).setScreen(screen);
      return view;
   }

   /**
    * Built by the factory whatever the screen id.
    */
   public static final synchronized ViewController getBqComponent(int screen) {
      if(bqComponent == null && !busy) {
         busy = true;
         bqComponent = instance.createBq(screen);
         busy = false;
      }

      if(bqComponent != null) {
         bqComponent.setScreen(screen);
      }

      return bqComponent;
   }

   public static final synchronized ViewController getAcComponent(int screen) {
      if(acComponent == null && !busy) {
         busy = true;
         acComponent = new TableCellScreen();
         busy = false;
      }

      if(acComponent != null) {
         acComponent.setScreen(screen);
      }

      return acComponent;
   }

   public static final synchronized ViewController getAgComponent(int screen) {
      if(agComponent == null && !busy) {
         busy = true;
         agComponent = new GroupEditScreen();
         busy = false;
      }

      if(agComponent != null) {
         agComponent.setScreen(screen);
      }

      return agComponent;
   }

   public static final synchronized ViewController getDdComponent(int screen) {
      if(ddComponent == null && !busy) {
         busy = true;
         ddComponent = new FormScreen();
         busy = false;
      }

      if(ddComponent != null) {
         ddComponent.setScreen(screen);
      }

      return ddComponent;
   }

   public static final synchronized ViewController getGpComponent(int screen) {
      if(gpComponent == null && !busy) {
         busy = true;
         gpComponent = new NotificationSettingsForm();
         busy = false;
      }

      if(gpComponent != null) {
         gpComponent.setScreen(screen);
      }

      return gpComponent;
   }

   public static final synchronized ViewController getBwComponent(int screen) {
      if(bwComponent == null && !busy) {
         busy = true;
         switch(screen) {
            case 10001:
            case 10005:
               bwComponent = new TableViewScreen();
               break;
            default:
               bwComponent = instance.createBw(screen);
         }

         busy = false;
      }

      if(bwComponent != null) {
         bwComponent.setScreen(screen);
      }

      return bwComponent;
   }

   /**
    * Not synchronized, unlike getEnFromRegistry, and no setScreen call is made.
    */
   public static final BaseItem getCvFromRegistry(int screen) {
      return instance.createCv(screen);
   }

   /**
    * Synchronized though nothing is cached; the factory is called each time.
    */
   public static final synchronized ViewController getEnFromRegistry(int screen) {
      return instance.createEn(screen);
   }

   /**
    * createEn must return a ConversationViewController or the cast throws ClassCastException.
    */
   public static final ConversationViewController getCuComponent(int screen) {
      return (ConversationViewController)getEnFromRegistry(screen);
   }

   /**
    * Unsynchronized; returns the factory result without calling setScreen.
    */
   public static final AlertViewManager getGsComponent(int screen) {
      return instance.createGs(screen);
   }

   public static final synchronized ViewController getEkComponent(int screen) {
      if(ekComponent == null && !busy) {
         busy = true;
         ekComponent = new BuddyListScreen();
         busy = false;
      }

      if(ekComponent != null) {
         ekComponent.setScreen(screen);
      }

      return ekComponent;
   }

   // Descriptive names the screens and the app model use for the entries above; each one
   // delegates to its entry.

   /** The app's BaseItem model (cv); callers cast it to ScreenBase. */
   public static final BaseItem getController(int screen) {
      return getCvFromRegistry(screen);
   }

   public static final BaseItem getBaseItem(int screen) {
      return getCvFromRegistry(screen);
   }

   public static final BaseItem getRosterScreen(int screen) {
      return getCvFromRegistry(screen);
   }

   public static final BaseItem getScreenFromRegistry(int screen) {
      return getCvFromRegistry(screen);
   }

   public static final BaseItem getChatScreen(int screen) {
      return getCvFromRegistry(screen);
   }

   /** The one-chat screen (en). */
   public static final ConversationViewController getConversationView(int screen) {
      return getCuComponent(screen);
   }

   public static final ConversationViewController getConversationController(int screen) {
      return getCuComponent(screen);
   }

   public static final ConversationViewController getControllerFromRegistry(int screen) {
      return getCuComponent(screen);
   }

   public static final ConversationViewController getConversationScreen(int screen) {
      return getCuComponent(screen);
   }

   /** The alert manager (gs). */
   public static final AlertViewManager getNotifier(int screen) {
      return getGsComponent(screen);
   }

   public static final AlertViewManager getAlertManager(int screen) {
      return getGsComponent(screen);
   }

   public static final AlertViewManager getConnectionWatcher(int screen) {
      return getGsComponent(screen);
   }

   /** The sign-in screen (dy), the root of the modal stack. */
   public static final ViewController getMainView(int screen) {
      return getDyComponent(screen);
   }

   public static final ViewController getPopupController(int screen) {
      return getDyComponent(screen);
   }

   public static final ViewController getViewController(int screen) {
      return getDyComponent(screen);
   }

   /** The conversation list (hg). */
   public static final ViewController getHomeController(int screen) {
      return getHgComponent(screen);
   }

   /** The add-buddy form (bq). */
   public static final ViewController getBuddyListEditor(int screen) {
      return getBqComponent(screen);
   }

   public static final ViewController getBuddyForm(int screen) {
      return getBqComponent(screen);
   }

   public static final ViewController lookup(int screen) {
      return getBqComponent(screen);
   }

   /** The own-status form (kj). */
   public static final ViewController getMyProfileController(int screen) {
      return getKjComponent(screen);
   }

   public static final ViewController getContactForm(int screen) {
      return getKjComponent(screen);
   }

   /** The chat-with-user screen (ag). */
   public static final ViewController getGroupEditor(int screen) {
      return getAgComponent(screen);
   }

   public static final ViewController getAccountScreen(int screen) {
      return getAgComponent(screen);
   }

   /** The settings form (gp). */
   public static final ViewController getNotificationsController(int screen) {
      return getGpComponent(screen);
   }

   public static final ViewController getFolderScreen(int screen) {
      return getGpComponent(screen);
   }

   /** The contact-details screen (bg). */
   public static final ViewController getContactListController(int screen) {
      return getBgComponent(screen);
   }

   public static final ViewController getContactListView(int screen) {
      return getBgComponent(screen);
   }

   /** The ignore list (bw). */
   public static final ViewController getBuddyView(int screen) {
      return getBwComponent(screen);
   }

   public static final ViewController createView(int screen) {
      return getBwComponent(screen);
   }
}
