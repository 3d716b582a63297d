// Stand-in for the device's configuration node: a named node with properties and child nodes,
// read from the device's config XML.
package com.bje.cp.sys.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConfigNode {
  private String name;
  private List<ConfigNode> children = new ArrayList<ConfigNode>();
  private Map<String, String> properties = new HashMap<String, String>();

  private ConfigNode(Element config) {
    name = config.getAttribute("name");
    for (Node n = config.getFirstChild(); n != null; n = n.getNextSibling()) {
      if ("config".equals(n.getNodeName())) {
        children.add(new ConfigNode((Element)n));
      } else if ("property".equals(n.getNodeName())) {
        Element p = (Element)n;
        properties.put(p.getAttribute("key"), p.getAttribute("value"));
      }
    }
  }

  /**
   * Reads a <code>config</code> element and all that it holds.
   *
   * @throws IOException when the stream cannot be read or parsed
   */
  public static ConfigNode fromXML(InputStream in) throws IOException {
    try {
      return new ConfigNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(in).getDocumentElement());
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public String getName() {
    return name;
  }

  public ConfigNode[] getChildren() {
    return children.toArray(new ConfigNode[children.size()]);
  }

  /** Returns the child of that name, or null. */
  public ConfigNode getChild(String name) {
    for (ConfigNode child : children) {
      if (child.name.equals(name)) {
        return child;
      }
    }
    return null;
  }

  /** Returns the value of the property, or null. */
  public String getProperty(String key) {
    return properties.get(key);
  }
}
