/*
 * Holds one integer identifier as a public static, non-final field.
 */
package app.res.labels;

public abstract class StringResourceLabels
{
    public static int labelString7f0f00db=2131689691;
}
