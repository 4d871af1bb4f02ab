package architecture.exec.base;

/**
 * Void init class that does not modify any properties.
 */
public class VoidInit extends AbstractInit
{
  /**
   * Used as a fallback when the init class cannot be loaded.
   */
  @Override
  public void init()
  {}
}
