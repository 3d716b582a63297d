/*
 * Starts an OSGi framework through Console with the bundle built into target/classes before each
 * test and stops it after each test. Each test then drives the bundle's console command groups by
 * feeding typed lines to Console.run while capturing System.out. The tests check the help listing,
 * the dump of the desktop held in the shared Env, and the short-timer configuration that the cc
 * group hands to the "CP-SRTTMR" application kept by the registered application manager.
 * Console.run stops the framework at the end of its input, so a test that types twice starts a new
 * framework in between, and @After stops whichever framework was started last.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bje.cp.app.appmodel.ApplicationManager;
import com.bje.cp.app.appmodel.KApplication;
import com.bje.cp.sys.config.ConfigNode;
import com.prosyst.mgui.Env;
import com.prosyst.mgui.PComponent;
import com.prosyst.util.pcommands.PluggableCommands;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/** Types commands at the console with the bundle from target/classes. */
public class ConsoleTest {
  private Framework framework;

  @Before
  public void start() throws Exception {
    // Each start registers a new application manager holding a new "CP-SRTTMR" application, so
    // configuration does not carry over between tests; the desktop in Env is static, though, and
    // does carry over.
    framework = Console.start("reference:file:target/classes");
  }

  @After
  public void stop() throws Exception {
    framework.stop();
    // A timeout of 0 waits without limit, so the next test's start cannot overlap a framework that
    // is still shutting down.
    framework.waitForStop(0);
  }

  /** Types the lines, after which the console stops the framework, and returns what it printed. */
  private String type(String lines) throws Exception {
    // The real System.out is saved and restored in finally, so a command that throws does not
    // leave later output going into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      Console.run(framework, new BufferedReader(new StringReader(lines)));
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  private KApplication shortTimer() {
    BundleContext bc = framework.getBundleContext();
    // The manager is looked up through the registration that Console.start made; the id -1 asks
    // for the application of that name with any id.
    return ((ApplicationManager)bc.getService(Console.shellRegistration.getReference()))
      .getApplication("CP-SRTTMR", -1);
  }

  private static String pad(String state) {
    // Left-justifies the text to 100 characters to match the fixed-width state column of the dump;
    // for example, "" becomes 100 spaces before " -> PComponent[dialog]".
    return String.format("%-100s", state);
  }

  @Test
  public void helpListsBothGroupsAndStopRemovesThem() throws Exception {
    // Index 0 is the system bundle, so index 1 is the bundle that Console.start installed;
    // stopping it must withdraw all of its PluggableCommands services, and starting it again must
    // register them before help runs.
    Bundle bundle = framework.getBundleContext().getBundles()[1];
    bundle.stop();
    assertNull(framework.getBundleContext()
               .getServiceReferences(PluggableCommands.class.getName(), null));
    bundle.start();

    String out = type("help\n");
    assertTrue(out, out.contains("cp - Holds the pluggable commands of the BJE Comfort Panel\n"
                                 + "  mgui|mgui - Dumps All MGUI Components in the Desktop.\n"));
    assertTrue(out, out.contains(
      "cc - Creates configuration for short timer with entered actions count\n"
      + "  createconfig|cc - Creates configuration for short timer with entered actions count\n"
      + "      <actions> number of sequence actions\n"
      + "      <sequences> number of sequences (optional)\n"));
  }

  @Test
  public void mguiDumpsTheCurrentDesktop() throws Exception {
    // Builds a three-level tree: the hidden panel must print "visible=NO ", the disposed dialog
    // must print "DISPOSED !!!" in place of its state, and each level is indented by two more
    // spaces.
    PComponent desktop = new PComponent("desktop", 0, 0, 800, 480);
    PComponent panel = new PComponent("panel", 5, 10, 100, 30);
    panel.setVisible(false);
    PComponent dialog = new PComponent("dialog", 0, 0, 1, 1);
    dialog.dispose();
    panel.add(dialog);
    desktop.add(panel);
    Env.getShared().setCurrentDesktop(desktop);

    String tree = "CurrentDesktop:\n"
      + "  " + pad("visible=yes, valid=yes, opaque=yes, validRoot=no  flags=0, at:(0;0),    "
                   + "size:800x480") + " -> PComponent[desktop]\n"
      + "    " + pad("visible=NO , valid=yes, opaque=yes, validRoot=no  flags=0, at:(5;10),   "
                     + "size:100x30") + " -> PComponent[panel]\n"
      + "      DISPOSED !!!" + pad("") + " -> PComponent[dialog]\n";
    // Both "mgui" and "MGUI" give the same dump, so the command name is matched without regard to
    // case; "foo" prints "No such command!" without a completion line.
    assertEquals(tree + "Command 'mgui' completed successfully\n"
                 + tree + "Command 'MGUI' completed successfully\n"
                 + "No such command!\n",
                 type("cp mgui\ncp MGUI\ncp foo\n"));

    // The run above stopped the framework, so a new one is started; with no current desktop, the
    // dump prints "NULL".
    framework = Console.start("reference:file:target/classes");
    Env.getShared().setCurrentDesktop(null);
    assertEquals("CurrentDesktop:\n  NULL\nCommand 'mgui' completed successfully\n",
                 type("cp mgui\n"));
  }

  @Test
  public void ccAppliesTheGivenSequences() throws Exception {
    KApplication app = shortTimer();
    // Group cc, command cc, 3 actions, 2 sequences: expects COMMAND0 to COMMAND2 under
    // DP_COMMANDS, with COMMAND2's $DP101 set to its index "2", and SEQUENCE0 and SEQUENCE1 each
    // with $STEP0 to $STEP2 pointing at those commands in order.
    String out = type("cc cc 3 2\n");
    assertTrue(out, out.contains("Short Timer sequence configuration completed for "));

    ConfigNode automation = app.getConfig().getChild("CP-AUTOMATION");
    ConfigNode commands = automation.getChild("COMMANDS").getChild("DP_COMMANDS");
    assertEquals(3, commands.getChildren().length);
    assertEquals("2", commands.getChild("COMMAND2").getProperty("$DP101"));
    ConfigNode[] sequences = automation.getChild("SEQUENCES").getChildren();
    assertEquals(2, sequences.length);
    for (int j = 0; j < sequences.length; j++) {
      assertEquals("SEQUENCE" + j, sequences[j].getName());
      for (int i = 0; i < 3; i++) {
        assertEquals("DP_COMMAND.COMMAND" + i, sequences[j].getProperty("$STEP" + i));
      }
    }
  }

  @Test
  public void createconfigAppliesTheSampleSequences() throws Exception {
    KApplication app = shortTimer();
    // The createconfig alias, given only the action count, applies a sample in which SEQUENCE0's
    // third step is COMMAND2 and a sequence named SEQUENCE9 has SEQUENCE0 as its step 1, so a
    // sequence can refer to another sequence.
    type("cc createconfig 3\n");

    ConfigNode sequences = app.getConfig().getChild("CP-AUTOMATION").getChild("SEQUENCES");
    assertEquals("DP_COMMAND.COMMAND2", sequences.getChild("SEQUENCE0").getProperty("$STEP2"));
    assertEquals("SEQUENCE.SEQUENCE0", sequences.getChild("SEQUENCE9").getProperty("$STEP1"));
  }

  @Test
  public void ccErrors() throws Exception {
    KApplication app = shortTimer();
    // A missing action count and an unknown command name each print one line and leave the
    // application with no configuration.
    assertEquals("Error: not specified number of sequence actions!\nUnknown command: foo\n",
                 type("cc cc\ncc foo 3\n"));
    assertNull(app.getConfig());

    framework = Console.start("reference:file:target/classes");
    app = shortTimer();
    // With the manager unregistered after the application has been fetched, cc still reports
    // completion, but the application's configuration stays null.
    Console.shellRegistration.unregister();
    String out = type("cc cc 2\n");
    assertTrue(out, out.contains("Short Timer sequence configuration completed for "));
    assertNull(app.getConfig());
  }
}
