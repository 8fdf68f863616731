package train;

import java.util.List;

import rs.lib.mp.pixi.PixiPoint;

import kotlin.Pair;

import collections.CollectionUtils;

import util.WeightedList;

/**
 * Static tables for the terrain. Every getter returns the shared instance, so a caller who mutates
 * a point, list or array changes it for all users.
 */
public final class TerrainConfig {
    public static final List<String> solidTypes;

    /**
     * Point coordinates are fixed offsets used elsewhere; each is read only through its getter.
     */
    private static final PixiPoint pointOne = new PixiPoint(23.75f, -99.9f);
    private static final PixiPoint pointTwo = new PixiPoint(23.7f, -97.55f);
    private static final PixiPoint pointThree = new PixiPoint(10.55f, -86.05f);
    private static final PixiPoint pointFour = new PixiPoint(45.0f, -107.0f);
    private static final PixiPoint pointFive = new PixiPoint(11.65f, -116.25f);
    private static final PixiPoint pointSix = new PixiPoint(116.0f, 39.0f);
    private static final PixiPoint pointSeven = new PixiPoint(11.65f, -47.4f);
    private static final PixiPoint pointEight = new PixiPoint(11.65f, -99.05f);
    private static final PixiPoint pointNine = new PixiPoint(49.65f, -86.1f);
    private static final PixiPoint pointTen = new PixiPoint(21.55f, -73.45f);
    private static final PixiPoint pointEleven = new PixiPoint(11.65f, -98.9f);

    /**
     * Pair entries are weight then value. Weights are relative and do not sum to one here: 0.6 +
     * 0.4 + 1 + 1 + 1 + 0.2 = 4.2.
     */
    public static final WeightedList<String> containerTypes = new WeightedList<String>(new Pair[]{
            new Pair<Float, String>(Float.valueOf(0.6f), "openContainer"),
            new Pair<Float, String>(Float.valueOf(0.4f), "wood"),
            new Pair<Float, String>(Float.valueOf(1.0f), "tank"),
            new Pair<Float, String>(Float.valueOf(1.0f), "ntv"),
            new Pair<Float, String>(Float.valueOf(1.0f), "container"),
            new Pair<Float, String>(Float.valueOf(0.2f), "barrels")
    });

    /**
     * Weights sum to 6.8. The value "empty" appears in this list and also in the agri and solid
     * lists.
     */
    public static final WeightedList<String> liquidTypes = new WeightedList<String>(new Pair[]{
            new Pair<Float, String>(Float.valueOf(0.4f), "empty"),
            new Pair<Float, String>(Float.valueOf(0.1f), "well"),
            new Pair<Float, String>(Float.valueOf(1.0f), "oil"),
            new Pair<Float, String>(Float.valueOf(1.0f), "oink"),
            new Pair<Float, String>(Float.valueOf(1.0f), "milk"),
            new Pair<Float, String>(Float.valueOf(0.5f), "water"),
            new Pair<Float, String>(Float.valueOf(1.0f), "chem"),
            new Pair<Float, String>(Float.valueOf(0.5f), "alcohol"),
            new Pair<Float, String>(Float.valueOf(0.5f), "sulfuric"),
            new Pair<Float, String>(Float.valueOf(0.5f), "propane"),
            new Pair<Float, String>( Float.valueOf(0.3f), "vegOil")
    });

    /**
     * All eight weights are equal at 0.1, for a total of 0.8.
     */
    public static final WeightedList<String> agriTypes = new WeightedList<String>(new Pair[]{
            new Pair<Float, String>(Float.valueOf(0.1f), "empty"),
            new Pair<Float, String>(Float.valueOf(0.1f), "horizon"),
            new Pair<Float, String>(Float.valueOf(0.1f), "chinese"),
            new Pair<Float, String>(Float.valueOf(0.1f), "green"),
            new Pair<Float, String>(Float.valueOf(0.1f), "sunrise"),
            new Pair<Float, String>(Float.valueOf(0.1f), "colombos"),
            new Pair<Float, String>(Float.valueOf(0.1f), "wheat"),
            new Pair<Float, String>(Float.valueOf(0.1f), "bananas")
    });

    /**
     * Colours are packed RGB ints. Here the first has weight 1.0 and the second weight 0.5.
     */
    private static final WeightedList<Integer> colorsA = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(14341365)),
            new Pair<Float, Integer>(Float.valueOf(0.5f), Integer.valueOf(16777215))
    });

    private static final WeightedList<Integer> colorsB = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(6974058)),
            new Pair<Float, Integer>(Float.valueOf(0.5f), Integer.valueOf(13854611)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(15632944)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(2785476)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(5289836))
    });

    public static final WeightedList<String> hazardSymbols = new WeightedList<String>(new Pair[]{
            new Pair<Float, String>(Float.valueOf(1.0f), "atom"),
            new Pair<Float, String>(Float.valueOf(0.5f), "biohazard"),
            new Pair<Float, String>(Float.valueOf(0.5f), "scull")
    });

    private static final WeightedList<Integer> colorsC = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(5213879)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(3953788)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(5407310))
    });

    /**
     * A one-entry weighted list always yields its single value.
     */
    private static final WeightedList<Integer> colorsD = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(12299169))
    });
    /**
     * Shared by colorsE and paletteB, so changing it changes both.
     */
    private static final int colorTan = 11681866;

    private static final WeightedList<Integer> colorsE = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(colorTan))
    });

    /**
     * Used only by colorsF.
     */
    private static final int colorSlate = 5931355;

    private static final WeightedList<Integer> colorsF = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(colorSlate))
    });

    private static final WeightedList<Integer> colorsG = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(4625508))
    });

    /**
     * Despite the name, these are colour ints of the same kind as the palettes.
     */
    public static final Integer[] sizes = {Integer.valueOf(7816756), Integer.valueOf(5399106)};

    /**
     * Shared by paletteB and paletteC.
     */
    private static final int colorSky = 10915693;

    private static final int colorDeep = 6789014;
    /**
     * Plain arrays, not weighted, so callers pick entries by index.
     */
    private static final Integer[] paletteB = {
            Integer.valueOf(colorSky),
            Integer.valueOf(3564691),
            Integer.valueOf(colorTan),
            Integer.valueOf(colorDeep),
            Integer.valueOf(12991812),
            Integer.valueOf(1535340),
            Integer.valueOf(13593915)
    };
    private static final Integer[] paletteC = {
            Integer.valueOf(4023431),
            Integer.valueOf(5404238),
            Integer.valueOf(colorSky),
            Integer.valueOf(10388050),
            Integer.valueOf(6568748)
    };

    /** The tables under the names the cargo cars read them by. */
    public static final PixiPoint barrelsOffset = pointOne;
    public static final PixiPoint flatCarOffset = pointTwo;
    public static final PixiPoint coalOffset = pointThree;
    public static final PixiPoint containerOffset = pointFour;
    public static final PixiPoint ntvVanOffset = pointFive;
    public static final PixiPoint vanContainerOffset = pointSix;
    public static final PixiPoint sandOffset = pointSeven;
    public static final PixiPoint tankOffset = pointEight;
    public static final PixiPoint tankLogoOffset = pointNine;
    public static final PixiPoint woodOffset = pointTen;
    public static final PixiPoint polesOffset = pointEleven;
    public static final WeightedList<Integer> milkColors = colorsA;
    public static final WeightedList<Integer> chemColors = colorsB;
    public static final WeightedList<Integer> chineseColors = colorsC;
    public static final WeightedList<Integer> sunriseColors = colorsD;
    public static final WeightedList<Integer> colombosColors = colorsE;
    public static final WeightedList<Integer> wheatColors = colorsF;
    public static final WeightedList<Integer> bananasColors = colorsG;
    public static final Integer[] containerColors = paletteB;

    static {
        // A plain list with no weights, unlike the other type tables.
        List<String> types = CollectionUtils.listOf(new String[]{"empty", "coal", "sand"});
        solidTypes = types;
    }

    public static final PixiPoint getPointTen() {
        return pointTen;
    }

    public static final PixiPoint getPointOne() {
        return pointOne;
    }

    public static final PixiPoint getPointFour() {
        return pointFour;
    }

    public static final PixiPoint getPointSeven() {
        return pointSeven;
    }

    public static final PixiPoint getPointEight() {
        return pointEight;
    }

    public static final PixiPoint getPointEleven() {
        return pointEleven;
    }

    public static final PixiPoint getPointThree() {
        return pointThree;
    }

    public static final PixiPoint getPointTwo() {
        return pointTwo;
    }

    public static final PixiPoint getPointSix() {
        return pointSix;
    }

    public static final PixiPoint getPointFive() {
        return pointFive;
    }

    public static final PixiPoint getPointNine() {
        return pointNine;
    }

    public static final WeightedList<Integer> getColorsG() {
        return colorsG;
    }

    public static final WeightedList<Integer> getColorsB() {
        return colorsB;
    }

    public static final WeightedList<Integer> getColorsC() {
        return colorsC;
    }

    public static final WeightedList<Integer> getColorsE() {
        return colorsE;
    }

    public static final Integer[] getPaletteB() {
        return paletteB;
    }

    public static final WeightedList<Integer> getColorsA() {
        return colorsA;
    }

    public static final Integer[] getSizes() {
        return sizes;
    }

    public static final WeightedList<Integer> getColorsD() {
        return colorsD;
    }

    public static final WeightedList<Integer> getColorsF() {
        return colorsF;
    }

    public static final WeightedList<String> getAgriTypes() {
        return agriTypes;
    }

    public static final WeightedList<String> getHazardSymbols() {
        return hazardSymbols;
    }

    public static final List<String> getSolidTypes() {
        return solidTypes;
    }

    public static final WeightedList<String> getLiquidTypes() {
        return liquidTypes;
    }

    public static final WeightedList<String> getContainerTypes() {
        return containerTypes;
    }
}
