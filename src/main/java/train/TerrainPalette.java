/*
 * Holds one four-colour Integer array, exposed both as a public field and through getPalette,
 * which returns that same array.
 */
package train;

public final class TerrainPalette {
    public static final Integer[] palette = {
            Integer.valueOf(8139057),
            Integer.valueOf(8923947),
            Integer.valueOf(7878712),
            Integer.valueOf(7418161)
    };

    public static final Integer[] getPalette() {
        return palette;
    }
}
