/*
 * Declares a read-write text value with a getter and a setter.
 */
package unnamed;

interface StringProperty
{
    String getText();
    void setText(String value);
}
