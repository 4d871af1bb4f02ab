package architecture.exec.base;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to store the properties of a given box. Prototype for further studies. Each box has:<ul>
 * <li>AddParams : additional mode parameters such as API mode, SIMD, etc.
 * <li>BoxProperties : properties for the given box.
 * <li>InputProperties : properties for the input ports.
 * <li>OutputProperties : properties for the output ports.
 * </ul>
 */
public class BoxProperties
{
  /**
   * Additional execution parameters pushed in a map.
   */
  private Map<String, String> addParams = new TreeMap<String, String>();
  /**
   * Properties of the box stored in a map.
   */
  private Map<String, Object> boxProperties = new TreeMap<String, Object>();
  /**
   * Properties of the input ports stored in a map where each port map is stored in the global map.
   */
  private Map<String, Map<String, Object>> inputProperties = new TreeMap<String, Map<String, Object>>();
  /**
   * Properties of the output ports stored in a map where each port map is stored in the global map.
   */
  private Map<String, Map<String, Object>> outputProperties = new TreeMap<String, Map<String, Object>>();

  /**
   * Parse the parameters string and puts the parameters in the array.
   * Each parameter name will be separated by ":" if it is inherited.
   * @param addParams Additional execution parameter string.
   */
  public void setAddParams(String addParams)
  {
    // addParam= paramWithValue | paramWithoutValue {"," addParam}
    // paramWithValue= param "=" value
    // paramWithoutValue= param
    // value= (char - "'")* | "'" (char*)? ("\'"| "\\" | char - ('\' | "'"))* (char*)? "'"
    // param= [A-Za-z_][A-Za-z_0-9]*
    List<String> params;
    String param;
    String[] nameAndValue;
    String[] nameAndParent;
    
    // Separate parameters
    boolean inString= false;
    boolean escaped= false;
    // Commas inside single-quoted values do not split parameters, and a backslash inside quotes
    // escapes the next character.
    params= new LinkedList<String>();
    int last= -1;
    int i,len= addParams.length();
    for (i= 0; i < len; i++)
    {
      if (inString)
      {
        // A character after a backslash is skipped, so an escaped quote does not end the string.
        if (escaped)
          escaped= false;
        else if (addParams.charAt(i) == '\\')
          escaped= true;
        else if (addParams.charAt(i) == '\'')
          inString= false;
      }
      else if (addParams.charAt(i) == '\'')
        inString= true;
      else if (addParams.charAt(i) == ',')
      {
        // Empty segments are dropped, so "a,,b" gives two parameters and an empty string gives
        // none.
        param= addParams.substring(last + 1, i).trim();
        if (!param.equals(""))
          params.add(param);
        last= i;
      }
    }
    // The final segment after the last comma is never closed by a comma and needs this separate
    // step.
    param= addParams.substring(last + 1, i).trim();
    if (!param.equals(""))
      params.add(param);
    
    // Parse each parameter
    for (String p : params)
    {
      // The value is split on the first "=" only, so "k=a=b" gives value "a=b"; quotes are kept in
      // the value.
      nameAndValue= p.split("=", 2);
      // Only the part before ":" is kept as the name, so "mode:parent=x" is stored under "mode".
      nameAndParent= nameAndValue[0].split(":", 2);
      // A parameter without "=" is stored with a null value, which updateParameters skips when
      // resolving "$" values.
      if (nameAndValue.length == 1)
        this.addParams.put(nameAndParent[0].trim(), null);
      else if (nameAndValue.length == 2)
        this.addParams.put(nameAndParent[0].trim(), nameAndValue[1].trim());
    }
  }

  /**
   * Set the properties object of the specified input port.
   * @param portName Input port.
   * @param obj Port properties object.
   */
  public void setInputPropertiesObject(String portName, Map<String, Object> obj)
  {
    // The map is stored by reference, not copied; Manager.setConnector uses this so connected
    // ports share one map.
    this.inputProperties.put(portName, obj);
  }

  /**
   * Set the properties object of the specified output port.
   * @param portName Output port.
   * @param obj Port properties object.
   */
  public void setOutputPropertiesObject(String portName, Map<String, Object> obj)
  {
    this.outputProperties.put(portName, obj);
  }

  /**
   * Initialize a port object for all input ports.
   * @param portList List of all input ports.
   */
  public void initializeInputProperties(String[] portList)
  {
    Map<String, Object> portProperties;

    for (String port : portList)
    {
      portProperties= new TreeMap<String, Object>();
      // Each port gets its own empty map; calling this again for an existing port drops its
      // earlier properties.
      this.inputProperties.put(port, portProperties);
    }
  }

  /**
   * Initialize a port object for all output ports.
   * @param portList List of all output ports.
   */
  public void initializeOutputProperties(String[] portList)
  {
    Map<String, Object> portProperties;

    for (String port : portList)
    {
      portProperties= new TreeMap<String, Object>();
      this.outputProperties.put(port, portProperties);
    }
  }

  /**
   * Sets a property for the specified input port.
   * @param port Input port specified.
   * @param property Property specified.
   * @param value Value of the property.
   */
  public void setInputProperty(String port, String property, Object value)
  {
    Map<String, Object> portProperties;

    // Ports must be initialized or connected first; an unknown port throws NullPointerException
    // rather than creating a map.
    if (this.inputProperties.containsKey(port))
    {
      portProperties= this.inputProperties.get(port);
      portProperties.put(property, value);
    }
    else
      throw new NullPointerException("Input properties object must be set.");
  }

  /**
   * Gets the value of the specified property for the input port.
   * @param port Port specified.
   * @param property Property specified.
   * @return The corresponding value.
   */
  public Object getInputProperty(String port, String property)
  {
    // An unknown port throws NullPointerException; an unknown property returns null.
    return this.inputProperties.get(port).get(property);
  }

  /**
   * Get the specified port properties object.
   * @param port Input port in the list.
   * @return The port properties object.
   */
  public Map<String, Object> getInputProperties(String port)
  {
    return this.inputProperties.get(port);
  }

  /**
   * Test if an input port is in the port list.
   * @param port Input port to test.
   * @return True if the port exists in the list, false otherwise.
   */
  public boolean containsInputPort(String port)
  {
    return this.inputProperties.containsKey(port);
  }

  /**
   * Sets a property for the specified output port.
   * @param port Output port specified.
   * @param property Property specified.
   * @param value Value of the property.
   */
  public void setOutputProperty(String port, String property, Object value)
  {
    Map<String, Object> portProperties;

    if (this.outputProperties.containsKey(port))
    {
      portProperties= this.outputProperties.get(port);
      portProperties.put(property, value);
    }
    else
    {
      throw new NullPointerException("Output properties object must be initialized.");
    }
  }

  /**
   * Gets the value of the specified property for the output port.
   * @param port Port specified.
   * @param property Property specified.
   * @return The corresponding value.
   */
  public Object getOutputProperty(String port, String property)
  {
    Map<String, Object> portProperties;

    portProperties= this.outputProperties.get(port);

    // Unknown port throws NullPointerException here.
    return portProperties.get(property);
  }

  /**
   * Get the specified port properties object.
   * @param port Output port in the list.
   * @return The port properties object.
   */
  public Map<String, Object> getOutputProperties(String port)
  {
    return this.outputProperties.get(port);
  }

  /**
   * Test if an output port is in the port list.
   * @param port Output port to test.
   * @return True if the port exists in the list, false otherwise.
   */
  public boolean containsOutputPort(String port)
  {
    return this.outputProperties.containsKey(port);
  }

  /**
   * Sets the value of the specified property for the box.
   * @param property Property specified.
   * @param value Value of the property.
   */
  public void setBoxProperty(String property, Object value)
  {
    this.boxProperties.put(property, value);
  }

  /**
   * Gets the value of the specified property for the box.
   * @param property Property specified.
   * @return The corresponding value.
   */
  public Object getBoxProperty(String property)
  {
    return this.boxProperties.get(property);
  }

  /**
   * Gets the value of the specified param for the box.
   * @param id Id of the param.
   * @return Value of the param.
   */
  public String getAddParam(String id)
  {
    return this.addParams.get(id);
  }

  /**
   * Get the map of additional parameters.
   * @return Map of additional parameters.
   */
  public Map<String, String> getAddParams()
  {
    // The live map is returned, so callers can change the box parameters through it.
    return this.addParams;
  }

  /**
   * Sets the param for the specified id.
   * @param id Id of the param.
   * @param value Value of the param.
   */
  public void setAddParam(String id, String value)
  {
    this.addParams.put(id, value);
  }

  /**
   * Returns the properties of the box as a string. May be used to visualize the properties and send it to a file.
   * @return The properties as a "JSON-like" string.
   */
  @Override
  public String toString()
  {
    StringBuffer result;
    Map<String, Object> props;

    result= new StringBuffer();
    result.append("{\n");
    result.append("\t\"AdditionalParameters\" : {\n");
    for (String addParam : this.addParams.keySet())
      result.append("\t\t\"").append(addParam).append("\" : \"").append(this.addParams.get(addParam)).append("\",\n");
    // Removes the comma before the final newline, so the last entry has no trailing comma; skipped
    // when empty to avoid deleting the opening brace's newline.
    if (!this.addParams.isEmpty())
      result.deleteCharAt(result.length() - 2);
    result.append("\t},\n");
    result.append("\t\"BoxProperties\" : {\n");
    for (String prop : this.boxProperties.keySet())
      result.append("\t\t\"").append(prop).append("\" : \"").append(this.boxProperties.get(prop)).append("\",\n");
    if (!this.boxProperties.isEmpty())
      result.deleteCharAt(result.length() - 2);
    result.append("\t},\n");
    result.append("\t\"InputProperties\" : {\n");
    for (String port : this.inputProperties.keySet())
    {
      result.append("\t\t\"").append(port).append("\" : {\n");
      props= this.inputProperties.get(port);
      for (String prop : props.keySet())
        result.append("\t\t\t\"").append(prop).append("\" : \"").append(props.get(prop)).append("\",\n");
      if (!props.isEmpty())
        result.deleteCharAt(result.length() - 2);
      result.append("\t\t},\n");
    }
    if (!this.inputProperties.isEmpty())
      result.deleteCharAt(result.length() - 2);
    result.append("\t},\n");
    result.append("\t\"OutputProperties\" : {\n");
    for (String port : this.outputProperties.keySet())
    {
      result.append("\t\t\"").append(port).append("\" : {\n");
      props= this.outputProperties.get(port);
      for (String prop : props.keySet())
        result.append("\t\t\t\"").append(prop).append("\" : \"").append(props.get(prop)).append("\",\n");
      if (!props.isEmpty())
        result.deleteCharAt(result.length() - 2);
      result.append("\t\t},\n");
    }
    if (!this.outputProperties.isEmpty())
      result.deleteCharAt(result.length() - 2);
    result.append("\t}\n");
    result.append("}\n");

    return result.toString();
  }
}
