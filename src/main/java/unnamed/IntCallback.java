/*
 * Declares a callback that receives one int value.
 */
package unnamed;

interface IntCallback
{
    void accept(int value);
}
