/*
 * Callback through which a slider reports its new amount as a float.
 */
package unnamed;

public interface SliderValueListener
{
    void onAmountChanged(float p1);
}
