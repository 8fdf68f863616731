package yo.lib.mp.gl.landscape.context;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

/** The local date of the context's moment and the notable dates it falls on. */
public class DateInfo {
    /** Halloween, October 31. */
    public static final int HALLOWEEN = 1;
    /** Valentine's day, February 14. */
    public static final int VALENTINE = 2;
    /** New Year's Eve, December 31: the street's crowd doubles, festive walkers among it. */
    public static final int NEW_YEARS_EVE = 3;
    /** The first school day, September 1: buses run one after another. */
    public static final int SCHOOL_DAY = 4;

    private final LandscapeContext context;

    /**
     * Only the context creates it.
     */
    DateInfo(LandscapeContext context) {
        this.context = context;
    }

    /** The day of the week, 0 Sunday to 6 Saturday. */
    public int getWeekDay() {
        // getValue runs from 1 (Monday) to 7 (Sunday), so % 7 turns Sunday into 0.
        return getLocalDate().getDayOfWeek().getValue() % 7;
    }

    public LocalDate getLocalDate() {
        // The moment's local time is read as UTC, so the result is the location's date without a
        // second zone shift.
        return Instant.ofEpochMilli(context.moment.getLocalTimeMs()).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** The season at the location: summer, autumn, winter or spring. */
    public String getSeasonId() {
        return parts.SeasonBook.seasonOf(context);
    }

    /** A holiday: a notable date, or the days from Christmas Eve to New Year's Day. */
    public boolean isHoliday() {
        LocalDate date = getLocalDate();
        // December 24 to 31 counts, so New Year's Eve is a holiday, and so is January 1. The
        // school day is not.
        return isNotableDate(HALLOWEEN) || isNotableDate(VALENTINE) || date.getMonthValue() == 12 && date.getDayOfMonth() >= 24 || date.getMonthValue() == 1 && date.getDayOfMonth() == 1;
    }

    public boolean isNotableDate(int id) {
        LocalDate date = getLocalDate();
        switch (id) {
            case HALLOWEEN:
                return date.getMonthValue() == 10 && date.getDayOfMonth() == 31;
            case VALENTINE:
                return date.getMonthValue() == 2 && date.getDayOfMonth() == 14;
            case NEW_YEARS_EVE:
                return date.getMonthValue() == 12 && date.getDayOfMonth() == 31;
            case SCHOOL_DAY:
                return date.getMonthValue() == 9 && date.getDayOfMonth() == 1;
            // An unknown id never matches.
            default:
                return false;
        }
    }
}
