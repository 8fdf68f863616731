package rs.lib.mp.pixi;

/** The root of the display tree's classes. */
public class PixiObject {
}
