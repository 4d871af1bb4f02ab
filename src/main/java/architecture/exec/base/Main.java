package architecture.exec.base;

/**
 * Class that is used to debug the base code.
 */
public class Main
{
  public static void main(String[] args)
  {
    Manager manager;

    manager= new Manager();
    for (String id : manager.properties.keySet())
    {
      System.out.println("Box " + id);
      // A new Manager holds no boxes, so this loop prints nothing unless boxes are added first.
      System.out.println(manager.properties.get(id).toString());
    }
  }
}
