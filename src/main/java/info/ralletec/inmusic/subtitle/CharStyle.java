package info.ralletec.inmusic.subtitle;

/**
 * Style of one piece of subtitle text, read by SubtitleView. Colors are ARGB, flags are 0 or 1,
 * margins are percentages of the subtitle layout.
 */
public class CharStyle {
    public int bgColor = 0;
    public int fgColor = 0;
    public int underline = 0;
    public int strikethrough = 0;
    public int bold = 0;
    public int italic = 0;
    public int subscript = 0;
    public int superscript = 0;
    /** One of the TypefaceStyle codes. */
    public int typeface = TypefaceStyle.undefined;
    /**
     * Factor on the text size; 1.0 keeps it unchanged.
     */
    public float relativeSize = 1.0f;
    public int leftMargin = 0;
    public int topMargin = 0;
    /**
     * Each style owns its Align, so changing one style's alignment leaves the others as they are.
     */
    public Align align = new Align();

    /**
     * horizontal: 1 center, 2 left, 3 right; vertical: 1 center, 4 top, 5 bottom; 0 sets no rule.
     */
    public static class Align {
        public int horizontal = 0;
        public int vertical = 0;
    }
}
