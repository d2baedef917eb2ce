/*
 * Integer codes for the font family that SubtitleView's SetSpan turns into a TypefaceSpan.
 */
package info.ralletec.inmusic.subtitle;

public class TypefaceStyle {
    public static final int  undefined = 0;
    public static final int  monospace = 1;
    public static final int  serif = 2;
    public static final int sansserif = 3;
}
