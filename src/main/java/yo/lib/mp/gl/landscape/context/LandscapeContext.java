package yo.lib.mp.gl.landscape.context;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.time.Moment;
import yo.lib.mp.model.location.EarthPosition;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * What the host gives a landscape: the moment, the location, the weather and the play state, with
 * the renderer whose ticker moves it. A change is applied through apply(delta), which tells the
 * listeners of onChange; night follows the sun at the moment and place.
 */
public class LandscapeContext {
    public final MpPixiRenderer renderer;
    /**
     * The same renderer as renderer, so either name gives the same ticker.
     */
    public final MpPixiRenderer engine;
    public final EventDispatcher<DeltaEvent> onChange = new EventDispatcher<>();
    /** The same signal as onChange, under the name the bikes listen on. */
    public final EventDispatcher<DeltaEvent> onDelta = onChange;
    private final EventDispatcher<Event> onPlayChange = new EventDispatcher<>();
    public final Moment moment = new Moment();
    public final MomentWeather weather = new MomentWeather();
    /** The shadows that the sun casts at the moment and place. */
    public final ShadowData shadowData = new ShadowData();
    private final LandscapeWeights weights = new LandscapeWeights();
    /**
     * Until setLocation is called, the place is Greenwich (51.48 N, 0 E) at time zone 0.
     */
    private LocationInfo location = new LocationInfo("0", "Greenwich", new EarthPosition(51.48f, 0f), 0f);
    private boolean play = true;
    // Sounds are read from the folder "sounds" of the working directory; a sound with no file there is silent.
    private sound.SoundManager soundManager = new sound.SoundManager(new java.io.File("sounds"));
    public final Feature decorations = new Feature(false);
    public final yo.lib.mp.model.landscape.eggHunt.EggHunt eggHunt = new yo.lib.mp.model.landscape.eggHunt.EggHunt(false);
    /** The host's switch of the decorative lights (garlands, bulbs). */
    public final lights.LightsModel lights = new lights.LightsModel();
    private final LightState lightState = new LightState(this);
    private final DateInfo dateInfo = new DateInfo(this);
    private java.time.LocalDate lastDate;
    /** The host's way of showing the landscape; some modes forbid leaving it (opening links). */
    public int mode = 0;
    public final Festival festival = new Festival(this);
    public final LandscapeMonitor monitor = new LandscapeMonitor();
    public final GroundState groundState = new GroundState(this);
    public final TimeOfDay timeOfDay = new TimeOfDay(this);
    private final SeasonProvider seasonProvider = new SeasonProvider(this);
    /** While the moment is made live, each second of it is applied as a change of the moment and its light. */
    private final rs.lib.mp.time.Timer liveTimer = new rs.lib.mp.time.Timer(1000L);

    public LandscapeContext(MpPixiRenderer renderer) {
        this.renderer = renderer;
        this.engine = renderer;
        // Night is set from the moment at construction, before any listener is added.
        updateLight();
        // The live timer is rechecked on every change of the moment and runs only while the moment
        // is live.
        moment.onChange.add(e -> liveTimer.setRunning(moment.isLive()));
        liveTimer.onTick.add(e -> {
            LandscapeContextDelta delta = new LandscapeContextDelta();
            delta.moment = true;
            delta.light = true;
            delta.momentDelta = new yo.lib.mp.model.location.moment.MomentModelDelta(false);
            // Each tick goes through apply, so night, the festival and the date are recomputed
            // every second.
            apply(delta);
        });
    }

    public MpPixiRenderer getRenderer() {
        return renderer;
    }

    public Moment getMoment() {
        return moment;
    }

    public MomentWeather getWeather() {
        return weather;
    }

    public MomentWeather weather() {
        return weather;
    }

    /** How many times faster than real time the landscape's time runs. */
    public float getTimeSpeed() {
        // Always 1: the landscape's time runs at real time.
        return 1f;
    }

    public void updateColorTransform(float[] ct, float distance) {
        LandscapeColorTransform.updateColorTransform(this, ct, distance, null);
    }

    public void updateColorTransform(float[] ct, float distance, String layer) {
        LandscapeColorTransform.updateColorTransform(this, ct, distance, layer);
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
        // Only the time zone follows here. Night and listeners wait for an apply(delta) with
        // location set.
        moment.setTimeZone(location.timeZone);
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // Setting the same value again changes nothing and sends no event.
        if (this.play == play) {
            return;
        }
        this.play = play;
        // The ticker stops while paused. onPlayChange is told before onChange.
        renderer.ticker.setRunning(play);
        onPlayChange.dispatch(new Event("playChange"));
        LandscapeContextDelta delta = new LandscapeContextDelta();
        delta.play = true;
        apply(delta);
    }

    public EventDispatcher<Event> getOnPlayChange() {
        return onPlayChange;
    }

    public LandscapeWeights getWeights() {
        return weights;
    }

    /** The stage the landscape is shown on; its ticker moves the landscape's parts, and holds while the context doesn't play. */
    public rs.lib.mp.pixi.Stage getStage() {
        return renderer.getStage();
    }

    public sound.SoundManager getSoundManager() {
        return soundManager;
    }

    public void setSoundManager(sound.SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public LightState getLightState() {
        return lightState;
    }

    public LightState getLight() {
        return lightState;
    }

    public DateInfo getDay() {
        return dateInfo;
    }

    /** Holiday mode: the host lets the landscape show its holiday decorations. */
    public boolean isHolidayMode() {
        return decorations.isEnabled();
    }

    public LightState getLighting() {
        return lightState;
    }

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    /** The host's seasons: the festive one (new year) is active or not. */
    public Festival getSeasons() {
        return festival;
    }

    public SeasonProvider getSeasonProvider() {
        return seasonProvider;
    }

    public SeasonProvider getSeasonInfo() {
        return seasonProvider;
    }

    public DateInfo calendar() {
        return dateInfo;
    }

    public DateInfo getCalendar() {
        return dateInfo;
    }

    public boolean canShowEggs() {
        return eggHunt.isEnabled();
    }

    public void computeTransform(float[] ct, float distance) {
        LandscapeColorTransform.updateColorTransform(this, ct, distance, null);
    }

    public void computeTransform(float[] ct, float distance, String layer) {
        LandscapeColorTransform.updateColorTransform(this, ct, distance, layer);
    }

    public boolean isNight() {
        return weather.isNight();
    }

    public float getWindSpeed() {
        return weather.wind.speed.getSafeValue();
    }

    /**
     * How high chimney smoke climbs before the wind lays it down, in landscape units: 200 in calm
     * air, half that at 1 m/s; NaN while the wind is unknown.
     */
    public float getSmokeHeight() {
        // For example, 3 m/s gives 50. getValue, unlike getSafeValue, lets an unknown speed
        // through as NaN.
        return 200f / (1f + weather.wind.speed.getValue());
    }

    /** The direction the wind blows from, in degrees; NaN in a calm, which blows from none. */
    public float windDirection() {
        // Callers such as the wind model and the wind sock read NaN as no direction.
        return getWindSpeed() == 0f ? Float.NaN : weather.wind.direction.getSafeValue();
    }

    /** Recomputes what follows from the moment and place, then tells the listeners. */
    public void apply(LandscapeContextDelta delta) {
        // Only a change of everything, the moment or the location recomputes night, the festival
        // and the date. A light-only delta does not.
        if (delta.all || delta.moment || delta.location) {
            updateLight();
            festival.update();
            java.time.LocalDate date = dateInfo.getLocalDate();
            // lastDate starts null, so the first such apply always marks a new day. The caller's
            // delta object gets day set to true.
            if (!date.equals(lastDate)) {
                lastDate = date;
                delta.day = true;
            }
        }
        // Dispatched even when nothing was recomputed.
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    /** The sun's height above the horizon in degrees, at the moment and location. */
    public float getSunElevation() {
        EarthPosition position = location.earthPosition;
        // Days since J2000, 12:00 UTC on 2000-01-01, which is 10957.5 days after the epoch.
        double days = moment.getTimeMs() / 86400000.0 - 10957.5;
        // The declination swings by ±23.44° over the year and is zero about 80 days in, near the
        // March equinox.
        double declination = Math.toRadians(23.44) * Math.sin(Math.toRadians(360.0 / 365.24 * (days - 80.0)));
        // floorMod keeps the hours within 0..24 for moments before 1970 too.
        double utcHours = Math.floorMod(moment.getTimeMs(), 86400000L) / 3600000.0;
        // The hour angle is 0 at solar noon: at longitude 0 and 12:00 UTC the sun stands highest.
        double hourAngle = Math.toRadians((utcHours + position.longitude / 15.0 - 12.0) * 15.0);
        double latitude = Math.toRadians(position.latitude);
        double sin = Math.sin(latitude) * Math.sin(declination)
            + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle);
        return (float) Math.toDegrees(Math.asin(sin));
    }

    /** How much daylight falls: 1 with the sun 6 degrees up or higher, 0.3 from 6 degrees below. */
    public float getDaylight() {
        // For example, the sun on the horizon gives k 0.5 and daylight 0.65.
        float k = (getSunElevation() + 6f) / 12f;
        return 0.3f + 0.7f * Math.max(0f, Math.min(1f, k));
    }

    public void computeColorTransform(float[] ct, float distance) {
        computeColorTransform(ct, distance, null);
    }

    /**
     * Fills the colour transform (red, green, blue, alpha multipliers, then the offsets, 0..1) of a
     * thing at the given distance (metres) in the given layer: it darkens as the daylight falls and
     * far things fade into the air. The "light" layer is what shines by itself: at night it stays lit.
     */
    public void computeColorTransform(float[] ct, float distance, String layer) {
        // The "light" layer stays at 1 only at night. By day it darkens with the daylight like any
        // other layer.
        float light = "light".equals(layer) && isNight() ? 1f : getDaylight();
        // Haze reaches its cap of 0.3 at 1500 m and fades with the daylight. A NaN distance gets
        // no haze. For example, 1000 m in full daylight gives multipliers 0.8 and offsets 0.15,
        // 0.164 and 0.18.
        float haze = Float.isNaN(distance) ? 0f : Math.min(0.3f, distance / 5000f) * getDaylight();
        float[] air = {0.75f, 0.82f, 0.9f};
        for (int i = 0; i < 3; i++) {
            ct[i] = light * (1f - haze);
            ct[4 + i] = haze * air[i];
        }
        // Alpha stays unchanged, with multiplier 1 and offset 0.
        ct[3] = 1f;
        ct[7] = 0f;
    }

    private void updateLight() {
        // Night begins where civil twilight ends, with the sun 6 degrees below the horizon.
        weather.setNight(getSunElevation() < -6f);
    }
}
