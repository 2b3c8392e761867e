package uk.ac.ic.doc.automed.wrappers;

import java.sql.Date;

/**
 * A date or time, counted in units of a given number of milliseconds (86400000 for days); its
 * text is the date in quotes, as an IQL string constant.
 */
public class AutoMedTime extends AutoMedType {

    private final Date value;

    private final int unit;

    public AutoMedTime(Date value, int unit) {
        this.value = value;
        this.unit = unit;
    }

    public int getType() {
        return TIME;
    }

    public Object getValue() {
        return value;
    }

    /** @return the number of units since 1970-01-01 */
    public double doubleValue() {
        // E.g. 172800000 ms with a unit of 86400000 gives 2.0; times within a day give fractions.
        return (double) value.getTime() / unit;
    }

    public String toString() {
        // java.sql.Date prints in yyyy-mm-dd form, which goes inside the quotes.
        return "'" + value + "'";
    }
}
