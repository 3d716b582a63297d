// Stand-in for the device's application manager service interface.
package com.bje.cp.app.appmodel;

public interface ApplicationManager {

  /**
   * @param id -1 for any
   * @return the installed application of that name, or null
   */
  KApplication getApplication(String name, int id);
}
