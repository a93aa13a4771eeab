/*
 * Callback that receives a chosen amount and its amount type code.
 */
package unnamed;

public interface AmountListener {
	public void onAmountChanged(float amount, int amountType);
}
