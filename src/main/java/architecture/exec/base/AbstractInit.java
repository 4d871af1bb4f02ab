package architecture.exec.base;

/**
 * Base class that defines general init methods. This is the base class for user specific init code.
 */
public abstract class AbstractInit
{
  /**Object containing properties of the box where the execution takes place.*/
  protected BoxProperties properties;

  /**
   * Set the object containing the properties of the box where the execution takes place.
   * @param properties Object containing properties of the box.
   */
  public void setPropertiesObject(BoxProperties properties)
  {
    // The manager passes the box "0" properties here, so init code only sets global input ports
    // and parameters.
    this.properties = properties;
  }

  /**
   * Abstract method that defines the init code.
   */
  public abstract void init();

  /**
   * Set a property for the specified input port. <Br><b>Pre-condition:</b> port exists.
   * @param port Specified input port.
   * @param property Specified property.
   * @param value Value of the specified property.
   */
  public void setInputProperty(String port, String property, Object value)
  {
    // Throws NullPointerException if the port was not initialized first, since the properties
    // object only accepts known ports.
    this.properties.setInputProperty(port, property, value);
  }

  /**
   * Set a property for the specified output port. <Br><b>Pre-condition:</b> port exists.
   * @param port Specified output port.
   * @param property Specified property.
   * @param value Value of the specified property.
   */
  public void setOutputProperty(String port, String property, Object value)
  {
    // Same rule as for inputs: the port must already exist, otherwise NullPointerException is
    // thrown.
    this.properties.setOutputProperty(port, property, value);
  }

  /**
   * Set a property for the box.
   * @param property Specified property.
   * @param value Value of the specified property.
   */
  public void setBoxProperty(String property, Object value)
  {
    this.properties.setBoxProperty(property, value);
  }

  /**
   * Set a parameter for the box.
   * @param param Specified param.
   * @param value Value of the specified param.
   */
  public void setAddParam(String param, String value)
  {
    // Stores the raw value; a "$" prefix is not resolved here.
    this.properties.setAddParam(param, value);
  }
}
