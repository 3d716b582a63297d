// Stand-in for the device GUI toolkit's component: it holds plain state and draws nothing.
package com.prosyst.mgui;

import com.prosyst.mgui.gfx.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class PComponent {
  private String name;
  private Rectangle bounds;
  private List<PComponent> children = new ArrayList<PComponent>();
  private boolean visible = true;
  private boolean disposed;

  public PComponent(String name, int x, int y, int width, int height) {
    this.name = name;
    bounds = new Rectangle(x, y, width, height);
  }

  public void add(PComponent child) {
    children.add(child);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void dispose() {
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isValid() {
    return true;
  }

  public boolean isOpaque() {
    return true;
  }

  public boolean isValidateRoot() {
    return false;
  }

  public int getFlags() {
    return 0;
  }

  public Rectangle getBounds() {
    return bounds;
  }

  public PComponent[] getComponents() {
    return children.toArray(new PComponent[children.size()]);
  }

  public String toString() {
    return "PComponent[" + name + "]";
  }
}
