package yo.lib.mp.model.weather;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** The weather at a moment: temperature, wind and sky. */
public class MomentWeather {
    /** A measured value; NaN when unknown. */
    public static class Value {
        /**
         * NaN, not zero, marks an unknown value, so a real reading of 0 stays distinct from a
         * missing one.
         */
        public float value = Float.NaN;

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        /** The value is known (not NaN). */
        public boolean isProvided() {
            return !Float.isNaN(value);
        }

        /**
         * An unknown value reads as 0 here, so check isProvided first wherever a 0 would mislead.
         */
        public float getSafeValue() {
            return Float.isNaN(value) ? 0f : value;
        }
    }

    /** A value named by a word, such as the clouds mode "fair" or "overcast". */
    public static class Word {
        public String value;

        public Word(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class Wind {
        /** Metres a second. */
        public final Value speed = new Value();
        /** Degrees the wind blows from. */
        public final Value direction = new Value();
    }

    /** What falls from the sky: the mode "no", "rain", "snow" or "hail". */
    public static class Precipitation {
        public String mode = "no";

        /** Something falls. */
        public boolean have() {
            // A null mode counts as nothing falling, the same as "no".
            return mode != null && !"no".equals(mode);
        }

        public boolean isRain() {
            return "rain".equals(mode);
        }

        public boolean isHail() {
            return "hail".equals(mode);
        }
    }

    public static class Sky {
        public final Precipitation precipitation = new Precipitation();
        public final Word clouds = new Word("fair");
        /**
         * There is no next clouds mode, so the value is null, until a transition is set.
         */
        public final Word cloudsNext = new Word(null);
        public float cloudsTransitionPhase = 0f;

        /** How far the clouds have gone from this mode toward the next, 0..1. */
        public float getCloudsTransitionPhase() {
            return cloudsTransitionPhase;
        }
    }

    public final EventDispatcher<Event> changed = new EventDispatcher<>();
    public final Value temperature = new Value();
    public final Value feelsLikeTemperature = new Value();
    public final Wind wind = new Wind();
    public final Sky sky = new Sky();
    /**
     * These are the same objects as sky.clouds and sky.cloudsNext, not copies, so a write through
     * either name shows in both.
     */
    public final Word clouds = sky.clouds;
    public final Word cloudsNext = sky.cloudsNext;
    private boolean night = false;
    private boolean expired = false;

    /** Weather is on: something falls from the sky (the chickens keep still then). */
    public boolean isWeatherEnabled() {
        return sky.precipitation.have();
    }

    public boolean isNight() {
        return night;
    }

    /** The lights (lamps, head lights) are on: at night. */
    public boolean isLightOn() {
        // This follows the night flag alone; there is no separate light state to set.
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public float getCloudsTransitionPhase() {
        return sky.cloudsTransitionPhase;
    }
}
