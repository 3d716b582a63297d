// Stand-in for the device's application shell, which is also its application manager.
package com.bje.cp.app.shell;

import com.bje.cp.app.appmodel.ApplicationManager;
import com.bje.cp.app.appmodel.KApplication;

import java.util.HashMap;
import java.util.Map;

public class KShell implements ApplicationManager {
  private Map<String, KApplication> applications = new HashMap<String, KApplication>();

  public void install(KApplication application) {
    applications.put(application.getName(), application);
  }

  public KApplication getApplication(String name, int id) {
    return applications.get(name);
  }
}
