import architecture.exec.base.AbstractInit;

/**
 * Example init class of the caller: sets the global input of box "0".
 */
public class InputInit extends AbstractInit
{
  /**
   * Sets the "value" of input port "in1".
   */
  @Override
  public void init()
  {
    // An Integer is required, because ScaleInterpretation casts the input value to Integer.
    setInputProperty("in1", "value", 14);
  }
}
