package yo.lib.mp.gl.landscape.context;

/** The shadows that the sun casts, that the clock's shadow is made from; nothing draws them, so it holds no values. */
public class ShadowData {
}
