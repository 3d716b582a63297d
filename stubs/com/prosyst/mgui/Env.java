// Stand-in for the device GUI toolkit's environment: it only holds the current desktop.
package com.prosyst.mgui;

public class Env {
  private static final Env shared = new Env();

  private PComponent currentDesktop;

  public static Env getShared() {
    return shared;
  }

  public PComponent getCurrentDesktop() {
    return currentDesktop;
  }

  public void setCurrentDesktop(PComponent desktop) {
    currentDesktop = desktop;
  }
}
