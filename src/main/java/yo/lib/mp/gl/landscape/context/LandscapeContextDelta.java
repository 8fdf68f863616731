package yo.lib.mp.gl.landscape.context;

/** What changed in the landscape context; all means everything. */
public class LandscapeContextDelta {
    public boolean all;
    public boolean light;
    public boolean wind;
    public boolean weather;
    public boolean moment;
    public boolean play;
    public boolean location;
    /** The local date changed. */
    public boolean day;
    /**
     * apply's live tick puts a MomentModelDelta here. Nothing in this class reads it.
     */
    public Object momentDelta;

    /** The moment's part of the change: this delta when the moment changed, else null. */
    public LandscapeContextDelta getMomentModelDelta() {
        // Returns this delta itself, not momentDelta.
        return moment || all ? this : null;
    }

    /** The light changed (or everything did). */
    public boolean getLightChanged() {
        return light || all;
    }

    /** The weather changed (or everything did). */
    public boolean getWeatherChanged() {
        return weather || all;
    }

    public static LandscapeContextDelta everything() {
        // Only all is set, so every getter here reads true except getTime. day is still set by
        // apply only when the date changes.
        LandscapeContextDelta delta = new LandscapeContextDelta();
        delta.all = true;
        return delta;
    }

    /** The time of day changed with the moment. */
    public boolean getTime() {
        // Unlike the other getters, this one does not count all.
        return moment;
    }

    /** The day may have changed: read as day by the date's listeners. */
    public boolean getDay() {
        // Read from all or moment, not from the day field that apply sets.
        return getDateChanged();
    }

    /** The place changed: what depends on it is laid out again. */
    public boolean getLocationChanged() {
        return all || location;
    }

    /** The colours of the moment changed: the light, the weather or the time of day. */
    public boolean getColorsChanged() {
        return all || light || moment || weather;
    }

    /** The date may have changed with the moment. */
    public boolean getDateChanged() {
        return all || moment;
    }

    @Override
    public String toString() {
        return "LandscapeContextDelta(all=" + all + ", light=" + light + ", wind=" + wind + ", weather=" + weather
            + ", moment=" + moment + ", day=" + day + ", play=" + play + ")";
    }
}
