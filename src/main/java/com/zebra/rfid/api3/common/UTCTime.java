/*
 * Holds a first-seen and a last-seen SYSTEMTIME for a tag. Each stamp can be filled field by field
 * from eight short values, which writes into the object already held, or replaced by a whole
 * SYSTEMTIME that is stored by reference. The getters return the stored objects themselves, not
 * copies.
 */
package com.zebra.rfid.api3.common;

public class UTCTime {

    com.zebra.rfid.api3.SYSTEMTIME m_FirstSeenTimeStamp;
    com.zebra.rfid.api3.SYSTEMTIME m_LastSeenTimeStamp;

    public UTCTime()
    {
        // Both stamps are created here so the field-by-field setters can write into them without a
        // null check.
        m_FirstSeenTimeStamp = new com.zebra.rfid.api3.SYSTEMTIME();
        m_LastSeenTimeStamp = new com.zebra.rfid.api3.SYSTEMTIME();

    }

    /**
     * wDayOfWeek comes fourth, right after wDay, even though it is assigned last; callers must
     * keep that argument order.
     */
    public void setFirstSeenTimeStamp(short wYear, short wMonth, short wDay, short wDayOfWeek, short wHour
        , short wMinute, short wSecond, short wMilliseconds)
    {
        // The values go into the existing object, so any reference already obtained from
        // getFirstSeenTimeStamp sees the change.
        m_FirstSeenTimeStamp.Year 			= wYear;
        m_FirstSeenTimeStamp.Month 			= wMonth;
        m_FirstSeenTimeStamp.Day 			= wDay;
        m_FirstSeenTimeStamp.Hour 			= wHour;
        m_FirstSeenTimeStamp.Minute 		= wMinute;
        m_FirstSeenTimeStamp.Second 		= wSecond;
        m_FirstSeenTimeStamp.Milliseconds 	= wMilliseconds;
        m_FirstSeenTimeStamp.DayOfWeek 		= wDayOfWeek;
    }


    public void setLastSeenTimeStamp(short wYear, short wMonth, short wDay, short wDayOfWeek, short wHour
            , short wMinute, short wSecond, short wMilliseconds)
    {
        m_LastSeenTimeStamp.Year 			= wYear;
        m_LastSeenTimeStamp.Month 			= wMonth;
        m_LastSeenTimeStamp.Day 			= wDay;
        m_LastSeenTimeStamp.Hour 			= wHour;
        m_LastSeenTimeStamp.Minute 			= wMinute;
        m_LastSeenTimeStamp.Second 			= wSecond;
        m_LastSeenTimeStamp.Milliseconds 	= wMilliseconds;
        m_LastSeenTimeStamp.DayOfWeek 		= wDayOfWeek;
    }

    public com.zebra.rfid.api3.SYSTEMTIME getFirstSeenTimeStamp(){
        return m_FirstSeenTimeStamp;
    }

    public com.zebra.rfid.api3.SYSTEMTIME getLastSeenTimeStamp()
    {
        return m_LastSeenTimeStamp;
    }

        /**
         * Stores the caller's object itself; if null is passed, a later field-by-field
         * setFirstSeenTimeStamp throws NullPointerException.
         */
        public void setFirstSeenTimeStamp(com.zebra.rfid.api3.SYSTEMTIME FirstSeenTimeStamp){
        m_FirstSeenTimeStamp = FirstSeenTimeStamp;
    }
        public void setLastSeenTimeStamp(com.zebra.rfid.api3.SYSTEMTIME LastSeenTimeStamp)
        {
            m_LastSeenTimeStamp = LastSeenTimeStamp;
        }



}
