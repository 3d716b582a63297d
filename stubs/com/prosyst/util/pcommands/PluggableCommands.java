// Stand-in for the device console's interface of a pluggable command group; the console looks
// such services up by their "group" service property.
package com.prosyst.util.pcommands;

import java.io.PrintStream;

public interface PluggableCommands {

  void executeCommand(String command, String[] args, PrintStream ps);

  CommandInfo[] getCommandsInfo();

  String getGroupHelpMessage();

  String getGroupName();
}
