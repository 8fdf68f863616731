/*
 * A static table of train cargo data. It holds fixed PixiPoint offsets for placing cargo on cars,
 * WeightedList pools of cargo types, colours and hazard symbols, and plain Integer colour arrays.
 * Every public field can be read directly or through a matching getter, and each getter returns
 * the same shared object, not a copy. solidTypes is the only field filled in the static block, and
 * it is the only type pool without weights.
 */
package train;

import java.util.List;

import rs.lib.mp.pixi.PixiPoint;

import kotlin.Pair;

import collections.CollectionUtils;

import util.WeightedList;

public final class TerrainConfig {
    /**
     * A plain list with no weights, unlike the other type pools. It is assigned only in the static
     * block.
     */
    public static final List<String> solidTypes;

    /**
     * The offsets of the cargo on a car, in vector units.
     */
    public static final PixiPoint barrelsOffset = new PixiPoint(23.75f, -99.9f);
    public static final PixiPoint flatCarOffset = new PixiPoint(23.7f, -97.55f);
    public static final PixiPoint coalOffset = new PixiPoint(10.55f, -86.05f);
    public static final PixiPoint containerOffset = new PixiPoint(45.0f, -107.0f);
    public static final PixiPoint ntvVanOffset = new PixiPoint(11.65f, -116.25f);
    /**
     * This is the only offset with a positive y, and its x of 116 is the largest. Every other
     * offset has a negative y.
     */
    public static final PixiPoint vanContainerOffset = new PixiPoint(116.0f, 39.0f);
    public static final PixiPoint sandOffset = new PixiPoint(11.65f, -47.4f);
    public static final PixiPoint tankOffset = new PixiPoint(11.65f, -99.05f);
    public static final PixiPoint tankLogoOffset = new PixiPoint(49.65f, -86.1f);
    public static final PixiPoint woodOffset = new PixiPoint(21.55f, -73.45f);
    public static final PixiPoint polesOffset = new PixiPoint(11.65f, -98.9f);

    /**
     * Each Pair puts the Float weight first and the value second. The weights here sum to 4.2, and
     * tank, ntv and container each carry 1.0, five times the 0.2 of barrels.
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
     * "empty" is one of the picks, at 0.4. The weights sum to 6.8, and "well" at 0.1 is the
     * lightest, one tenth of oil, oink, milk or chem. "milk" and "chem" share their names with
     * milkColors and chemColors below.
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
     * All eight entries carry the same weight, 0.1, so none is favoured over another. chinese,
     * sunrise, colombos, wheat and bananas each have a colour list of matching name below; horizon
     * and green have none in this class.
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
     * The first colour carries 1.0, twice the weight of the second.
     */
    public static final WeightedList<Integer> milkColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(14341365)),
            new Pair<Float, Integer>(Float.valueOf(0.5f), Integer.valueOf(16777215))
    });

    /**
     * The weights are 1.0, 0.5 and three of 0.2, summing to 2.1. The first colour outweighs the
     * other four combined.
     */
    public static final WeightedList<Integer> chemColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(6974058)),
            new Pair<Float, Integer>(Float.valueOf(0.5f), Integer.valueOf(13854611)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(15632944)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(2785476)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(5289836))
    });

    /**
     * atom carries twice the weight of each of the other two symbols.
     */
    public static final WeightedList<String> hazardSymbols = new WeightedList<String>(new Pair[]{
            new Pair<Float, String>(Float.valueOf(1.0f), "atom"),
            new Pair<Float, String>(Float.valueOf(0.5f), "biohazard"),
            new Pair<Float, String>(Float.valueOf(0.5f), "scull")
    });

    /**
     * The first colour carries five times the weight of each of the others.
     */
    public static final WeightedList<Integer> chineseColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(5213879)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(3953788)),
            new Pair<Float, Integer>(Float.valueOf(0.2f), Integer.valueOf(5407310))
    });

    /**
     * With a single entry, this list can only yield that one colour. The same holds for the
     * colombos, wheat and bananas lists.
     */
    public static final WeightedList<Integer> sunriseColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(12299169))
    });
    /**
     * Shared by colombosColors and containerColors, so changing it changes both.
     */
    private static final int colorTan = 11681866;

    /**
     * Its only entry is colorTan, the same value as the third element of containerColors.
     */
    public static final WeightedList<Integer> colombosColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(colorTan))
    });

    /**
     * Used only by wheatColors.
     */
    private static final int colorSlate = 5931355;

    public static final WeightedList<Integer> wheatColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(colorSlate))
    });

    public static final WeightedList<Integer> bananasColors = new WeightedList<Integer>(new Pair[]{
            new Pair<Float, Integer>(Float.valueOf(1.0f), Integer.valueOf(4625508))
    });

    /**
     * The colours of an NTV van, of the same kind as the palettes.
     */
    public static final Integer[] ntvVanColors = {Integer.valueOf(7816756), Integer.valueOf(5399106)};

    /**
     * Shared by containerColors and paletteC.
     */
    private static final int colorSky = 10915693;

    /**
     * Used only in containerColors.
     */
    private static final int colorDeep = 6789014;
    /**
     * A plain array with no weights, holding seven colours at indices 0 to 6. colorSky sits at
     * index 0 and colorTan at index 2. getContainerColors returns this array itself, so writing
     * one of its elements changes it for every caller.
     */
    public static final Integer[] containerColors = {
            Integer.valueOf(colorSky),
            Integer.valueOf(3564691),
            Integer.valueOf(colorTan),
            Integer.valueOf(colorDeep),
            Integer.valueOf(12991812),
            Integer.valueOf(1535340),
            Integer.valueOf(13593915)
    };
    /**
     * Private and reachable only inside this class. Its five colours include colorSky at index 2.
     */
    private static final Integer[] paletteC = {
            Integer.valueOf(4023431),
            Integer.valueOf(5404238),
            Integer.valueOf(colorSky),
            Integer.valueOf(10388050),
            Integer.valueOf(6568748)
    };

    static {
        // The field initializers above never read solidTypes, so assigning it last in the static
        // block leaves nothing to observe it unset.
        List<String> types = CollectionUtils.listOf(new String[]{"empty", "coal", "sand"});
        solidTypes = types;
    }

    /**
     * This and every getter below returns the shared static instance, not a copy.
     */
    public static final PixiPoint getWoodOffset() {
        return woodOffset;
    }

    public static final PixiPoint getBarrelsOffset() {
        return barrelsOffset;
    }

    public static final PixiPoint getContainerOffset() {
        return containerOffset;
    }

    public static final PixiPoint getSandOffset() {
        return sandOffset;
    }

    public static final PixiPoint getTankOffset() {
        return tankOffset;
    }

    public static final PixiPoint getPolesOffset() {
        return polesOffset;
    }

    public static final PixiPoint getCoalOffset() {
        return coalOffset;
    }

    public static final PixiPoint getFlatCarOffset() {
        return flatCarOffset;
    }

    public static final PixiPoint getVanContainerOffset() {
        return vanContainerOffset;
    }

    public static final PixiPoint getNtvVanOffset() {
        return ntvVanOffset;
    }

    public static final PixiPoint getTankLogoOffset() {
        return tankLogoOffset;
    }

    public static final WeightedList<Integer> getBananasColors() {
        return bananasColors;
    }

    public static final WeightedList<Integer> getChemColors() {
        return chemColors;
    }

    public static final WeightedList<Integer> getChineseColors() {
        return chineseColors;
    }

    public static final WeightedList<Integer> getColombosColors() {
        return colombosColors;
    }

    /**
     * Returns the live array, so any element written through it changes containerColors for all
     * readers. getNtvVanColors behaves the same way.
     */
    public static final Integer[] getContainerColors() {
        return containerColors;
    }

    public static final WeightedList<Integer> getMilkColors() {
        return milkColors;
    }

    public static final Integer[] getNtvVanColors() {
        return ntvVanColors;
    }

    public static final WeightedList<Integer> getSunriseColors() {
        return sunriseColors;
    }

    public static final WeightedList<Integer> getWheatColors() {
        return wheatColors;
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
