package architecture.exec.base;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The aim of this class is to regroup all needed data structures to ensure a proper execution of a given transfer function. Prototype for further studies.
 */
public class Manager
{
  /**Error status.*/
  protected boolean errorStatus;
  /**The error log used for debug. Stores the flow of what happened.*/
  protected String errorLog;
  /**Error messages pointing to the errors seen with this manager.*/
  protected List<String> errorMsgs;
  /**Class loader.*/
  protected ClassLoader classLoader;
  /**
   * Loaded classes stored in maps.
   */
  protected Map<String, Class<?>> loadedClasses;
  /**
   * Interpretation classes stored in maps, ready for execution.
   */
  protected Map<String, AbstractInterpretation> interpretationClasses;
  /**
   * Properties of all the boxes of the analyzed CDAG.
   */
  protected Map<String, BoxProperties> properties;
  /**
   * Parents of all boxes within the current CDAG.
   */
  protected Map<String, String> parents;

  /**
   * Constructor.
   */
  public Manager()
  {
    this.errorStatus= false;
    this.errorLog= "";
    this.errorMsgs= new LinkedList<String>();
    this.classLoader= null;
    this.loadedClasses= new TreeMap<String, Class<?>>();
    this.interpretationClasses= new TreeMap<String, AbstractInterpretation>();
    this.properties= new TreeMap<String, BoxProperties>();
    this.parents= new TreeMap<String, String>();
  }

  /**
   * Return the global error status for this manager.
   * @return True if there exists an error, false otherwise.
   */
  public boolean getErrorStatus()
  {
    return this.errorStatus;
  }

  /**
   * Return the error log for this manager. Used for debugging.
   * @return Error log of this manager.
   */
  public String getErrorLog()
  {
    return this.errorLog;
  }

  /**
   * Initialize the class loader with a URL path.
   * @param arch Where to find the architecture classes.
   * @param dm Where to find the data manager classes.
   */
  public void initClassLoader(String arch, String dm)
  {
    URL[] paths= new URL[2];

    try
    {
      File file= new File(arch);
      paths[0]= file.toURI().toURL();
      file= new File(dm);
      paths[1]= file.toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }

    // Parent loader is the one holding AbstractInterpretation, so loaded classes cast to this
    // package's base types. If a path failed to convert, that array entry stays null.
    this.classLoader= new URLClassLoader(paths, AbstractInterpretation.class.getClassLoader());
  }

  /**
   * Loads the specified class name into the isolated class loader of this manager.
   * @param className Which class to load.
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  private void loadClass(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    Class<?> c;

    // Each class name is loaded once; later calls reuse the cached Class.
    if (!this.loadedClasses.containsKey(className))
    {
      c= this.classLoader.loadClass(className);
      this.loadedClasses.put(className, c);
    }
  }

  /**
   * Creates a new properties object for the current id and initialize the additional parameters.
   * @param id Id of the box.
   * @param ports Comma separated list of the ports to initialize.
   * @param addParams Comma separated list with format name=value.
   */
  public void newPropertiesObject(String id, String ports, String addParams)
  {
    BoxProperties props;

    props= new BoxProperties();
    this.properties.put(id, props);

    if (!ports.isEmpty())
    {
      // Box "0" holds the global inputs, so its ports become input ports; every other box declares
      // output ports.
      if (!id.equals("0"))
      {
        String[] outputsList= ports.split(",");
        props.initializeOutputProperties(outputsList);
      }
      else // id == 0 means global inputs
      {
        String[] inputsList= ports.split(",");
        props.initializeInputProperties(inputsList);
      }
    }
    // else, no output ports, then nothing to initialize

    // Additional parameters
    props.setAddParams(addParams);
  }

  /**
   * Updates the parameters of the red box by importing parent properties. For this, it verifies if every value starting by $ is inherited, and if defined in the parent's properties.
   * @param id Id of the box to update.
   * @return 0 if success, -1 if the box has no properties defined, -2 if its parent doesn't have any properties defined, -3 if an attribute is not defined on the parent.
   */
  public int updateParameters(String id)
  {
    BoxProperties properties;
    BoxProperties parentProps;
    Map<String, String> addParams;
    String parentId;
    String val;
    String pVal;

    // Check if the updated properties object is defined.
    if (id.equals("0"))
      return 0;	// If id=0, there is no parent. Then, no parameters to update.
    if (!this.properties.containsKey(id))
    {
      errorStatus= true;
      errorLog+= "ERROR: There are no properties for the specified box (" + id + ").\n";
      return -1;
    }

    // Get parent ID.
    parentId= this.parents.get(id);
    if (parentId == null || !this.properties.containsKey(parentId))
    {
      errorStatus= true;
      errorLog+= "ERROR: There are no properties for the parent of the specified box (" + id + ").\n";
      return -2;
    }
    properties= this.properties.get(id);
    parentProps= this.properties.get(parentId);
    addParams= properties.getAddParams();

    // Update parameters
    for (String p : addParams.keySet())
    {
      val= addParams.get(p);
      // Parameters without a value are stored with a null value.
      if (val != null && val.startsWith("$"))
      {
        // Inherited parameter
        val= val.substring(1);
        // A parameter stored with a null value in the parent counts as undefined here.
        if (parentProps.getAddParam(val) == null)
        {
          errorStatus= true;
          errorLog+= "ERROR: There is an inherited attribute (" + val + ") not defined on parent of the specified box (" + id + ").\n";
          return -3;
        }
        pVal= parentProps.getAddParam(val);
        // Replacing a value while iterating keySet is allowed because the key set itself does not
        // change. The first missing name stops the loop, leaving earlier parameters already
        // replaced.
        properties.setAddParam(p, pVal);
      }
    }

    return 0;
  }

  /**
   * Creates a new instance of the red box TF. The box ID is the key in a map. If the class cannot be loaded, the Manager loads the void interpretation instead.
   * @param id Id of the box.
   * @param className ClassName of the transfer function instance to be loaded.
   * @return 0 if the TF instance is loaded.
   */
  public int newTF(String id, String className)
  {
    String parentId;
    AbstractInterpretation tf;
    BoxProperties props;

    // Base and trivial verifications. Other verifications will be needed before entering the manager.
    parentId= this.parents.get(id);
    if (!this.properties.containsKey(id))
    {
      errorStatus= true;
      errorLog+= "ERROR: There are no properties for the specified box (" + id + ").\n";
      return -1;
    }
    if (parentId != null && !this.properties.containsKey(parentId))
    {
      errorStatus= true;
      errorLog+= "ERROR: The parentId is not null and there is no properties for parent of the specified box (" + id + ").\n";
      return -2;
    }
    if (className.trim().isEmpty())
    {
      errorStatus= true;
      errorLog+= "ERROR: className is empty (" + id + ").\n";
      return -3;
    }
    // The parent's transfer function must be created first, so boxes are registered top-down.
    if (parentId != null && !this.interpretationClasses.containsKey(parentId))
    {
      errorStatus= true;
      errorLog+= "ERROR: There is no transfer function for parent of the specified box (" + id + ").\n";
      return -4;
    }

    // New TF loading.
    try
    {
      loadClass(className);
      tf= (AbstractInterpretation) this.loadedClasses.get(className).newInstance();
    }
    catch (Exception e)
    {
      // Any loading or cast failure falls back to a no-op function and logs only a warning,
      // leaving errorStatus unchanged.
      tf= new VoidInterpretation();
      errorLog+= "WARNING: unable to load " + className + ".\n";
    }

    // New properties
    props= this.properties.get(id);
    tf.setProperties(props);
    this.interpretationClasses.put(id, tf);
    if (parentId != null)
    {
      tf.setParent(this.properties.get(parentId));
      // The child registers its properties with the parent function so the parent can reach them.
      this.interpretationClasses.get(parentId).addInternalBox(props);
    }
    return 0;
  }

  /**
   * Sets the parent of a given box in the global parent map of the manager.
   * @param id Id of the box.
   * @param parentId Id of the parent of the box.
   */
  public void setParent(String id, String parentId)
  {
    this.parents.put(id, parentId);
  }

  /**
   * Sets depending on a type the connector between a source port and a target port. Types are: <ul>
   * <li>0 : output-output source but with target input
   * <li>1 : output-output source and target
   * <li>2 : input-input source but with target output
   * <li>3 : input-input source and target
   * </ul>
   * @param srcBox ID of the source box.
   * @param srcPort Port defined as the source.
   * @param trgBox ID of the target box.
   * @param trgPort Port defined as the target.
   * @param type Type of connection (0: out-out //in, 1: out-out, 2: in-in //out, 3: in-in).
   * @return 0 if success, -1 if one of the properties does not exist, -2 if the source port does not exist, -3 if the type is invalid.
   */
  public int setConnector(String srcBox, String srcPort, String trgBox, String trgPort, int type)
  {
    // First, verify the properties and ID's.
    if (!this.properties.containsKey(srcBox) || !this.properties.containsKey(trgBox))
    {
      errorStatus= true;
      errorLog+= "ERROR: Some of the boxes' properties does not exist.\n";
      return -1;
    }
    switch (type)
    {
      case 0:
      {
        if (!this.properties.get(srcBox).containsOutputPort(srcPort))
        {
          errorStatus= true;
          errorLog+= "ERROR: Some of the ports do not exist.\n";
          return -2;
        }
        // The target port is given the source's map itself, so later writes through either port
        // are seen by both.
        this.properties.get(trgBox).setInputPropertiesObject(trgPort, this.properties.get(srcBox).getOutputProperties(srcPort));
        break;
      }
      case 1:
      {
        if (!this.properties.get(srcBox).containsOutputPort(srcPort))
        {
          errorStatus= true;
          errorLog+= "ERROR: Some of the ports do not exist.\n";
          return -2;
        }
        this.properties.get(trgBox).setOutputPropertiesObject(trgPort, this.properties.get(srcBox).getOutputProperties(srcPort));
        break;
      }
      case 2:
      {
        if (!this.properties.get(srcBox).containsInputPort(srcPort))
        {
          errorStatus= true;
          errorLog+= "ERROR: Some of the ports do not exist.\n";
          return -2;
        }
        this.properties.get(trgBox).setInputPropertiesObject(trgPort, this.properties.get(srcBox).getInputProperties(srcPort));
        break;
      }
      case 3:
      {
        if (!this.properties.get(srcBox).containsInputPort(srcPort))
        {
          errorStatus= true;
          errorLog+= "ERROR: Some of the ports do not exist.\n";
          return -2;
        }
        this.properties.get(trgBox).setOutputPropertiesObject(trgPort, this.properties.get(srcBox).getInputProperties(srcPort));
        break;
      }
      default:
      {
        errorStatus= true;
        errorLog+= "ERROR: The connector type is invalid.\n";
        return -3;
      }
    }
    return 0;
  }

  /**
   * Initializes the properties of this manager for the given class name.
   * @param className Name of the class to execute.
   * @return 0 if the properties are initialized.
   */
  public int init(String className)
  {
    AbstractInit in;

    try
    {
      loadClass(className);
      in= (AbstractInit) this.loadedClasses.get(className).newInstance();
    }
    catch (Exception e)
    {
      errorLog+= "WARNING: unable to load " + className + ".\n";
      in= new VoidInit();
    }
    // Init code always works on box "0"; if it was never created the init receives null.
    in.setPropertiesObject(properties.get("0"));
    in.init();
    return 0;
  }

  /**
   * Executes the transfer function of the box of the given id.
   * @param id Id of the box stored in the manager.
   * @return 0 if the TF executes, -1 if there is no TF initialized.
   */
  public int compute(String id)
  {
    AbstractInterpretation inter;

    // Ensure if the TF is initialized
    if (!this.interpretationClasses.containsKey(id))
    {
      errorStatus= true;
      errorLog+= "ERROR: There is no interpretation for the specified box (" + id + ").\n";
      return -1;
    }

    // Execute TF
    inter= this.interpretationClasses.get(id);
    inter.compute();

    return 0;
  }

  /**
   * Collects the "ERRORS" property of the boxes, one message per line.
   * @return The error messages, or a generic message if the manager itself is in error.
   */
  @SuppressWarnings("unchecked")
  public String errorMsgs()
  {
    StringBuffer result;
    List<String> errors;
    List<String> boxErrors;

    result= new StringBuffer();
    // A manager error hides the per-box messages and returns only a generic line.
    if (!this.errorStatus)
    {
      errors= new LinkedList<String>();
      for (BoxProperties props : this.properties.values())
      {
        boxErrors= (List<String>)props.getBoxProperty("ERRORS");
        if (boxErrors != null)
          errors.addAll(boxErrors);
      }
      for (String s : errors)
      {
        result.append(s);
        result.append("\n");
      }
    }
    else
      result.append("There was an error!\n");

    return result.toString();
  }

  /**
   * Call the toString method of the BoxProperties of the specified box if it exists.
   * @param id Id of the box to test.
   * @return toString of the BoxProperties object, or empty String.
   */
  public String propertiesToString(String id)
  {
    if (this.properties.get(id) != null)
      return this.properties.get(id).toString();
    else
      return "";
  }

  /**
   * This method verifies if user-defined preconditions leads to errors. In fact, it tests the "ERRORS" property of each box and deducts th general status which is true or false.
   * @return True if the pre-conditions are verified, false otherwise.
   */
  @SuppressWarnings("unchecked")
  public boolean checkPreConditions()
  {
    BoxProperties props;
    List<String> errors;

    // A manager in error fails the pre-conditions at once, like any box "ERRORS" list.
    if (this.errorStatus)
      return false;
    for (Iterator<BoxProperties> iterator= this.properties.values().iterator(); iterator.hasNext();)
    {
      props= iterator.next();
      errors= (List<String>)props.getBoxProperty("ERRORS");
      if (errors != null && errors.size() != 0)
        return false;
    }

    return true;
  }
}
