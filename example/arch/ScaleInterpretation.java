import architecture.exec.base.AbstractInterpretation;

/**
 * Example transfer function of the caller: multiplies the "value" of input port "in1" by the
 * parameter "factor" and writes the product to the "value" of output port "out1".
 */
public class ScaleInterpretation extends AbstractInterpretation
{
  /**
   * Writes the product, or adds an error when the input port has no value.
   */
  @Override
  public void compute()
  {
    Object value;

    value= getInputProperty("in1", "value");
    // The Integer cast and parseInt require an Integer input value and a numeric "factor";
    // anything else throws.
    if (value == null)
      addError("no value on input port in1");
    else
      setOutputProperty("out1", "value", (Integer) value * Integer.parseInt(getAddParam("factor")));
  }
}
