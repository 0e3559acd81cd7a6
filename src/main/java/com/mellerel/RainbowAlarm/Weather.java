/*
 * Holds one weather record: a time, a numeric code, a description and a value rq that toString
 * labels as Rain, with toString printing all four fields.
 */
package com.mellerel.RainbowAlarm;

public class Weather
{
    long time;
    int code;
    String desc;
    double rq;

    public Weather( long time, int code, String desc, double rq )
    {
        this.time = time;
        this.code = code;
        this.desc = desc;
        this.rq = rq;
    }

    @Override
    public String toString()
    {
        return "Time=" + time + " Code=" + code + " Desc=" + desc + " Rain=" + rq;
    }

}
