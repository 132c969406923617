/*
 * Holds a date as five integer fields. set, get and add index them by position 0 to 4: year,
 * season, month, week and day. Month is stored from zero, since it is printed as month + 1. Keys
 * order field by field in that sequence and are equal only when all five match. They convert to
 * and from JSON and XML attributes, copy themselves with one field replaced, and test whether a
 * key at one level can overlap a reference key at another level.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Set;

/*
 * 时间关键字：年、季度、月、周、日。
 */
public class DateKey implements Comparable, ParseJSON, Serializable, XMLable {
    private static final long serialVersionUID = 8690947797167165430L;
    private int year;
    private int season;
    private int month;
    private int week;
    private int day;


    public DateKey() {
    }

    private DateKey(int year, int season, int month, int week, int day) {
        this.year = year;
        this.season = season;
        this.month = month;
        this.week = week;
        this.day = day;
    }

    /**
     * Any pos outside 0 to 4 is ignored without error.
     */
    public void set(int pos, int v) {
        switch (pos) {
            case 0:
                this.year = v;
                break;
            case 1:
                this.season = v;
                break;
            case 2:
                this.month = v;
                break;
            case 3:
                this.week = v;
                break;
            case 4:
                this.day = v;
                break;
        }
    }

    /**
     * An unknown pos returns -1, which cannot be told apart from a field that holds -1.
     */
    public int get(int pos) {
        switch (pos) {
            case 0:
                return this.year;
            case 1:
                return this.season;
            case 2:
                return this.month;
            case 3:
                return this.week;
            case 4:
                return this.day;
        }
        return -1;
    }

    /**
     * Returns a copy with the year replaced and leaves this key unchanged; if clone throws
     * CloneNotSupportedException, the private constructor builds the copy instead.
     */
    private DateKey setYear(int v) {
        DateKey nk = null;
        try {
            nk = (DateKey) this.clone();
            nk.year = v;
        } catch (CloneNotSupportedException e) {
            nk = new DateKey(v, season, month, week, day);
        }
        return nk;
    }

    /**
     * Same copy-and-replace pattern as setYear; the month, week and day setters below work the
     * same way.
     */
    private DateKey setSeason(int v) {
        DateKey nk = null;
        try {
            nk = (DateKey) this.clone();
            nk.season = v;
        } catch (CloneNotSupportedException e) {
            nk = new DateKey(year, v, month, week, day);
        }
        return nk;
    }

    private DateKey setMonth(int v) {
        DateKey nk = null;
        try {
            nk = (DateKey) this.clone();
            nk.month = v;
        } catch (CloneNotSupportedException e) {
            nk = new DateKey(year, season, v, week, day);
        }
        return nk;
    }

    private DateKey setWeek(int v) {
        DateKey nk = null;
        try {
            nk = (DateKey) this.clone();
            nk.week = v;
        } catch (CloneNotSupportedException e) {
            nk = new DateKey(year, season, month, v, day);
        }
        return nk;
    }

    private DateKey setDay(int v) {
        DateKey nk = null;
        try {
            nk = (DateKey) this.clone();
            nk.day = v;
        } catch (CloneNotSupportedException e) {
            nk = new DateKey(year, season, month, week, v);
        }
        return nk;
    }

    /**
     * Replaces rather than adds: add(2020, 0) returns a copy whose year is 2020, whatever the old
     * year was, and an unknown pos returns null.
     */
    public DateKey add(int value, int pos) {
        switch (pos) {
            case 0:
                return this.setYear(value);
            case 1:
                return this.setSeason(value);
            case 2:
                return this.setMonth(value);
            case 3:
                return this.setWeek(value);
            case 4:
                return this.setDay(value);
        }
        return null;
    }

    /**
     * Uses a different position scheme from get and set: 0 writes year, month and day, 1 year, 2
     * season, 3 month, 4 week, and any other pos gives an empty object. A JSONException from put
     * is swallowed, so the object keeps whatever keys were already written.
     */
    public JSONObject toFilterObject(int pos) {
        JSONObject jo = new JSONObject();
        try {
            switch (pos) {
                case 0:
                    jo.put("year", year);
                    jo.put("month", month);
                    jo.put("day", day);
                    break;
                case 1:
                    jo.put("year", year);
                    break;
                case 2:
                    jo.put("season", season);
                    break;
                case 3:
                    jo.put("month", month);
                    break;
                case 4:
                    jo.put("week", week);
                    break;

            }
        } catch (JSONException e) {
        }
        return jo;
    }

    /**
     * Follows the same position scheme as toFilterObject; month is shown plus one, so a stored 0
     * prints as 1月, and any other pos returns an empty string.
     */
    public String toString(int pos) {
        StringBuffer sb = new StringBuffer();
        switch (pos) {
            case 0:
                sb.append(year).append("年");
                sb.append(month + 1).append("月");
                sb.append(day).append("日");
                break;
            case 1:
                sb.append(year).append("年");
                break;
            case 2:
                sb.append("第").append(season).append("季度");
                break;
            case 3:
                sb.append(month + 1).append("月份");
                break;
            case 4:
                sb.append("星期").append(CubeUtils.getWeekString(week));
                break;

        }
        return sb.toString();
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("年");
        sb.append(season).append("季度");
        sb.append(month + 1).append("月份");
        sb.append("星期").append(CubeUtils.getWeekString(week));
        sb.append(day).append("天");
        return sb.toString();
    }

    /**
     * Delegates to Object.clone, which throws CloneNotSupportedException unless the class
     * implements Cloneable; the setters above catch that case.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Hashes the same five fields that equals compares, so equal keys hash alike.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + day;
        result = prime * result + season;
        result = prime * result + month;
        result = prime * result + week;
        result = prime * result + year;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateKey other = (DateKey) obj;
        if (day != other.day)
            return false;
        if (season != other.season)
            return false;
        if (month != other.month)
            return false;
        if (week != other.week)
            return false;
        if (year != other.year)
            return false;
        return true;
    }

    /**
     * Returns only -1, 0 or 1, deciding on the first field that differs; an argument that is not a
     * DateKey throws ClassCastException.
     */
    public int compareTo(Object arg0) {
        DateKey other = (DateKey) arg0;
        if (year > other.year)
            return 1;
        if (year < other.year)
            return -1;
        if (season > other.season)
            return 1;
        if (season < other.season)
            return -1;
        if (month > other.month)
            return 1;
        if (month < other.month)
            return -1;
        if (week > other.week)
            return 1;
        if (week < other.week)
            return -1;
        if (day > other.day)
            return 1;
        if (day < other.day)
            return -1;
        return 0;
    }

    /**
     * True when this key is before or equal to other, since compareTo gives a value below 1 in
     * both cases.
     */
    public boolean smallThan(DateKey other) {
        return compareTo(other) < 1;
    }

    /**
     * True when this key is after or equal to other.
     */
    public boolean largeThan(DateKey other) {
        return compareTo(other) > -1;
    }

    /**
     * The year is boxed as Integer, so the set must hold Integer values to match; a Long holding
     * the same number would not be found.
     */
    public boolean notInYears(Set s) {
        return !s.contains(new Integer(year));
    }

    public boolean notInSeasons(Set s) {
        return !s.contains(new Integer(season));
    }

    public boolean notInMonths(Set s) {
        return !s.contains(new Integer(month));
    }

    /**
     * Only keys present in jo overwrite fields; absent keys leave the current values in place.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("year")) {
            this.year = jo.getInt("year");
        }
        if (jo.has("season")) {
            this.season = jo.getInt("season");
        }
        if (jo.has("month")) {
            this.month = jo.getInt("month");
        }
        if (jo.has("week")) {
            this.week = jo.getInt("week");
        }
        if (jo.has("day")) {
            this.day = jo.getInt("day");
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        writer.attr("year", year).attr("season", season).attr("month", month)
                .attr("week", week).attr("day", day).end();
    }

    /**
     * A missing attribute reads as 0 instead of keeping the current value, unlike parseJSON.
     */
    public void readXML(XMLableReader reader) {
        this.year = reader.getAttrAsInt("year", 0);
        this.season = reader.getAttrAsInt("season", 0);
        this.month = reader.getAttrAsInt("month", 0);
        this.week = reader.getAttrAsInt("week", 0);
        this.day = reader.getAttrAsInt("day", 0);
    }

    /**
     * 判定时间是否属于或者跟key有交集
     *
     * @param pos  现在的低节点
     * @param dk   参照物时间前几位
     * @param pos2 参照物低节点
     * @return 如果属于或是可能属于 返回true
     */
    public boolean belongsToOrHasIntersection(int pos, DateKey dk, int pos2) {
        // Same level on both sides: every field must match exactly, including fields that level
        // may not use.
        if (pos2 == pos) {
            return this.year == dk.year && this.season == dk.season && this.month == dk.month && this.week == dk.week && this.day == dk.day;
        } else if (pos2 == 1) {
            if (pos == 1 || pos == 0) {
                return this.year == dk.year;
            }
            return true;
        } else if (pos2 == 2) {
            if (pos == 2) {
                return this.season == dk.season;
            } else if (pos == 3) {
                return (this.month / 3 + 1) == dk.season;
            }
            return true;
        } else if (pos2 == 3) {
            if (pos == 3) {
                return this.month == dk.month;
            } else if (pos == 2) {
                return this.season == (dk.month / 3 + 1);
            } else
                return true;
        } else if (pos2 == 0) {
            if (pos == 1 || pos == 0 || pos == 2 || pos == 3) {
                // Positions 0 and 1 need a matching year; season and month keys carry no year and
                // are compared by season or month alone.
                if ((pos == 1 || pos == 0) && this.year != dk.year) {
                    return false;
                } else {
                    if (pos == 3) {
                        return this.month == dk.month;
                    }
                    if (pos == 2) {
                        return this.season == (dk.month / 3 + 1);
                    }
                    return true;
                }
            }
            return false;
        }
        // Any other pairing, such as a week reference against a different level, counts as a
        // possible overlap.
        return true;
    }
}
