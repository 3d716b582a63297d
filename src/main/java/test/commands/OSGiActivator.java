package test.commands;

import com.bje.cp.app.appmodel.ApplicationManager;
import com.bje.cp.app.appmodel.KApplication;
import com.bje.cp.app.shell.KShell;
import com.prosyst.util.pcommands.PluggableCommands;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Registers both command groups as PluggableCommands services. It also tracks the
 * ApplicationManager service so that ConfigCreator can reach the short timer application.
 */
public class OSGiActivator implements BundleActivator, ServiceTrackerCustomizer {


  private Commands commands;
  private ConfigCreator creator;
  private ServiceRegistration commandsService;
  private ServiceRegistration creatorService;
  private BundleContext bc;
  private ServiceTracker tracker;
  private KShell shell;

  /** Notifies this OSGi framework that the bundle is started */
  public void start(BundleContext bc) throws BundleException {
    this.bc = bc;

    // Register PluggableCommands
    commands = new Commands();
    Properties props = new Properties();
    // Set as its description what group of commands it provides
    props.put("description", commands.getGroupHelpMessage());
    // Set as its sub-shell group what group of commands it provides
    props.put("group", commands.getGroupName());
    commandsService = bc.registerService(PluggableCommands.class.getName(), commands, props);


    // Register second PlugableCommands
    creator = new ConfigCreator(this);
    Properties props2 = new Properties();
    props2.put("description", creator.getGroupHelpMessage());
    props2.put("group", creator.getGroupName());
    creatorService = bc.registerService(PluggableCommands.class.getName(), creator, props2);


    try {
      // FILTER is a static constant, so it is already set here even though it is declared further
      // down. If the filter is rejected, nothing is tracked and getShortTimerApp always returns
      // null.
      tracker = new ServiceTracker(bc, bc.createFilter(FILTER), this);
      tracker.open();
    } catch (InvalidSyntaxException e) {
      e.printStackTrace();
    }
  }

  /**
   * For example, "(objectClass=com.bje.cp.app.appmodel.ApplicationManager)".
   */
  public static final String FILTER = "(objectClass=" + ApplicationManager.class.getName() + ')';

  /**
   * Finds and returns Short Timer application
   *
   * @return <code>KApplication</code> of Short Timer application, if the Short Timer application is installed,
   * and <code>null</code> otherwise
   */
  public KApplication getShortTimerApp() {
    // "CP-SRTTMR" is the same name as the root config that ConfigCreator generates.
    return (shell == null) ? null : ((ApplicationManager)shell).getApplication("CP-SRTTMR", -1);
  }

  /** Notifies this OSGi framework that the bundle is stopped */
  public void stop(BundleContext bc) {
    // Each registration is made in start together with its object, so a non-null object implies a
    // registration to remove.
    if (commands != null) {
      commandsService.unregister();
      commandsService = null;
      commands = null;
    }

    if (creator != null) {
      creatorService.unregister();
      creatorService = null;
      creator = null;
    }

    if (tracker != null) {
      tracker.close();
      tracker = null;
    }
  }


  public Object addingService(ServiceReference reference) {
    Object service = bc.getService(reference);
    if (service instanceof ApplicationManager) {
      // Stored as KShell and later cast back to ApplicationManager. When several managers are
      // added, the last one wins.
      shell = (KShell)service;
    }
    return service;
  }

  public void modifiedService(ServiceReference reference, Object service) {
  }


  public void removedService(ServiceReference reference, Object service) {
    bc.ungetService(reference);
    if (service instanceof ApplicationManager) {
      shell = null;
    }
  }
}
