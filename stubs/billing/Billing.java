/*
 * Stand-in for the app store's billing service, which is not rebuilt here: every purchase
 * answers unpaid.
 */
package billing;

public class Billing {
	/** Returns true only when the purchase of that product was paid. */
	public boolean purchase(String product) {
		return false;
	}
}
