package architecture.exec.base;

/**
 * Class that is used to debug the base code.
 */
public class Main
{
  /**
   * Runs a two-box CDAG with the caller's classes, as a caller does, then prints every box.
   * @param args Folder of the architecture classes, then folder of the data manager classes.
   */
  public static void main(String[] args)
  {
    Manager manager;

    manager= new Manager();
    manager.initClassLoader(args[0], args[1]);
    manager.newPropertiesObject("0", "in1", "factor=3");
    manager.newPropertiesObject("1", "out1", "factor=$factor");
    manager.setParent("1", "0");
    manager.updateParameters("1");
    manager.newTF("0", "architecture.exec.base.VoidInterpretation");
    manager.newTF("1", "ScaleInterpretation");
    manager.setConnector("0", "in1", "1", "in1", 2);
    manager.init("InputInit");
    manager.compute("1");
    for (String id : manager.properties.keySet())
    {
      System.out.println("Box " + id);
      System.out.println(manager.properties.get(id).toString());
    }
  }
}
