package app.attr;

/**
 * Abstract, so it is never instantiated. It only holds the static array.
 */
public abstract class AttrIds {

    // Styleable attribute ids, framework ones first, then the app's own
    public static final int[] themeAttributes = new int[] {16842948, 16842987, 16842993, 2130968801, 2130968802, 2130968803, 2130968804,
            2130968805, 2130968875, 2130969082, 2130969105, 2130969116};
}
