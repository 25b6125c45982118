/*
 * Holds integer identifiers as public static fields of an abstract class, so callers read them
 * through the class name without an instance.
 */
package app.res.ids;

public abstract class StringResourceIds
{
   /**
    * Fields are not final, so any code may reassign them and later readers see the new value.
    */
   public static int string7f0f00e7=2131689703;
   public static int string7f0f00e8=2131689704;
   public static int string7f0f00e9=2131689705;
   public static int string7f0f00eb=2131689707;
   public static int string7f0f00ec=2131689708;
   public static int string7f0f00ed=2131689709;
   public static int string7f0f00ee=2131689710;
   public static int string7f0f00ef=2131689711;
   public static int string7f0f00f0=2131689712;
   public static int string7f0f00f1=2131689713;
   public static int string7f0f00f2=2131689714;
   public static int string7f0f00f3=2131689715;
   public static int string7f0f00f4=2131689716;
   public static int string7f0f00f5=2131689717;
   public static int string7f0f00f6=2131689718;
   public static int string7f0f00f7=2131689719;
   public static int string7f0f00f8=2131689720;
   public static int string7f0f0107=2131689735;
}
