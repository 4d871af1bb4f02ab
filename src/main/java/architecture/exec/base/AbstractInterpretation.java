package architecture.exec.base;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class that defines general transfer function methods. This is the base class for user specific transfer function code.
 */
public abstract class AbstractInterpretation
{
  /**
   * Object containing the properties of the current box.
   */
  protected BoxProperties properties = null;
  /**
   * Object containing the properties of this box's parent. It may be composed by a API box, therefore the BoxProperties object must be used.
   */
  private BoxProperties parent = null;
  /**
   * Objects containing properties of this box's children. They may be composed by a API boxes, therefore the BoxProperties objects are needed.
   */
  private List<BoxProperties> children = new LinkedList<BoxProperties>();

  /**
   * Retrieve a property corresponding to from an input port.
   * @param port Specified port.
   * @param property Specified property.
   * @return The value of the specified property.
   */
  public final Object getInputProperty(String port, String property)
  {
    // Throws NullPointerException if the port has no properties map.
    return this.properties.getInputProperty(port, property);
  }

  /**
   * Retrieve a property corresponding to from an output port.
   * @param port Specified port.
   * @param property Specified property.
   * @return The value of the specified property.
   */
  public final Object getOutputProperty(String port, String property)
  {
    return this.properties.getOutputProperty(port, property);
  }

  /**
   * Gets the value of the specified property for the current box.
   * @param property Specified property.
   * @return Value of the specified property.
   */
  public final Object getBoxProperty(String property)
  {
    return this.properties.getBoxProperty(property);
  }

  /**
   * Gets the value of the property for the parent box.
   * @param property Specified property.
   * @return Value of the specified parent property.
   */
  public final Object getParentProperty(String property)
  {
    // Only valid after setParent; top-level boxes keep a null parent and this call throws
    // NullPointerException.
    return this.parent.getBoxProperty(property);
  }

  /**
   * Get additional parameter for the box. Ex : API mode and SIMD
   * @param param Name of the parameter
   * @return The value of the parameter
   */
  public final String getAddParam(String param)
  {
    return this.properties.getAddParam(param);
  }

  /**
   * Sets the current box property with a value object.
   * @param property Specified property.
   * @param value Value of the property.
   */
  public final void setBoxProperty(String property, Object value)
  {
    this.properties.setBoxProperty(property, value);
  }

  /**
   * Sets the current box input property with a value object.
   * @param port Specified port.
   * @param property Specified property.
   * @param value Value of the property.
   */
  public final void setInputProperty(String port, String property, Object value)
  {
    this.properties.setInputProperty(port, property, value);
  }

  /**
   * Sets the current box output property with a value object.
   * @param port Specified port.
   * @param property Specified property.
   * @param value Value of the property.
   */
  public final void setOutputProperty(String port, String property, Object value)
  {
    this.properties.setOutputProperty(port, property, value);
  }

  /**
   * Sets the value of the property for the parent box.
   * @param property Specified property.
   * @param value Value of the property.
   */
  public final void setParentProperty(String property, Object value)
  {
    // Same null-parent rule as getParentProperty.
    this.parent.setBoxProperty(property, value);
  }

  /**
   * Adds the specified error message to the box property "ERRORS". A box makes error if it is unable to execute. If this property does not exist, it must be created.
   * @param msg Error message to add.
   */
  @SuppressWarnings("unchecked")
  public final void addError(String msg)
  {
    List<String> errors;

    Object obj = this.getBoxProperty("ERRORS");
    // A non-list value under "ERRORS" is replaced by a fresh list, so earlier content of another
    // type is lost.
    if (obj == null || !(obj instanceof List<?>))
    {
      errors = new LinkedList<String>();
      // The new list is stored before adding, so later appends through this reference go into the
      // box property.
      this.setBoxProperty("ERRORS", errors);
    }
    else
      errors = (List<String>) obj;

    // The concrete class name is prefixed so messages collected across boxes show which transfer
    // function raised them.
    msg = this.getClass().getName() + " : " + msg;
    errors.add(msg);
  }

  /**
   * Set the properties object containing the parent properties.
   * @param parent Object with the parent properties.
   */
  public final void setParent(BoxProperties parent)
  {
    this.parent = parent;
  }

  /**
   * Add a child to the box.
   * @param internal Object with the child properties.
   */
  public final void addInternalBox(BoxProperties internal)
  {
    // The child map is the same object the child box uses, so changes made by either side are
    // visible to both.
    this.children.add(internal);
  }

  /**
   * Return the properties of the current box.
   * @return Properties of the box.
   */
  public final BoxProperties getProperties()
  {
    return this.properties;
  }

  /**
   * Set the current properties of the box to the specified object.
   * @param properties The specified properties.
   */
  public final void setProperties(BoxProperties properties)
  {
    this.properties = properties;
  }

  /**
   * Compute method defined once for all.
   */
  public abstract void compute();
}
