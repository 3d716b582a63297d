// Stand-in for a device application: it keeps the configuration that it is given.
package com.bje.cp.app.appmodel;

import com.bje.cp.sys.config.ConfigNode;

public class KApplication {
  private String name;
  private ConfigNode config;

  public KApplication(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public ConfigNode getConfig() {
    return config;
  }

  public void setConfig(ConfigNode config) {
    this.config = config;
    System.out.println(name + ": new configuration '" + config.getName() + "' with "
                       + count(config) + " nodes");
  }

  private static int count(ConfigNode node) {
    int n = 1;
    ConfigNode[] children = node.getChildren();
    for (int i = 0; i < children.length; i++) {
      n += count(children[i]);
    }
    return n;
  }
}
