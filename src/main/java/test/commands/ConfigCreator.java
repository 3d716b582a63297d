/*
 * Adds a console command, "createconfig" or "cc", that builds a large XML configuration and
 * installs it on the application obtained from the activator. executeCommand parses the action and
 * sequence counts and times the whole job. createConfiguration asks createIS for the XML as an
 * in-memory stream, parses it with ConfigNode.fromXML and calls setConfig on the application.
 * createIS writes a fixed header of properties, timers and data points, then one COMMAND entry per
 * action, SEQUENCE0 with one delay and step pair per action, and further sequences whose shape
 * depends on the sequence count.
 */
package test.commands;

import com.bje.cp.app.appmodel.KApplication;
import com.bje.cp.sys.config.ConfigNode;
import com.prosyst.util.pcommands.CommandInfo;
import com.prosyst.util.pcommands.PluggableCommands;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Creates a big configuration for short timer application with specified sequence size.
 *
 */
public class ConfigCreator implements PluggableCommands {
  /**
   * Holds one CommandInfo, built in the constructor and returned by getCommandsInfo.
   */
  protected CommandInfo[] commands;

  /**
   * Source of the target application; when getShortTimerApp returns null, nothing is applied.
   */
  protected OSGiActivator activator;


  public ConfigCreator(OSGiActivator activator) {
    this.activator = activator;
    String[] names = new String[] {"createconfig", "cc"};
    String description = "Creates configuration for short timer with entered actions count";
    // Alternates a parameter name with its description.
    String[] params = new String[] {"actions", "number of sequence actions", "sequences", "number of sequences (optional)"};
    commands = new CommandInfo[] {new CommandInfo(names, description, params)};
  }

  public void executeCommand(String command, String[] args, PrintStream ps) {
    // An exact, case-sensitive match on either alias; unlike Commands, the name is not lowercased.
    if("cc".equals(command) || "createconfig".equals(command)) {
      if(args == null || args.length == 0) {
        ps.println("Error: not specified number of sequence actions!");
        return;
      }

      // Defaults used when parsing fails; sequences 0 selects the fixed sample sequences in
      // createIS.
      int sequences = 0;
      int actions = 100;
  
      try {
        // Both parses share one try, so their order matters: with the single argument "50",
        // actions becomes 50, then args[1] throws ArrayIndexOutOfBoundsException, which is
        // swallowed and leaves sequences at 0. If args[0] is not a number, both keep their
        // defaults.
        actions = Integer.parseInt(args[0]);
        sequences = Integer.parseInt(args[1]);
      } // try to parse actions count
      catch(Exception e){}

      // The timing covers generation, parsing and setConfig together.
      long time1 = System.currentTimeMillis();

      createConfiguration(ps, sequences, actions);

      long time2 = System.currentTimeMillis();
      long millis = (time2 - time1);

      // For example, 2500 ms prints as 2.5 seconds.
      float seconds = millis / 1000.0f;
      
      // Printed even when generation failed or no application was found, since createConfiguration
      // reports no outcome.
      ps.println("Short Timer sequence configuration completed for "+seconds+" seconds");
    } else {
      ps.println("Unknown command: " + command);
    }
  }



  /**
   * Creates configuration with sequence actions count specified by parameter,and updates the
   * short timer app
   *
   * @param ps
   * @param actions
   */
  private void createConfiguration(PrintStream ps,int sequences, int actions) {
    // Looked up on every call, so whatever the activator currently tracks is used.
    KApplication shortTimer = activator.getShortTimerApp();
    ConfigNode root = null;

    try {
      // An IOException is reported to the console and leaves root null, so the application keeps
      // its previous configuration.
      root = ConfigNode.fromXML(createIS(sequences,actions,ps));
    } catch (IOException e) {
      ps.println("Error while generating configuration!");
      e.printStackTrace(ps);
    }
    // Both must be present; nothing is printed when the application is missing.
    if(root != null && shortTimer != null) {
      shortTimer.setConfig(root);
    }

  }

  /**
   * Creates the configuration for short timer with sequence size specified by actions
   * parameter,
   *
   * @param actions number of sequence actions
   * @param consoleStream for debug purpose
   * @return <code>InputStream</code> with configuration ready to be applied on short timer
   */
  private InputStream createIS(int sequences,int actions, PrintStream consoleStream) {
    try {
      // 8192 is only the starting capacity; the buffer grows for large action counts.
      ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);

      // Wraps the byte buffer so println can assemble the document; it uses the platform default
      // charset and line separator, and each println adds that separator after the explicit \r\n
      // pairs.
      PrintStream ps = new PrintStream(stream);

      // Writes the fixed header: the root config's properties, four timer configs, data-point
      // types and the DATA_POINTS entries. It then opens CP-AUTOMATION, COMMANDS and DP_COMMANDS,
      // which the loop below fills.
      ps.println("<config name='CP-SRTTMR'>\r\n"+
      "  <property key='$DP16_DATATYPE' value='9' type='byte'/>\r\n"+
      "  <property key='$DP17_DATATYPE' value='5' type='byte'/>\r\n"+
      "  <property key='RINGTONE' value='07a_timer_master_stereo.wav' type='string'/>\r\n"+
      "  <property key='RING_DURATION' value='5' type='int'/>\r\n"+
      "  <property key='DEFAULT_VOL' value='50' type='int'/>\r\n"+
      "\r\n"+
      "  <config name='TIMER1'>\r\n"+
      "    <property key='DEFAULT_TIME' value='1800' type='int'/>\r\n"+
      "    <property key='TIME_RETAIN' value='true' type='boolean'/>\r\n"+
      "  </config>\r\n"+
      "  <config name='TIMER2'>\r\n"+
      "    <property key='DEFAULT_TIME' value='30' type='int'/>\r\n"+
      "    <property key='TIME_RETAIN' value='false' type='boolean'/>\r\n"+
      "  </config>\r\n"+
      "  <config name='TIMER4'>\r\n"+
      "    <property key='DEFAULT_TIME' value='300' type='int'/>\r\n"+
      "    <property key='TIME_RETAIN' value='true' type='boolean'/>\r\n"+
      "  </config>\r\n"+
      "  <config name='TIMER5'>\r\n"+
      "    <property key='DEFAULT_TIME' value='1800' type='int'/>\r\n"+
      "    <property key='TIME_RETAIN' value='false' type='boolean'/>\r\n"+
      "  </config>\r\n"+
      "\r\n"+
      "  <property key=\"$DP14_DATATYPE\" value=\"5\" type=\"byte\" />\r\n"+
      "  <property key=\"$DP14_VALUE_FORMAT\" value=\"1\" type=\"byte\" />\r\n"+
      "  <property key=\"$DP16_DATATYPE\" value=\"9\" type=\"byte\" />\r\n"+
      "  <property key=\"$DP16_DEC_PLACES\" value=\"-1\" type=\"byte\" />\r\n"+
      "  <property key=\"$DP17_DATATYPE\" value=\"5\" type=\"byte\" />\r\n"+
      "  <property key=\"$DP17_VALUE_FORMAT\" value=\"1\" type=\"byte\" />\r\n"+
      "  <property key='$DP101_DATATYPE' value='7' type='byte'/>\r\n"+
      "\r\n"+
      "  <config name=\"DATA_POINTS\">\r\n"+
      "    <config name=\"DP0\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/0' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP1\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/1' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP3\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/2' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP4\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/3' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP6\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/4' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP7\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/5' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP9\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/6' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP10\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/7' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP12\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/8' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP13\">\r\n"+
      "      <property key='$ADDR0' value='knx://13/1/9' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP14\">\r\n"+
      "      <property key='$ADDR0' value='knx://6/2/5' type='string'/> \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP15\">\r\n"+
      "      <property key='$ADDR0' value='knx://6/2/6' type='string'/> \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP16\">\r\n"+
      "      <property key='$ADDR0' value='knx://6/2/7' type='string'/> \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP17\">\r\n"+
      "      <property key='$ADDR0' value='knx://6/2/8' type='string'/> \r\n"+
      "    </config>\r\n"+
      "    <config name=\"DP101\">\r\n"+
      "      <property key='$ADDR0' value='knx://8/1/1' type='string'/>  \r\n"+
      "    </config>\r\n"+
      "  </config>\r\n"+
      "\r\n"+
      "  <config name='CP-AUTOMATION'>\r\n"+
      "    <config name='COMMANDS'>\r\n"+
      "      <config name='DP_COMMANDS'>");

      consoleStream.println("Generating sequence with " + actions+" actions");

      // Writes one COMMANDi entry per action, i running from 0 to actions-1, each setting $DP101
      // to i; zero or a negative count leaves DP_COMMANDS empty.
      for(int i = 0 ; i < actions ; i++) {
          ps.println("        <config name=\"COMMAND" + i+ "\">\r\n"+
          "          <property key='$DP101' value='"+i+"' type='int'/>\r\n"+
          "        </config>");
      }

      // Closes DP_COMMANDS and COMMANDS, then opens SEQUENCES and SEQUENCE0, which is written
      // whatever the sequence count is.
      ps.println("      </config>\r\n"+
      "    </config>\r\n"+
      "    <config name='SEQUENCES'>\r\n"+
      "      <config name='SEQUENCE0'>\r\n"+
      "        <property key='$TIME_FORMAT' value='2' type='byte' />");

      // Gives SEQUENCE0 one pair per action: $DELAYi with value 0 and $STEPi naming COMMANDi;
      // actions=3 yields DELAY0 to DELAY2 and STEP0 to STEP2.
      for(int i = 0 ; i < actions ; i++) {
          ps.println(
          "        <property key='$DELAY"+i+"' value='0' type='long'/>\r\n"+
          "        <property key='$STEP"+i+"' value='DP_COMMAND.COMMAND"+i+"' type='string'/>");
      }

      ps.println("      </config>\r\n");

      // For a positive count, SEQUENCE0 counts as the first, so the loop writes SEQUENCE1 up to
      // SEQUENCE(sequences-1): sequences=3 adds SEQUENCE1 and SEQUENCE2, and sequences=1 adds
      // nothing. These copies carry no $TIME_FORMAT property.
      if(sequences > 0) {
        for(int j = 1;j<sequences;j++) {
          ps.println("      <config name='SEQUENCE"+j+"'>\r\n");
          for(int i = 0 ; i < actions ; i++) {
            ps.println(
            "        <property key='$DELAY"+i+"' value='0' type='long'/>\r\n"+
            "        <property key='$STEP"+i+"' value='DP_COMMAND.COMMAND"+i+"' type='string'/>");
          }
          ps.println("      </config>\r\n");
        }
      }
      else {
        // For zero or a negative count, writes a fixed sample set instead: an empty SEQUENCE1,
        // then SEQUENCE2, 3 and 6 to 9 with delays of 100 and steps naming COMMAND1 to COMMAND3,
        // some with SEQUENCE0 as a step.
        ps.println("      <config name='SEQUENCE1'>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE2'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='DP_COMMAND.COMMAND2' type='string'/>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE3'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='SEQUENCE.SEQUENCE0' type='string'/>\r\n"+
        "        <property key='$DELAY2' value='100' type='long'/>\r\n"+
        "        <property key='$STEP2' value='DP_COMMAND.COMMAND3' type='string'/>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE6'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='DP_COMMAND.COMMAND2' type='string'/>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE7'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='SEQUENCE.SEQUENCE0' type='string'/>\r\n"+
        "        <property key='$DELAY2' value='100' type='long'/>\r\n"+
        "        <property key='$STEP2' value='DP_COMMAND.COMMAND3' type='string'/>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE8'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='DP_COMMAND.COMMAND2' type='string'/>\r\n"+
        "      </config>\r\n"+
        "      <config name='SEQUENCE9'>\r\n"+
        "        <property key='$DELAY0' value='100' type='long'/>\r\n"+
        "        <property key='$STEP0' value='DP_COMMAND.COMMAND1' type='string'/>\r\n"+
        "        <property key='$DELAY1' value='100' type='long'/>\r\n"+
        "        <property key='$STEP1' value='SEQUENCE.SEQUENCE0' type='string'/>\r\n"+
        "        <property key='$DELAY2' value='100' type='long'/>\r\n"+
        "        <property key='$STEP2' value='DP_COMMAND.COMMAND3' type='string'/>\r\n"+
        "      </config>\r\n");
      }


      // Closes SEQUENCES, CP-AUTOMATION and the root config.
      ps.println("    </config>\r\n"+
      "  </config>\r\n"+
      "</config>");

      // Closing the PrintStream flushes it and closes the byte buffer; closing a
      // ByteArrayOutputStream has no effect, so toByteArray still returns the full content.
      ps.close();
      stream.close();
      byte[] bytes = stream.toByteArray();
      // The size grows with actions and, for a positive count, with actions times sequences.
      consoleStream.println("Size of new configuration: "+bytes.length+" bytes");
      consoleStream.println("Updating configuration ... ");

      // A fresh stream over the finished bytes, which createConfiguration hands to
      // ConfigNode.fromXML.
      return new ByteArrayInputStream(bytes);
    } catch(IOException ioe) {
      // ByteArrayOutputStream.close declares IOException; if one is thrown, the trace goes to the
      // console and null is returned.
      ioe.printStackTrace(consoleStream);
    }
    return null;
  }


  /**
   * Returns the array held in the field, not a copy.
   */
  public CommandInfo[] getCommandsInfo() {
    return commands;
  }

  public String getGroupHelpMessage() {
    // The activator registers this text as the service's "description" property.
    return "Creates configuration for short timer with entered actions count";
  }

  public String getGroupName() {
    // The activator registers this as the service's "group" property.
    return "cc";
  }
}
