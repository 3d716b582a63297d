// Stand-in for the device console's description of one command, shown by its help.
package com.prosyst.util.pcommands;

public class CommandInfo {
  private String[] names;
  private String description;
  private String[] params;

  /**
   * @param names the command's aliases
   * @param params alternate between a parameter name and its description
   */
  public CommandInfo(String[] names, String description, String[] params) {
    this.names = names;
    this.description = description;
    this.params = params;
  }

  public String[] getNames() {
    return names;
  }

  public String getDescription() {
    return description;
  }

  public String[] getParams() {
    return params;
  }
}
