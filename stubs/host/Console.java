// Stand-in for the device's console host: it starts the OSGi framework (Apache Felix) with the
// device's parts in stubs/, installs and starts the bundle, and reads typed commands.
package host;

import com.bje.cp.app.appmodel.ApplicationManager;
import com.bje.cp.app.appmodel.KApplication;
import com.bje.cp.app.shell.KShell;
import com.prosyst.mgui.Env;
import com.prosyst.mgui.PComponent;
import com.prosyst.util.pcommands.CommandInfo;
import com.prosyst.util.pcommands.PluggableCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Console {
  static ServiceRegistration shellRegistration;

  /** Takes the path of the bundle jar. */
  public static void main(String[] args) throws Exception {
    PComponent desktop = new PComponent("desktop", 0, 0, 800, 480);
    PComponent panel = new PComponent("panel", 0, 40, 800, 440);
    PComponent clock = new PComponent("clock", 5, 10, 200, 30);
    clock.setVisible(false);
    PComponent dialog = new PComponent("dialog", 100, 100, 300, 200);
    dialog.dispose();
    panel.add(new PComponent("button", 5, 50, 100, 30));
    panel.add(clock);
    desktop.add(panel);
    desktop.add(dialog);
    Env.getShared().setCurrentDesktop(desktop);

    run(start(new File(args[0]).toURI().toString()),
        new BufferedReader(new InputStreamReader(System.in)));
  }

  /** Starts the framework with the application manager, then installs and starts the bundle. */
  static Framework start(String location) throws Exception {
    Map<String, String> config = new HashMap<String, String>();
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
               "com.prosyst.util.pcommands,com.prosyst.mgui,com.prosyst.mgui.gfx,"
               + "com.bje.cp.app.appmodel,com.bje.cp.app.shell,com.bje.cp.sys.config");
    Framework framework =
      ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
    framework.start();
    BundleContext bc = framework.getBundleContext();

    KShell shell = new KShell();
    shell.install(new KApplication("CP-SRTTMR"));
    shellRegistration = bc.registerService(ApplicationManager.class.getName(), shell, null);

    bc.installBundle(location).start();
    return framework;
  }

  /**
   * Reads "help", "<group> <command> [args]" or "exit" a line; "exit" or the end of input stops
   * the framework.
   */
  static void run(Framework framework, BufferedReader in) throws Exception {
    BundleContext bc = framework.getBundleContext();
    String line;
    while ((line = in.readLine()) != null && !line.trim().equals("exit")) {
      String[] words = line.trim().split("\\s+");
      if (words[0].length() == 0) {
        continue;
      }
      boolean help = words[0].equals("help");
      boolean found = false;
      ServiceReference[] refs = bc.getServiceReferences(PluggableCommands.class.getName(), null);
      for (int i = 0; refs != null && i < refs.length; i++) {
        if (help || words[0].equals(refs[i].getProperty("group"))) {
          found = true;
          PluggableCommands group = (PluggableCommands)bc.getService(refs[i]);
          if (help) {
            System.out.println(refs[i].getProperty("group") + " - "
                               + refs[i].getProperty("description"));
            CommandInfo[] infos = group.getCommandsInfo();
            for (int j = 0; j < infos.length; j++) {
              System.out.println("  " + String.join("|", infos[j].getNames()) + " - "
                                 + infos[j].getDescription());
              String[] params = infos[j].getParams();
              for (int k = 0; k + 1 < params.length; k += 2) {
                System.out.println("      <" + params[k] + "> " + params[k + 1]);
              }
            }
          } else {
            group.executeCommand(words.length > 1 ? words[1] : null,
                                 Arrays.copyOfRange(words, Math.min(2, words.length), words.length),
                                 System.out);
          }
          bc.ungetService(refs[i]);
        }
      }
      if (!found && !help) {
        System.out.println("Unknown group: " + words[0]);
      }
    }
    framework.stop();
    framework.waitForStop(0);
  }
}
