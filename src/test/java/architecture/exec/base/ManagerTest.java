package architecture.exec.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the Manager as its caller does, with the example's classes compiled off the test classpath.
 */
public class ManagerTest
{
  /**Folders the example classes are compiled into.*/
  @ClassRule
  public static TemporaryFolder folder= new TemporaryFolder();
  /**Folder of the compiled example transfer function.*/
  private static String arch;
  /**Folder of the compiled example init class.*/
  private static String dm;

  /**
   * Compiles the example's classes into two temporary folders.
   * @throws Exception If a folder cannot be made.
   */
  @BeforeClass
  public static void compileExamples() throws Exception
  {
    arch= compile("example/arch/ScaleInterpretation.java");
    dm= compile("example/dm/InputInit.java");
  }

  /**
   * Compiles one source file against the library's classes.
   * @param source Path of the source file.
   * @return The folder holding the compiled class.
   * @throws Exception If the folder or the library's location cannot be had.
   */
  private static String compile(String source) throws Exception
  {
    String out;
    String classes;

    out= folder.newFolder().getPath();
    // This is the folder or jar holding Manager, so the examples compile against the base classes
    // without being on the test classpath.
    classes= new File(Manager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // The run returns 0 only on a clean compile. Null streams send diagnostics to System.err.
    // getSystemJavaCompiler needs a JDK.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", out, source));
    return out;
  }

  /**
   * A manager with box "0" (input port in1, parameter f=3) and its child box "1" (output port out1,
   * factor inherited from f), both with a transfer function, box "1" reading box "0"'s in1.
   * @return The manager.
   */
  private static Manager twoBoxes()
  {
    Manager manager;

    manager= new Manager();
    // The examples are loaded by simple class name from these two folders, transfer functions
    // first, then init classes.
    manager.initClassLoader(arch, dm);
    manager.newPropertiesObject("0", "in1", "f=3");
    manager.newPropertiesObject("1", "out1", "factor=$f");
    manager.setParent("1", "0");
    // This must come after setParent, since "$f" is resolved from the parent; box "1" then holds
    // factor=3.
    manager.updateParameters("1");
    // Box "0" gets a transfer function first; newTF on a child whose parent has none returns -4.
    manager.newTF("0", "architecture.exec.base.VoidInterpretation");
    manager.newTF("1", "ScaleInterpretation");
    // Type 2 hands box "1" box "0"'s own in1 map, so values set on box "0" later are seen by box
    // "1".
    manager.setConnector("0", "in1", "1", "in1", 2);
    return manager;
  }

  /**
   * Box "0" gets input ports, other boxes output ports, and the parameter string is parsed.
   */
  @Test
  public void describesBoxes()
  {
    Manager manager;
    Map<String, String> params;

    manager= new Manager();
    manager.newPropertiesObject("0", "i", "");
    // A quoted value keeps its commas and escaped quote, and a bare key maps to null.
    // "mode:parent=v" keeps only "mode". Empty and blank entries are dropped, and "z=k=w" splits
    // at the first '='.
    manager.newPropertiesObject("1", "a,b", "x='p,q', y='it\\'s,', flag,mode:parent=v,,z=k=w, ");
    assertTrue(manager.properties.get("0").containsInputPort("i"));
    assertFalse(manager.properties.get("0").containsOutputPort("i"));
    assertTrue(manager.properties.get("1").containsOutputPort("b"));
    assertFalse(manager.properties.get("1").containsInputPort("a"));
    params= manager.properties.get("1").getAddParams();
    assertEquals("{flag=null, mode=v, x='p,q', y='it\\'s,', z=k=w}", params.toString());
    assertTrue(manager.properties.get("0").getAddParams().isEmpty());
  }

  /**
   * "$name" values are taken from the parent; each missing piece has its error code and log line.
   */
  @Test
  public void updatesInheritedParameters()
  {
    Manager manager;

    manager= new Manager();
    manager.newPropertiesObject("0", "", "f=3,n");
    manager.newPropertiesObject("1", "", "g=$f,h=plain,e");
    manager.setParent("1", "0");
    // Box "0" needs no parent here, while parentless box "2" below gives -2.
    assertEquals(0, manager.updateParameters("0"));
    assertEquals(0, manager.updateParameters("1"));
    assertEquals("{e=null, g=3, h=plain}", manager.properties.get("1").getAddParams().toString());
    assertFalse(manager.getErrorStatus());

    manager.newPropertiesObject("2", "", "");
    manager.newPropertiesObject("3", "", "k=$n");
    manager.setParent("3", "0");
    assertEquals(-1, manager.updateParameters("9"));
    // Box "2" has no parent set.
    assertEquals(-2, manager.updateParameters("2"));
    // "n" exists on the parent but has no value, which counts as not defined.
    assertEquals(-3, manager.updateParameters("3"));
    assertTrue(manager.getErrorStatus());
    assertEquals("ERROR: There are no properties for the specified box (9).\n"
        + "ERROR: There are no properties for the parent of the specified box (2).\n"
        + "ERROR: There is an inherited attribute (n) not defined on parent of the specified box (3).\n", manager.getErrorLog());
  }

  /**
   * A class from the class folders becomes the box's transfer function, attached to its parent;
   * an unknown one falls back to VoidInterpretation with a warning.
   */
  @Test
  public void loadsTransferFunctions()
  {
    Manager manager;
    AbstractInterpretation tf;

    manager= twoBoxes();
    tf= manager.interpretationClasses.get("1");
    assertEquals("ScaleInterpretation", tf.getClass().getName());
    assertSame(manager.properties.get("1"), tf.getProperties());
    manager.properties.get("0").setBoxProperty("p", "parent");
    // The parent's properties are read live, after the transfer function was made.
    assertEquals("parent", tf.getParentProperty("p"));

    manager.newPropertiesObject("2", "", "");
    // A class that cannot be loaded is only a warning: the return is still 0 and the error status
    // stays false.
    assertEquals(0, manager.newTF("2", "NoSuchClass"));
    assertEquals(VoidInterpretation.class, manager.interpretationClasses.get("2").getClass());
    assertEquals("WARNING: unable to load NoSuchClass.\n", manager.getErrorLog());
    assertFalse(manager.getErrorStatus());
  }

  /**
   * newTF's error codes, each with its log line.
   */
  @Test
  public void rejectsTransferFunctions()
  {
    Manager manager;

    manager= new Manager();
    manager.newPropertiesObject("1", "", "");
    manager.newPropertiesObject("2", "", "");
    manager.newPropertiesObject("3", "", "");
    // Parent "9" has no properties, which gives -2.
    manager.setParent("1", "9");
    // Parent "2" has properties but no transfer function, which gives -4.
    manager.setParent("3", "2");
    assertEquals(-1, manager.newTF("9", "X"));
    assertEquals(-2, manager.newTF("1", "X"));
    // A blank class name counts as empty.
    assertEquals(-3, manager.newTF("2", " "));
    assertEquals(-4, manager.newTF("3", "X"));
    assertTrue(manager.getErrorStatus());
    assertEquals("ERROR: There are no properties for the specified box (9).\n"
        + "ERROR: The parentId is not null and there is no properties for parent of the specified box (1).\n"
        + "ERROR: className is empty (2).\n"
        + "ERROR: There is no transfer function for parent of the specified box (3).\n", manager.getErrorLog());
  }

  /**
   * Each connector type gives the target the source's own port map; bad boxes, ports and types
   * are refused.
   */
  @Test
  public void connectsPorts()
  {
    Manager manager;
    BoxProperties out;
    BoxProperties in;
    BoxProperties trg;

    manager= new Manager();
    manager.newPropertiesObject("0", "i", "");
    manager.newPropertiesObject("1", "o", "");
    manager.newPropertiesObject("2", "", "");
    in= manager.properties.get("0");
    out= manager.properties.get("1");
    trg= manager.properties.get("2");
    in.setInputProperty("i", "v", "in");
    out.setOutputProperty("o", "v", "out");
    assertEquals(0, manager.setConnector("1", "o", "2", "t0", 0));
    assertEquals(0, manager.setConnector("1", "o", "2", "t1", 1));
    // Types 0 to 3 map output to input, output to output, input to input and input to output.
    assertEquals(0, manager.setConnector("0", "i", "2", "t2", 2));
    assertEquals(0, manager.setConnector("0", "i", "2", "t3", 3));
    assertEquals("out", trg.getInputProperty("t0", "v"));
    assertEquals("out", trg.getOutputProperty("t1", "v"));
    assertEquals("in", trg.getInputProperty("t2", "v"));
    assertEquals("in", trg.getOutputProperty("t3", "v"));
    assertFalse(manager.getErrorStatus());

    assertEquals(-1, manager.setConnector("1", "o", "9", "t", 0));
    // Type 1 needs an output port on the source, and box "0" has only inputs.
    assertEquals(-2, manager.setConnector("0", "i", "2", "t", 1));
    // Type 3 needs an input port on the source, and box "1" has only outputs.
    assertEquals(-2, manager.setConnector("1", "o", "2", "t", 3));
    assertEquals(-3, manager.setConnector("1", "o", "2", "t", 4));
    assertTrue(manager.getErrorStatus());
    assertEquals("ERROR: Some of the boxes' properties does not exist.\n"
        + "ERROR: Some of the ports do not exist.\n"
        + "ERROR: Some of the ports do not exist.\n"
        + "ERROR: The connector type is invalid.\n", manager.getErrorLog());
  }

  /**
   * The caller's init class sets box "0"; an unknown one falls back to VoidInit with a warning.
   */
  @Test
  public void runsInit()
  {
    Manager manager;

    manager= twoBoxes();
    // The VoidInit fallback sets nothing, so in1 stays null.
    assertEquals(0, manager.init("NoSuchInit"));
    assertNull(manager.properties.get("0").getInputProperty("in1", "value"));
    assertEquals("WARNING: unable to load NoSuchInit.\n", manager.getErrorLog());
    assertEquals(0, manager.init("InputInit"));
    assertEquals(14, manager.properties.get("0").getInputProperty("in1", "value"));
  }

  /**
   * compute runs the box's transfer function over its input port and parameter; a box without one
   * gives -1.
   */
  @Test
  public void computesBox()
  {
    Manager manager;

    manager= twoBoxes();
    // This is set after the connector and is still seen through the shared map: 5 × 3 = 15.
    manager.properties.get("0").setInputProperty("in1", "value", 5);
    assertEquals(0, manager.compute("1"));
    assertEquals(15, manager.properties.get("1").getOutputProperty("out1", "value"));
    assertEquals(-1, manager.compute("9"));
    assertTrue(manager.getErrorStatus());
    assertEquals("ERROR: There is no interpretation for the specified box (9).\n", manager.getErrorLog());
  }

  /**
   * Box errors are listed and fail the pre-conditions; a manager error gives the generic line and
   * fails them too.
   */
  @Test
  public void reportsErrors()
  {
    Manager manager;

    manager= twoBoxes();
    assertTrue(manager.checkPreConditions());
    // Box "0"'s in1 has no value yet, so ScaleInterpretation adds a box error.
    manager.compute("1");
    assertEquals("ScaleInterpretation : no value on input port in1\n", manager.errorMsgs());
    assertFalse(manager.checkPreConditions());

    manager= new Manager();
    manager.newPropertiesObject("0", "", "");
    // A manager error shows only the generic line in errorMsgs.
    assertEquals(-2, manager.setConnector("0", "x", "0", "y", 2));
    assertEquals("There was an error!\n", manager.errorMsgs());
    assertFalse(manager.checkPreConditions());
  }

  /**
   * propertiesToString gives the JSON-like text of a box, empty ports included, and "" for an
   * unknown box.
   */
  @Test
  public void dumpsProperties()
  {
    Manager manager;

    manager= new Manager();
    manager.newPropertiesObject("0", "in1", "");
    manager.newPropertiesObject("1", "out1,out2", "a=1,b");
    // The connector adds input port in1 to box "1", shown as an empty map in the dump.
    manager.setConnector("0", "in1", "1", "in1", 2);
    manager.properties.get("1").setBoxProperty("p", 2);
    manager.properties.get("1").setOutputProperty("out1", "v", 3);
    manager.properties.get("1").setOutputProperty("out1", "w", 4);
    // Keys come out sorted, every value is quoted text, and a bare parameter prints as "null".
    assertEquals("{\n\t\"AdditionalParameters\" : {\n\t\t\"a\" : \"1\",\n\t\t\"b\" : \"null\"\n\t},\n"
        + "\t\"BoxProperties\" : {\n\t\t\"p\" : \"2\"\n\t},\n"
        + "\t\"InputProperties\" : {\n\t\t\"in1\" : {\n\t\t}\n\t},\n"
        + "\t\"OutputProperties\" : {\n\t\t\"out1\" : {\n\t\t\t\"v\" : \"3\",\n\t\t\t\"w\" : \"4\"\n\t\t},\n"
        + "\t\t\"out2\" : {\n\t\t}\n\t}\n}\n", manager.propertiesToString("1"));
    assertEquals("{\n\t\"AdditionalParameters\" : {\n\t},\n\t\"BoxProperties\" : {\n\t},\n"
        + "\t\"InputProperties\" : {\n\t\t\"in1\" : {\n\t\t}\n\t},\n"
        + "\t\"OutputProperties\" : {\n\t}\n}\n", manager.propertiesToString("0"));
    assertEquals("", manager.propertiesToString("9"));
  }

  /**
   * Main runs the example end to end and prints both boxes, the inner one holding the computed
   * value.
   */
  @Test
  public void mainRunsExample()
  {
    ByteArrayOutputStream printed;
    PrintStream stdout;

    printed= new ByteArrayOutputStream();
    stdout= System.out;
    // Output is autoflushed, and System.out is restored in finally so a throwing main does not
    // leave later tests writing into the buffer.
    System.setOut(new PrintStream(printed, true));
    try
    {
      Main.main(new String[] {arch, dm});
    }
    finally
    {
      System.setOut(stdout);
    }
    assertTrue(printed.toString().contains("Box 0\n"));
    // (?s) lets .* cross newlines, so the match covers box "1"'s whole dump.
    assertTrue(printed.toString().matches("(?s).*Box 1\n.*\"out1\" : \\{\n\t\t\t\"value\" : \"42\"\n.*"));
  }
}
