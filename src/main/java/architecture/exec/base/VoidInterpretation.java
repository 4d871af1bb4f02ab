package architecture.exec.base;

/**
 * Void transfer function class that does not modify any properties.
 */
public class VoidInterpretation extends AbstractInterpretation
{
  /**
   * Used as a fallback when a transfer function class cannot be loaded.
   */
  @Override
  public void compute()
  {}
}
