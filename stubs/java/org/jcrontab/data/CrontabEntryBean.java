/*
 * Stand-in for the jcrontab library's CrontabEntryBean, which no registry serves. Written from
 * valdator's CrontabHandler: it holds the time fields of one crontab line and tells whether an
 * instant matches all of them. A field is "*", a number, a range "a-b", a step "x/n" on either,
 * or a comma-separated list of these. Day of week runs 0-7, with 0 and 7 both Sunday.
 */
package org.jcrontab.data;

import java.util.Calendar;

public class CrontabEntryBean
{
   private String  seconds      = "*";

   private String  minutes      = "*";

   private String  hours        = "*";

   private String  daysOfMonth  = "*";

   private String  months       = "*";

   private String  daysOfWeek   = "*";

   private String  years        = "*";

   private boolean businessDays = false;

   public boolean equals(Calendar cal)
   {
      int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
      return matches(seconds, cal.get(Calendar.SECOND), 0)
            && matches(minutes, cal.get(Calendar.MINUTE), 0)
            && matches(hours, cal.get(Calendar.HOUR_OF_DAY), 0)
            && matches(daysOfMonth, cal.get(Calendar.DAY_OF_MONTH), 1)
            && matches(months, cal.get(Calendar.MONTH) + 1, 1)
            && (matches(daysOfWeek, dayOfWeek, 0) || (dayOfWeek == 0 && matches(daysOfWeek, 7, 0)))
            && matches(years, cal.get(Calendar.YEAR), 0);
   }

   /**
    * @param first the field's first value, where "*" and its steps begin
    */
   static boolean matches(String field, int value, int first)
   {
      for (String part : field.split(","))
      {
         int step = 1;
         int slash = part.indexOf('/');
         if (slash >= 0)
         {
            step = Integer.parseInt(part.substring(slash + 1));
            part = part.substring(0, slash);
         }
         int from;
         int to;
         if (part.equals("*"))
         {
            from = first;
            to = Integer.MAX_VALUE;
         }
         else if (part.indexOf('-') > 0)
         {
            from = Integer.parseInt(part.substring(0, part.indexOf('-')));
            to = Integer.parseInt(part.substring(part.indexOf('-') + 1));
         }
         else
         {
            from = Integer.parseInt(part);
            to = (slash >= 0) ? Integer.MAX_VALUE : from;
         }
         if (value >= from && value <= to && (value - from) % step == 0)
            return true;
      }
      return false;
   }

   private static String check(String field)
   {
      matches(field, 0, 0);
      return field;
   }

   public void setSeconds(String seconds)
   {
      this.seconds = check(seconds);
   }

   public void setMinutes(String minutes)
   {
      this.minutes = check(minutes);
   }

   public void setHours(String hours)
   {
      this.hours = check(hours);
   }

   public void setDaysOfMonth(String daysOfMonth)
   {
      this.daysOfMonth = check(daysOfMonth);
   }

   public void setMonths(String months)
   {
      this.months = check(months);
   }

   public void setDaysOfWeek(String daysOfWeek)
   {
      this.daysOfWeek = check(daysOfWeek);
   }

   public void setYears(String years)
   {
      this.years = check(years);
   }

   public void setBusinessDays(boolean businessDays)
   {
      this.businessDays = businessDays;
   }
}
