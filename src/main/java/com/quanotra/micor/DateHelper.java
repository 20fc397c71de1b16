/*
 * Static calendar helpers that turn a Date into display strings, calendar fields, period
 * boundaries (week, month, year) and signed differences. Each computing method builds a fresh
 * Calendar in the default time zone, sets it from the Date and reads or shifts fields, so the
 * passed Date objects are not modified. The input's time of day is carried into every returned
 * boundary. Weeks run Monday to Sunday: getWeekEnd is built on getWeekStart, and getMonthEnd,
 * getDaysOfMonth and getYearEnd all start from getMonthStart. The time string helper reads the
 * device 12/24-hour setting through the passed Context.
 */
package com.quanotra.micor;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    /**
     * Shared formatters built once with the default locale; "E MMM. d" gives the abbreviated
     * weekday, the abbreviated month followed by a literal dot, and the day number, and the y
     * patterns print the full year.
     */
    private static final SimpleDateFormat SDF_DAY = new SimpleDateFormat("E MMM. d");
    private static final SimpleDateFormat SDF_WEEK_M_D = new SimpleDateFormat("MMM. d");
    private static final SimpleDateFormat SDF_WEEK_M_D_Y = new SimpleDateFormat("MMM. d, y");
    private static final SimpleDateFormat SDF_WEEK_D_Y = new SimpleDateFormat("d, y");
    private static final SimpleDateFormat SDF_WEEK_M_Y = new SimpleDateFormat("MMM. y");
    public static String getStringOfDay(Date dt) {       
        return SDF_DAY.format(dt);
    }

    /**
     * Builds a range label for two dates; only when both year and month match is the month dropped
     * from the end date and the dash left unspaced ("MMM. d-d, y"), otherwise both sides carry a
     * month ("MMM. d - MMM. d, y"). The year shown is the end date's only.
     */
    public static String getStringOfWeek(Date dateStart, Date dateEnd) {
        String val; 
        int yearA, monthA, yearB, monthB;
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateStart); 
        yearA = calDateA.get(Calendar.YEAR);
        monthA = calDateA.get(Calendar.MONTH);
        
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateEnd);         
        yearB = calDateB.get(Calendar.YEAR);
        monthB = calDateB.get(Calendar.MONTH);
        
        if(yearA == yearB) {
            if(monthA == monthB) {
                val = String.format("%s-%s", SDF_WEEK_M_D.format(dateStart), SDF_WEEK_D_Y.format(dateEnd));
            }
            else {
                val = String.format("%s - %s", SDF_WEEK_M_D.format(dateStart), SDF_WEEK_M_D_Y.format(dateEnd));
            }
        }
        else {
            val = String.format("%s - %s", SDF_WEEK_M_D.format(dateStart), SDF_WEEK_M_D_Y.format(dateEnd));
        }
        
        return val; 
    }

    public static String getStringOfMonth(Date dt) {
        return SDF_WEEK_M_Y.format(dt);
    }    
    
    public static String getStringOfYear(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return String.valueOf(cal.get(Calendar.YEAR));
    }
    
    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, so this yields DAY_OF_WEEK minus one:
     * Sunday 0, Monday 1, Saturday 6.
     */
    public static int getWeek(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);       
        int val;
        switch(cal.get(Calendar.DAY_OF_WEEK)) {
            
            case Calendar.MONDAY:       val = 1; break;
            case Calendar.TUESDAY:      val = 2; break;
            case Calendar.WEDNESDAY:    val = 3; break;
            case Calendar.THURSDAY:     val = 4; break;
            case Calendar.FRIDAY:       val = 5; break;
            case Calendar.SATURDAY:     val = 6; break;
            case Calendar.SUNDAY:       val = 0; break;        
            default:                    val = 0; break;
        }
        return val;              
    }
    
   
    public static int getDay(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    
    public static int getMonth(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(Calendar.MONTH);
    }
    
    public static int getYear(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.get(Calendar.YEAR);
    }
    
    public static Date getWeekStart(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt); 
        int dayOfWeek = cal.get(cal.DAY_OF_WEEK);
        // Monday is 2 and Sunday 1 in Calendar, so Monday through Saturday step back (dayOfWeek -
        // 2) days, e.g. Thursday (5) moves back 3, while Sunday takes the else branch and moves
        // back 6, making Sunday the last day of its week.
        if(dayOfWeek >= cal.MONDAY) {
            cal.add(Calendar.DATE, cal.MONDAY - dayOfWeek);
        }
        else {
            cal.add(Calendar.DATE, -6);
        }
        return cal.getTime();
    }
    
    public static Date getWeekEnd(Date dt) {
        Date weekStart = getWeekStart(dt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(weekStart);
        // Six days after the Monday start is that week's Sunday.
        cal.add(Calendar.DATE, 6);
        return cal.getTime();
    }
    
    public static Date getMonthStart(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.set(Calendar.DATE, 1);        
        return cal.getTime();
    }    
    public static Date getMonthEnd(Date dt) {
        Date monthStart = getMonthStart(dt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(monthStart);
        // Adding a month to the 1st and then stepping back one day lands on the last day whatever
        // the month length, e.g. the 1st of February plus a month is the 1st of March, minus a day
        // gives the 28th or 29th.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();        
    }

    public static int getDaysOfMonth(Date dt) {
        Date monthStart = getMonthStart(dt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(monthStart);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);        
        // For that last day the day-of-month equals the month's length, 28 to 31.
        return cal.get(Calendar.DAY_OF_MONTH);        
    }
   
    public static Date getYearStart(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);        
        return cal.getTime();
    }
    
    public static Date getYearEnd(Date dt) {
        // Moving to the month start first puts the day at 1 before the month changes, then
        // December 31 of the same year is set; the input's time of day is kept.
        Date monthStart = getMonthStart(dt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(monthStart);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);     
        cal.set(Calendar.DATE, 31);               
        return cal.getTime();        
    }
    
    public static Date getNextDay(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt); 
        cal.add(Calendar.DATE, 1);
        return cal.getTime();
    }        

    public static boolean isSameDay(Date dateA, Date dateB)
    {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateA);
        
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateB);
        
        return (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR) &&
                calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH) &&
                calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH));
    }   
    
    /**
     * Whole 24-hour blocks, truncated toward zero. A gap under a day that crosses midnight still
     * counts as one day in its direction, e.g. 23:00 to 01:00 next day gives 1 and back gives -1;
     * the DAY_OF_YEAR check also fires for dates a year apart on the same day number only when
     * the quotient is 0.
     */
    public static int getDayDiff(Date dateBase, Date dateCompare)
    {
        Calendar befor  = Calendar.getInstance();
        befor.setTime(dateBase);
        Calendar after = Calendar.getInstance();
        after.setTime(dateCompare); 
        // The subtraction is done in long milliseconds and divided by 86,400,000 before the int
        // cast.
        int diffDays = (int)((after.getTimeInMillis()-befor.getTimeInMillis())/(1000*60*60*24));//天
        if(diffDays==0 && after.get(Calendar.DAY_OF_YEAR)!=befor.get(Calendar.DAY_OF_YEAR))
            diffDays = after.before(befor) ? -1 : 1;
        return diffDays; 
    }

    public static int getHourDiff(Date dtStart, Date dtEnd)
    {
        Calendar befor  = Calendar.getInstance();
        befor.setTime(dtStart);
        Calendar after = Calendar.getInstance();
        after.setTime(dtEnd); 
        // Divides by 3,600,000 ms and truncates toward zero, e.g. 90 minutes gives 1 and minus 90
        // minutes gives -1.
        int diffHours = (int)((after.getTimeInMillis()-befor.getTimeInMillis())/(1000*60*60));
        return diffHours; 
    }    
    public static int getMinuteDiff(Date dtStart, Date dtEnd)
    {
        Calendar befor  = Calendar.getInstance();
        befor.setTime(dtStart);
        Calendar after = Calendar.getInstance();
        after.setTime(dtEnd); 
        // Same as the hour difference with 60,000 ms per minute; leftover seconds are dropped,
        // e.g. 119 seconds gives 1.
        int diffMinutes = (int)((after.getTimeInMillis()-befor.getTimeInMillis())/(1000*60));
        return diffMinutes; 
    }     
    

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);        
    }
    
    /**
     * Element 0 is the clock time; in 12-hour mode element 1 is the AM/PM marker split off at the
     * space of "hh:mm a", and in 24-hour mode it is an empty string. A new formatter is built on
     * each call.
     */
    public static String[] getTimeString(Context context, Date date) {
        String[] result;
        
        if(true == is24HourFormat(context)) {
            SimpleDateFormat HH_MM = new SimpleDateFormat("HH:mm"); 
            result = new String[]{HH_MM.format(date), ""};
        }
        else {
            SimpleDateFormat HH_MM_A = new SimpleDateFormat("hh:mm a");                
            result = HH_MM_A.format(date).split(" ");
        }
        return result;
    }
}
