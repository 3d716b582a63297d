/*
 * Provides a console command group, "cp", whose one command, "mgui", prints the current desktop's
 * component tree. executeCommand passes the name to checkCommand, which returns an index into the
 * commands array, and then switches on that index. For index 0 it calls dumpMGUI, which walks the
 * tree depth-first and prints one padded status line per component, with children indented two
 * more spaces. The constructor runs initCommands first, so the array is filled before checkCommand
 * reads it.
 */
package test.commands;

import com.prosyst.mgui.Env;
import com.prosyst.mgui.PComponent;
import com.prosyst.mgui.gfx.Rectangle;
import com.prosyst.util.pcommands.CommandInfo;
import com.prosyst.util.pcommands.PluggableCommands;

import java.io.PrintStream;

public class Commands implements PluggableCommands {
  /**
   * Holds a single entry built by initCommands; that entry's index, 0, is the case executeCommand
   * switches on.
   */
  CommandInfo[] commands;
  private String[] names;
  private String description;
  private String[] params;
  // Environment
  protected static Runtime rt = Runtime.getRuntime();

  public Commands() {
    initCommands();
  }

  private void initCommands() {
    commands = new CommandInfo[1];
    // The same alias appears twice, so a match at either position returns index 0.
    names = new String[] { "mgui", "mgui" };
    description = "Dumps All MGUI Components in the Desktop.";
    params = new String[] {""};
    commands[0] = new CommandInfo(names, description, params);

  }
  /**
   * Check is the a specified command is amongst the supported by the program
   * @param command Command string
   * @return The index of the specified command in the commands array if it is supported, otherwise -1
   */
  protected int checkCommand(String command) {
    // Lowercasing lets "MGUI" or "Mgui" match too; a null name throws here, and executeCommand's
    // catch reports it.
    command = command.toLowerCase();
    int size = commands.length;
    for (int i = 0; i < size; i++) {
      String[] names = commands[i].getNames();
      int len = names.length;
      for(int j = 0; j < len ; j++){
        // The first match wins: the index of the outer entry is returned even if a later entry
        // shares the alias.
        if (command.equals(names[j])) {
          return i;
        }
      }
    }
    return -1;
  }

  public void executeCommand(String name, String[] params, PrintStream ps) {
    // Success text by default; it is replaced by "No such command!" for an unmatched name, or by
    // error text in the catch.
    String message = "Command '" + name + "' completed successfully";
    try {
      // The index of the command in the commands array;
      int commandIndex = checkCommand(name);
      // A result of -1 from checkCommand falls through to default.
      switch (commandIndex) {
        case 0: {
          ps.println("CurrentDesktop:");
          dumpMGUI(ps, Env.getShared().getCurrentDesktop(), "  ");
          break;
        }
        default : message = "No such command!"; break;
      }
      ps.println(message);

    }catch (Throwable t) {
      // Any Throwable from the dump, including an unchecked one from Env or a component, is
      // reported on the console stream, and its stack trace goes to standard error.
      message = "Error occured while executing command '" + name + "' : " + t.getMessage();
      ps.println(message);
      t.printStackTrace();
    }

  }

  public CommandInfo[] getCommandsInfo() {
    return commands;
  }

  public String getGroupHelpMessage() {
    return "Holds the pluggable commands of the BJE Comfort Panel";
  }

  public String getGroupName() {
    return "cp";
  }



  /**
   * Prints comp, then recurses into each child with an offset two spaces longer, so depth shows as
   * indentation; a null comp prints "NULL" and ends that branch.
   */
  private void dumpMGUI(PrintStream ps, PComponent comp, String offset){
    if (comp != null){
      ps.print(offset);
      StringBuffer buffer = new StringBuffer(100);
      // dipose component check
      if (comp.isDisposed()){
        ps.print("DISPOSED !!!");
      } else {
        buffer.append("visible=" + (comp.isVisible()?"yes":"NO ") +
                      ", valid=" + (comp.isValid()?"yes":"NO") +
                      ", opaque=" + (comp.isOpaque()?"yes":"no") +
                      ", validRoot=" + (comp.isValidateRoot()?"YES":"no ") +
                      " flags=" + comp.getFlags());
        // bounds
        try {
          Rectangle r = comp.getBounds();
          String location = r.x + ";" + r.y;
          buffer.append(", at:("+location+"),");
          // Pads the location to six characters: x=5, y=10 gives "5;10", length 4, so 2 spaces are
          // added and the size column lines up.
          if (location.length() < 6){
            buffer.append(getSpaces(6 - location.length()));
          }
          buffer.append(" size:" + r.width + "x" + r.height);
        } catch(Throwable t) {
          // A failure while reading bounds keeps the line and reports the throwable in place of
          // position and size.
          buffer.append(" BOUNDS error: " + t);
        }
      }
      ps.print(buffer);
      // Pads the status text to 100 characters so that " -> " and the component's string start in
      // one column; longer text is printed unpadded, and a disposed component's empty buffer gets
      // all 100 spaces.
      if (buffer.length() < 100){
        ps.print(getSpaces(100 - buffer.length()));
      }
      ps.println(" -> " + comp);
      PComponent[] children = comp.getComponents();
      if (children != null){
        for(int i = 0; i < children.length; i++){
          dumpMGUI(ps, children[i], "  " + offset);
        }
      }
    } else {
      ps.println(offset + "NULL");
    }
  }

  /**
   * Builds num spaces by repeated concatenation; zero or a negative num yields an empty string.
   */
  private static String getSpaces(int num){
    String res = "";
    for(int i = 0 ; i < num; i++){
      res += " ";
    }
    return res;
  }

}
