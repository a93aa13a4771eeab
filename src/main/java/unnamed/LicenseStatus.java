/*
 * The three possible outcomes of a license check: licensed, not licensed, retry.
 */
package unnamed;

public enum LicenseStatus {
	LICENSED, NOT_LICENSED, RETRY;
}
